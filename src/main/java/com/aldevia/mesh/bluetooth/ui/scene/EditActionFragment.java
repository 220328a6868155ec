package com.aldevia.mesh.bluetooth.ui.scene;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.telink.bluetooth.light.ConnectionStatus;
import com.aldevia.mesh.bluetooth.R;
import com.aldevia.mesh.bluetooth.bean.Device;
import com.aldevia.mesh.bluetooth.bean.SceneDevice;
import com.aldevia.mesh.bluetooth.ui.BaseFragment;

/**
 * What the scene does to one light: on or off, brightness (percent) and colour. "Save" writes
 * the action into the scene; back leaves it unchanged.
 */
public class EditActionFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Light being edited and its action (null for a new one); set by AddSceneActivity.
     */
    Device device;
    SceneDevice action;
    private CheckBox onBox;
    private SeekBar brightBar;
    private ImageView lightImg;
    private int color;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_scene_devices, container, false);
    }

    @Override
    protected void initView(View view) {
        onBox = (CheckBox) findViewById(R.id.action_settings);
        brightBar = (SeekBar) findViewById(R.id.light_bright);
        lightImg = (ImageView) findViewById(R.id.light_img);
        ViewGroup colors = (ViewGroup) findViewById(R.id.imgs_layout);
        for (int i = 0; i < colors.getChildCount(); i++) {
            colors.getChildAt(i).setOnClickListener(this);
        }
    }

    @Override
    protected void initData() {
        showAction();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            showAction();
        }
    }

    /**
     * Shows the action, or the light's current state for a new one.
     */
    private void showAction() {
        // A new action starts from the light's current state.
        onBox.setChecked(action != null ? action.isOpenLight() : device.getConnectionStatus() == ConnectionStatus.ON);
        brightBar.setProgress(action != null ? action.getBrightness() : device.getBrightness());
        color = action != null ? action.getColor() : device.getColor();
        // Forces full alpha. For example, 0x00FF8800 shows as 0xFFFF8800.
        lightImg.setBackgroundColor(0xFF000000 | color);
    }

    /**
     * A colour swatch: its colour is read from its picture.
     */
    @Override
    public void onClick(View v) {
        // The swatch must be an ImageView holding a BitmapDrawable of at least 11×11 pixels. The
        // pixel's own alpha is kept.
        color = ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap().getPixel(10, 10);
        lightImg.setBackgroundColor(color);
    }

    @Override
    public void doneClick(View v) {
        if (action == null) {
            action = new SceneDevice();
            action.setName(device.getName());
            action.setDeviceMeshId(device.getMeshAddress());
            // A new action joins the scene only on save, so back adds nothing.
            getAct().scene.getDeviceIdList().add(action);
        }
        action.setIsOpenLight(onBox.isChecked());
        // Brightness 0 would turn the light off, so a light left on keeps at least 1 %.
        action.setBrightness(onBox.isChecked() ? Math.max(1, brightBar.getProgress()) : 0);
        action.setColor(color);
        getAct().openAddSceneFg();
    }

    @Override
    public boolean back() {
        // Returns to the main view with the action untouched.
        getAct().openAddSceneFg();
        return true;
    }

    private AddSceneActivity getAct() {
        return (AddSceneActivity) getActivity();
    }
}
