package com.aldevia.mesh.bluetooth.adapter;

/**
 * The numbers from minValue to maxValue for a WheelView, written with the given format.
 */
public class NumericWheelAdapter {
    private final int minValue;
    private final int maxValue;
    private final String format;

    public NumericWheelAdapter(int minValue, int maxValue, String format) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    public int getItemsCount() {
        // Both ends count: 0 to 59 gives 60 items.
        return maxValue - minValue + 1;
    }

    public String getItem(int index) {
        // Index 0 is minValue: with "%02d" and minValue 0, index 5 reads "05".
        return String.format(format, minValue + index);
    }
}
