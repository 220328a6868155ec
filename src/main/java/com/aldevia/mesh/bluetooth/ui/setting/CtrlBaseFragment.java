package com.aldevia.mesh.bluetooth.ui.setting;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.aldevia.mesh.bluetooth.R;
import com.aldevia.mesh.bluetooth.manage.CtrlDeviceHandler;
import com.aldevia.mesh.bluetooth.ui.BaseFragment;
import com.aldevia.mesh.bluetooth.view.RGBPickView;

/**
 * Common part of the light control screens: an on/off image, a brightness bar and, where the
 * layout has them, a colour temperature bar, a colour wheel and colour swatches. Subclasses give
 * the addresses the commands go to and the on/off behaviour.
 */
abstract class CtrlBaseFragment extends BaseFragment
        implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * View ids per variant: image, brightness bar, brightness text, temperature bar, colour wheel,
     * swatches. Variants 0..2 are the remote key screens (suffix _1.._3), 3 the plain ids.
     */
    private static final int[][] IDS = {
            {R.id.light_img_1, R.id.light_bright_1, R.id.bright_text_1, R.id.light_temp_1, R.id.rgb_view_1, R.id.imgs_layout_1},
            {R.id.light_img_2, R.id.light_bright_2, R.id.bright_text_2, R.id.light_temp_2, R.id.rgb_view_2, R.id.imgs_layout_2},
            {R.id.light_img_3, R.id.light_bright_3, R.id.bright_text_3, R.id.light_temp_3, R.id.rgb_view_3, R.id.imgs_layout_3},
            {R.id.light_img, R.id.light_bright, R.id.bright_text, R.id.light_temp, R.id.rgb_view, R.id.imgs_layout}};

    /**
     * The layout and view ids are fixed for the life of the instance.
     */
    private final int layout;
    private final int[] ids;
    protected ImageView lightImg;
    private SeekBar brightBar;
    private TextView brightText;
    /**
     * When the last colour was sent while dragging; at most one is sent every 600 ms.
     */
    private long time;

    CtrlBaseFragment(int layout, int variant) {
        this.layout = layout;
        // variant must be 0..3, or the array lookup throws.
        this.ids = IDS[variant];
    }

    /**
     * Mesh addresses (a light or groups) the commands go to.
     */
    abstract int[] addresses();

    /**
     * Tap on the light image.
     */
    abstract void switchOnOff();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(layout, container, false);
    }

    @Override
    protected void initView(View view) {
        lightImg = (ImageView) findViewById(ids[0]);
        lightImg.setOnClickListener(this);
        brightBar = (SeekBar) findViewById(ids[1]);
        brightBar.setOnSeekBarChangeListener(this);
        brightText = (TextView) findViewById(ids[2]);
        // The first text shows the bar's progress from the layout.
        brightText.setText(getString(R.string.bright_num, brightBar.getProgress()));
        SeekBar tempBar = (SeekBar) findViewById(ids[3]);
        // The temperature bar, colour wheel and swatches are optional; findViewById gives null
        // when the layout lacks them.
        if (tempBar != null) {
            tempBar.setOnSeekBarChangeListener(this);
        }
        RGBPickView rgbView = (RGBPickView) findViewById(ids[4]);
        if (rgbView != null) {
            rgbView.setOnColorChangedListener(new RGBPickView.OnColorChangedListener() {
                @Override
                public void onColorChanged(int color) {
                    // Release always sends, so the final colour is never lost to the throttle.
                    sendColor(color);
                }

                @Override
                public void onMoveColor(int color) {
                    // time starts at 0, so the first move sends. After that, moves at 0, 300 and
                    // 700 ms send only at 0 and 700.
                    if (System.currentTimeMillis() - time > 600) {
                        time = System.currentTimeMillis();
                        sendColor(color);
                    }
                }
            });
        }
        ViewGroup swatches = (ViewGroup) findViewById(ids[5]);
        if (swatches != null) {
            for (int i = 0; i < swatches.getChildCount(); i++) {
                swatches.getChildAt(i).setOnClickListener(this);
            }
        }
    }

    @Override
    protected void initData() {
        deviceUpdateView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The instance is reused for whichever device is selected now.
        if (!hidden) {
            deviceUpdateView();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == lightImg) {
            switchOnOff();
        } else {
            // A swatch: its colour is the bitmap pixel at (10,10).
            sendColor(((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap().getPixel(10, 10));
        }
    }

    private void sendColor(int color) {
        // The preview updates even when addresses() is empty.
        lightImg.setBackgroundColor(color);
        for (int address : addresses()) {
            CtrlDeviceHandler.changeColor(address, color);
        }
    }

    /**
     * Shows a brightness percent on the bar and its text.
     */
    void showBrightness(int percent) {
        brightBar.setProgress(percent);
        brightText.setText(getString(R.string.bright_num, percent));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar == brightBar) {
            // While dragging only the text follows; nothing is sent until release.
            brightText.setText(getString(R.string.bright_num, progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Both bars run 0..100 percent and send on release.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        for (int address : addresses()) {
            // Only the brightness and temperature bars use this listener, so any bar other than
            // brightBar is the temperature bar.
            if (seekBar == brightBar) {
                CtrlDeviceHandler.changeBrightness(address, seekBar.getProgress());
            } else {
                CtrlDeviceHandler.changeTemp(address, seekBar.getProgress());
            }
        }
    }

    /**
     * Back leaves the way the screen was entered: the whole activity when opened from elsewhere,
     * otherwise the device list.
     */
    @Override
    public boolean back() {
        // Opened from another screen, back closes the activity rather than showing the device
        // list.
        if (getAct().isFromOther) {
            getAct().finish();
        } else {
            getAct().openDeviceListFg();
        }
        return super.back();
    }

    DeviceCtrlActivity getAct() {
        return (DeviceCtrlActivity) getActivity();
    }
}
