package com.aldevia.mesh.bluetooth.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour wheel: the hue follows the angle around the centre. Dragging reports the colour under
 * the finger through onMoveColor, and lifting the finger reports it through onColorChanged.
 */
public class RGBPickView extends View {
    /**
     * Red at both ends closes the circle with no seam at 3 o'clock. Each stop is 60 degrees on
     * from the last, as HSV hue is: red 0, yellow 60, green 120, cyan 180, blue 240, magenta 300,
     * red 360.
     */
    private static final int[] HUES = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN,
            Color.BLUE, Color.MAGENTA, Color.RED};
    private final Paint wheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnColorChangedListener listener;
    /**
     * -1 means no touch yet, so no marker is drawn until the first one.
     */
    private float markX = -1, markY;

    public RGBPickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeWidth(4);
        markPaint.setColor(Color.WHITE);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Rebuilt on every size change, so the sweep centres on the same point onDraw and
        // onTouchEvent use.
        wheelPaint.setShader(new SweepGradient(w / 2f, h / 2f, HUES, null));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, wheelPaint);
        if (markX >= 0) {
            canvas.drawCircle(markX, markY, 12, markPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        markX = event.getX();
        markY = event.getY();
        invalidate();
        // The sweep starts at 3 o'clock and turns clockwise, as the angle does with y pointing down.
        float hue = (float) Math.toDegrees(Math.atan2(markY - getHeight() / 2f, markX - getWidth() / 2f));
        // atan2 gives -180 to 180 degrees; negatives are moved up by 360, e.g. straight up, -90,
        // becomes 270, between blue and magenta. Touches outside the circle still give the hue of
        // their angle.
        int color = Color.HSVToColor(new float[]{hue < 0 ? hue + 360 : hue, 1, 1});
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                // falls through: a touch also reports the colour under the finger
            case MotionEvent.ACTION_MOVE:
                if (listener != null) {
                    listener.onMoveColor(color);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (listener != null) {
                    listener.onColorChanged(color);
                }
                break;
        }
        // Every event is consumed, so MOVE and UP keep coming.
        return true;
    }

    public interface OnColorChangedListener {
        /**
         * The colour picked when the finger is lifted.
         */
        void onColorChanged(int color);

        /**
         * The colour under the finger while dragging.
         */
        void onMoveColor(int color);
    }
}
