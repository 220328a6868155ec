/*
 * Draws numbers from a NumericWheelAdapter in a column, with the current item centred in black and
 * its neighbours in grey, and lets a vertical drag change the current item. The scroll position is
 * held in two fields: currentItem and offset. Touch moves pass to scroll, which keeps offset
 * within half a row by carrying whole rows into currentItem. Lifting or cancelling clears offset,
 * so the centred row snaps into place. In cyclic mode indexes wrap around the item count;
 * otherwise they stop at the first and last items.
 */
package com.aldevia.mesh.bluetooth.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.aldevia.mesh.bluetooth.adapter.NumericWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel of numbers: the middle row is the current item. Dragging scrolls it, and lifting
 * the finger snaps to the nearest row.
 */
public class WheelView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
    /**
     * Row height, fixed at construction; layout, drawing and the half-row snap threshold all use
     * it.
     */
    private final float itemHeight;
    private NumericWheelAdapter adapter;
    private boolean cyclic;
    private int visibleItems = 5;
    private int currentItem;
    /**
     * How far the rows are dragged from their rest place, within half a row.
     */
    private float offset;
    /**
     * Y of the previous touch event, so each move scrolls by the distance since that event and not
     * since touch down.
     */
    private float lastY;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(20 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
        // For example, with a scaledDensity of 2 the text is 40 px and each row is 80 px.
        itemHeight = paint.getTextSize() * 2;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    public void setAdapter(NumericWheelAdapter adapter) {
        this.adapter = adapter;
        invalidate();
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * The index is neither clamped nor wrapped here, and offset is cleared so the row sits exactly
     * centred.
     */
    public void setCurrentItem(int index) {
        currentItem = index;
        offset = 0;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for two rows wide and visibleItems rows tall, for example 160 by 400 px with 80 px
        // rows and 5 items; resolveSize lets the parent's spec override this.
        setMeasuredDimension(resolveSize((int) (itemHeight * 2), widthMeasureSpec),
                resolveSize((int) (itemHeight * visibleItems), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (adapter == null) {
            return;
        }
        int count = adapter.getItemsCount();
        float centre = getHeight() / 2f;
        // Ascent is negative, so half of descent plus ascent is the text's vertical middle
        // relative to its baseline; subtracting it centres the glyphs on the row instead of
        // sitting the baseline there.
        float baseline = (paint.descent() + paint.ascent()) / 2;
        // One extra row is drawn past each edge so rows sliding in during a drag appear; with 5
        // visible items i runs from -3 to 3.
        for (int i = -visibleItems / 2 - 1; i <= visibleItems / 2 + 1; i++) {
            int index = currentItem + i;
            if (cyclic) {
                // The double modulo keeps negative indexes in range: with count 10, index -1 gives
                // (-1 % 10 + 10) % 10 = 9.
                index = (index % count + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
            canvas.drawText(adapter.getItem(index), getWidth() / 2f, centre + i * itemHeight + offset - baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                for (OnWheelScrollListener listener : scrollingListeners) {
                    listener.onScrollingStarted(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                scroll(event.getY() - lastY);
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                offset = 0;
                invalidate();
                for (OnWheelScrollListener listener : scrollingListeners) {
                    listener.onScrollingFinished(this);
                }
                break;
        }
        return true;
    }

    /**
     * Moves the rows by dy pixels; dragging down brings the smaller numbers to the middle.
     */
    private void scroll(float dy) {
        // The adapter must be set before a drag, since the count is read from it.
        int count = adapter.getItemsCount();
        offset += dy;
        // Loops so a move longer than a row carries several rows: with 80 px rows, an offset of 50
        // exceeds 40 and becomes -30 while currentItem drops by one.
        while (offset > itemHeight / 2) {
            offset -= itemHeight;
            currentItem--;
        }
        while (offset < -itemHeight / 2) {
            offset += itemHeight;
            currentItem++;
        }
        if (cyclic) {
            currentItem = (currentItem % count + count) % count;
        } else if (currentItem < 0 || currentItem == 0 && offset > 0) {
            currentItem = 0;
            offset = 0;
        } else if (currentItem > count - 1 || currentItem == count - 1 && offset < 0) {
            currentItem = count - 1;
            offset = 0;
        }
        invalidate();
    }

    public interface OnWheelScrollListener {
        void onScrollingStarted(WheelView wheel);

        void onScrollingFinished(WheelView wheel);
    }
}
