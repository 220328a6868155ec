/*
 * Test screen for animation and colour picking: a label counts from 0 to 500.5 over three seconds,
 * and two views are recoloured either while the RGB picker is dragged or when a sample image is
 * tapped. Both paths set light_img's background colour and the fill of light_img1's
 * GradientDrawable background.
 */
package com.aldevia.mesh.bluetooth.ui;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldevia.mesh.bluetooth.R;
import com.aldevia.mesh.bluetooth.view.RGBPickView;

public class TestActivity extends Activity {
    private TextView textView;
    private View testView;
    private RGBPickView rgbPickView;
    private View light_img;
    private LinearLayout imgs_layout;
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_activity);
        textView = (TextView) findViewById(R.id.test_animation);
        ValueAnimator animator = ValueAnimator.ofFloat(0,500.5f);
        animator.setDuration(3000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // getAnimatedValue is a Float here, so with the default interpolator the label
                // shows 250.25 halfway through, at 1.5 seconds.
                textView.setText(animation.getAnimatedValue().toString());
            }
        });
        animator.start();

        rgbPickView = (RGBPickView) findViewById(R.id.rgb_view);
        light_img = findViewById(R.id.light_img);
        testView = findViewById(R.id.light_img1);

        rgbPickView.setOnColorChangedListener(new RGBPickView.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {

            }

            @Override
            public void onMoveColor(int color) {
                // The cast needs the background to be a GradientDrawable; setColor changes its
                // fill while keeping its shape, whereas setBackgroundColor on light_img replaces
                // that view's background.
                GradientDrawable myGrad = (GradientDrawable)testView.getBackground();//要转化为这种类型!
                if (myGrad != null) {
                    myGrad.setColor(color);
                }
                light_img.setBackgroundColor(color);
            }
        });

        imgs_layout = (LinearLayout) findViewById(R.id.imgs_layout);
        for (int i = 0; i < imgs_layout.getChildCount(); i++) {
            // Every child of imgs_layout gets the same listener, which casts the tapped view to
            // ImageView and its drawable to BitmapDrawable.
            imgs_layout.getChildAt(i).setOnClickListener(colorPickListener);
        }
    }

    /**
     * Field initialisers run during construction, so this listener already exists when onCreate
     * attaches it in the loop above.
     */
    private View.OnClickListener colorPickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ImageView imgView = (ImageView)v;
            BitmapDrawable drawable =(BitmapDrawable)imgView.getDrawable();
            Bitmap bitmap = drawable.getBitmap();

            // Samples the source bitmap at pixel (10,10) in bitmap coordinates, so scaling of the
            // ImageView on screen does not move the sample point.
            light_img.setBackgroundColor(bitmap.getPixel(10,10));
            GradientDrawable myGrad = (GradientDrawable)testView.getBackground();
            if (myGrad != null) {
                myGrad.setColor(bitmap.getPixel(10,10));//要转化为这种类型!
            }
        }
    };
}
