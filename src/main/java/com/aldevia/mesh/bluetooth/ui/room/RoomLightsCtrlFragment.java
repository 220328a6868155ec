/*
 * Sends brightness, color temperature and color commands to every light in one room at once,
 * addressing them by the room id through CtrlDeviceHandler. Both seek bars share one listener:
 * while a bar is dragged, a floating bubble follows the thumb and shows the value, and the command
 * is sent only when the drag ends. Colors come either from the RGB picker, throttled to one
 * command per 600 ms while moving, or from tapping a swatch image.
 */
package com.aldevia.mesh.bluetooth.ui.room;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.aldevia.mesh.bluetooth.R;
import com.aldevia.mesh.bluetooth.bean.Room;
import com.aldevia.mesh.bluetooth.manage.CtrlDeviceHandler;
import com.aldevia.mesh.bluetooth.ui.BaseFragment;
import com.aldevia.mesh.bluetooth.utils.XlinkUtils;
import com.aldevia.mesh.bluetooth.view.RGBPickView;

/**
 * 房间中彩灯和temp灯控制列表
 */
public class RoomLightsCtrlFragment extends BaseFragment
        implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private ImageView light_img;
    private RGBPickView rgbView;
    private float y = 0;
    private TextView bright_text;
    private ViewGroup viewGroup;
    /**
     * Last brightness progress on the 0 to 253 scale, updated while dragging and shown in the
     * bubble when a drag starts; starts at 3.
     */
    private int brightness = 3;
    /**
     * Last temperature progress on the 0 to 3500 scale, shown in the bubble as progress plus 3000.
     */
    private int temperature;
    private TextView light_b_temp_text;
    private SeekBar seekBarBrightness, seekBarTemp;
    private View rgb_layout;
    private View light_brightness_layout;
    private Room room;
    /**
     * Time of the last picker color sent, for the 600 ms throttle.
     */
    private long time;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        room = (Room) getArguments().get("EXTRA_DATA");
        return inflater.inflate(R.layout.fragment_roon_lights_ctrl, container, false);
    }

    @Override
    protected void initView(View view) {
        light_img = (ImageView) view.findViewById(R.id.light_img);
        light_img.setOnClickListener(this);
        bright_text = (TextView) view.findViewById(R.id.bright_text);
        light_b_temp_text = (TextView) view.findViewById(R.id.light_b_temp_text);
        light_brightness_layout = view.findViewById(R.id.light_brightness_layout);
        seekBarBrightness = (SeekBar) view.findViewById(R.id.light_bright);
        // 0xfd gives a 0 to 253 range, which onStopTrackingTouch scales to a percentage.
        seekBarBrightness.setMax(0xfd);
        seekBarBrightness.setOnSeekBarChangeListener(this);

        rgbView = (RGBPickView) view.findViewById(R.id.rgb_view);

        seekBarTemp = (SeekBar) view.findViewById(R.id.light_temp);
        seekBarTemp.setMax(3500);
        seekBarTemp.setOnSeekBarChangeListener(this);
        rgb_layout = view.findViewById(R.id.rgb_layout);

        viewGroup = (ViewGroup) view.findViewById(R.id.imgs_layout);
        deviceUpdateView();
        //给颜色添加点击切换功能
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            viewGroup.getChildAt(i).setOnClickListener(colorPickListener);
        }
        rgbView.setOnColorChangedListener(new RGBPickView.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                light_img.setBackgroundColor(color);
                // onColorChanged updates the preview and may restart the 600 ms window but sends
                // nothing; only onMoveColor sends a command.
                if (System.currentTimeMillis() - time > 600) {
                    time = System.currentTimeMillis();
                }
            }

            @Override
            public void onMoveColor(int color) {
                light_img.setBackgroundColor(color);
                if (System.currentTimeMillis() - time > 600) {
                    time = System.currentTimeMillis();
                    ctrlColor(color);
                }
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.light_img:
                deviceUpdateView();
                break;
        }
    }

    private void ctrlColor(int color) {
        CtrlDeviceHandler.changeColor(room.getRoomId(), color);
    }

    /**
     * 颜色点击监听
     */
    private View.OnClickListener colorPickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ImageView imageView = (ImageView) v;
            Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
            // The swatch color is read from the pixel at (10, 10) of its bitmap, so each swatch
            // must be backed by a BitmapDrawable at least 11 pixels on each side.
            int color = bitmap.getPixel(10, 10);
            light_img.setBackgroundColor(color);
            ctrlColor(color);
        }
    };

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        int[] location = new int[2];
        seekBar.getLocationInWindow(location);
        // Places the bubble above the bar: 70 dp above the bar's window position, then the
        // bubble's own height and 20 px higher.
        y = location[1] - XlinkUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70);
        light_brightness_layout.setY(y - light_brightness_layout.getHeight() - 20);
        light_brightness_layout.setVisibility(View.VISIBLE);
        DisplayMetrics dis = XlinkUtils.getDisplayMetrics(getActivity());
        int width = dis.widthPixels;// 屏幕宽度
        int layoutWidth = seekBar.getWidth();// seekbar 本身的长度
        int marginLeftRight = width - layoutWidth;
        int travelWidth = getBubbleTravelWidth(seekBar);
        if (seekBar.getId() == R.id.light_bright) {
            light_b_temp_text.setText(brightness + 1 + "");
            // The bubble x is half the space left beside the bar plus the progress share of the
            // travel width, multiplied before dividing so integer division keeps precision.
            light_brightness_layout.setX((marginLeftRight / 2 + (seekBar.getProgress() * travelWidth / (seekBar.getMax()))));
        } else {
            light_b_temp_text.setText((temperature * 1 + 3000) + "");
            light_brightness_layout.setX((marginLeftRight / 2 + (seekBar.getProgress() * travelWidth / (seekBar.getMax()))));
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        DisplayMetrics dis = XlinkUtils.getDisplayMetrics(getActivity());
        int width = dis.widthPixels;
        int layoutWidth = seekBar.getWidth();// seekbar 本身的长度
        int marginLeftRight = width - layoutWidth;
        int travelWidth = getBubbleTravelWidth(seekBar);
        if (seekBar.getId() == R.id.light_bright) {
            brightness = progress;
            // The label shows the same percentage that onStopTrackingTouch sends, while the bubble
            // shows progress plus 1.
            bright_text.setText(getString(R.string.bright_num, (brightness < 3 ? 3 : brightness) * 100 / 253));
            light_b_temp_text.setText(brightness * 1 + 1 + "");
            light_brightness_layout.setX((marginLeftRight / 2 + (seekBar.getProgress() * travelWidth / (seekBar.getMax()))));
        } else {
            temperature = progress;
            // The bubble shows progress offset by 3000, so progress 1750 displays 4750.
            light_b_temp_text.setText(progress * 1 + 3000 + "");
            light_brightness_layout.setX((marginLeftRight / 2 + (seekBar.getProgress() * travelWidth / (seekBar.getMax()))));
        }
    }

    /**
     * Reduces to the seek bar width minus the bubble width: a 1080 px screen, a 980 px bar and a
     * 100 px bubble give a margin of 100 and a travel of 880, so full progress puts the bubble at
     * 50 + 880 = 930.
     */
    private int getBubbleTravelWidth(View view) {
        DisplayMetrics dis = XlinkUtils.getDisplayMetrics(getActivity());
        int width = dis.widthPixels;// 屏幕宽度
        int layoutWidth = view.getWidth();// seekbar 本身的长度
        int marginLeftRight = width - layoutWidth;// 屏幕宽度减去seekbar本身的长度
        int travelWidth = width - marginLeftRight - light_brightness_layout.getWidth();// 除去seekbar
        // 宽度 除去image 宽度
        // 等于总共可以移动的长度
        return travelWidth;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        light_brightness_layout.setVisibility(View.INVISIBLE);
        switch (seekBar.getId()) {
            case R.id.light_bright:
                brightness = seekBar.getProgress();
                // Progress below 3 is raised to 3 and then scaled to a percentage: 0 gives 1, 126
                // gives 49, 253 gives 100.
                CtrlDeviceHandler.changeBrightness(room.getRoomId(), (brightness < 3 ? 3 : brightness) * 100 / 253);
                break;
            case R.id.light_temp:
                temperature = seekBar.getProgress();
                // Scaled to 0 to 100, so progress 1750 sends 50.
                CtrlDeviceHandler.changeTemp(room.getRoomId(), temperature * 100 / 3500);
                break;
        }
    }
}
