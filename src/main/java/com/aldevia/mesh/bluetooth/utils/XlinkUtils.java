package com.aldevia.mesh.bluetooth.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.aldevia.mesh.bluetooth.MyApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Small static helpers: bytes and bits, views, keyboard, toasts.
 */
public class XlinkUtils {

    /**
     * Four bytes, the first the most significant, as an int.
     */
    public static int bytesToInt2(byte[] src) {
        // Needs at least four bytes. The & 0xFF stops negative bytes from spreading sign bits,
        // e.g. 0x12 0x34 0x56 0x78 gives 0x12345678.
        return ((src[0] & 0xFF) << 24) | ((src[1] & 0xFF) << 16) | ((src[2] & 0xFF) << 8) | (src[3] & 0xFF);
    }

    /**
     * The group addresses in a light's group reply: little-endian pairs, 0xFF 0xFF for an unused
     * slot.
     */
    public static List<Integer> getLightGroups(byte[] params) {
        List<Integer> groups = new ArrayList<>();
        // An odd trailing byte is skipped.
        for (int i = 0; i + 1 < params.length; i += 2) {
            int low = params[i] & 0xFF;
            int high = params[i + 1] & 0xFF;
            // Example: 0x01 0x80 gives 0x8001, and 0xFF 0xFF is skipped. A single 0xFF byte in a
            // pair still counts.
            if (low != 0xFF || high != 0xFF) {
                groups.add((high << 8) | low);
            }
        }
        return groups;
    }

    public static boolean readFlagsBit(byte value, int bit) {
        // Bit 0 is the least significant, e.g. value 0x05 with bit 2 gives true.
        return (value & (1 << bit)) != 0;
    }

    /**
     * The value with the bit set or cleared.
     */
    public static byte setByteBit(int bit, byte value, boolean set) {
        if (set) {
            // Example: setting bit 1 of 0x05 gives 0x07, and clearing bit 0 gives 0x04.
            return (byte) (value | (1 << bit));
        }
        return (byte) (value & ~(1 << bit));
    }

    public static String reverse(String text) {
        return new StringBuilder(text).reverse().toString();
    }

    public static boolean checkEmail(String email) {
        return email != null && Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", email);
    }

    /**
     * Finds a child of an adapter row, caching the views in the row's tag.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T getAdapterView(View convertView, int id) {
        // The row's tag holds this cache, so the row must not carry another tag.
        SparseArray<View> views = (SparseArray<View>) convertView.getTag();
        if (views == null) {
            views = new SparseArray<>();
            convertView.setTag(views);
        }
        View child = views.get(id);
        if (child == null) {
            child = convertView.findViewById(id);
            // A missing id is cached as null and looked up again on the next call.
            views.put(id, child);
        }
        return (T) child;
    }

    /**
     * Makes the list as high as all its rows, measured at any width.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        setListHeight(listView, View.MeasureSpec.UNSPECIFIED);
    }

    /**
     * Like setListViewHeightBasedOnChildren, but rows are measured at the list's width when it is
     * laid out, so wrapping rows get their real height.
     */
    public static void setListViewHeightBasedOnChildren2(ListView listView) {
        int width = listView.getWidth();
        // Before layout the width is 0, so rows are measured unbounded, as in
        // setListViewHeightBasedOnChildren.
        setListHeight(listView, width > 0
                ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.UNSPECIFIED);
    }

    private static void setListHeight(ListView listView, int widthSpec) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built fresh, without a recycled view, just to be measured.
            View item = adapter.getView(i, null, listView);
            item.measure(widthSpec, View.MeasureSpec.UNSPECIFIED);
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // One divider between each pair of rows, e.g. 3 rows of 40 px with 2 px dividers give 124
        // px. An empty adapter gives 0.
        params.height = height + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
        listView.setLayoutParams(params);
    }

    /**
     * The value in pixels.
     */
    public static float applyDimension(int unit, float value) {
        // Uses the app's display metrics, e.g. 10 dp at density 2 gives 20 px.
        return TypedValue.applyDimension(unit, value, MyApplication.getApp().getResources().getDisplayMetrics());
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static void closeSoftInput(Activity activity) {
        View focus = activity.getCurrentFocus();
        // Nothing to hide when no view has focus.
        if (focus != null) {
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static void shortTips(String text) {
        Toast.makeText(MyApplication.getApp(), text, Toast.LENGTH_SHORT).show();
    }
}
