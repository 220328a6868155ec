/*
 * Shows and edits the device held in the host activity's selectedDevice: its name, its icon and
 * its room, plus a delete action and a jump to the upgrade screen. Each time the fragment resumes
 * or is shown again, setViewState reloads the views from that device. initData hides the room row
 * for device types 241 and 242. Name edits go through isNameLegal, which rejects an empty name,
 * more than 30 UTF-8 bytes or another device's name. They are saved with PlaceBean.pushPlace on a
 * background tap, before the room picker opens, or on back. Deleting kicks the device out, then
 * removes it and leaves, stripping non-remote devices from scenes and rooms first.
 */
package com.aldevia.mesh.bluetooth.ui.setting;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telink.bluetooth.light.ConnectionStatus;
import com.aldevia.mesh.bluetooth.R;
import com.aldevia.mesh.bluetooth.bean.Device;
import com.aldevia.mesh.bluetooth.bean.Icon;
import com.aldevia.mesh.bluetooth.bean.PlaceBean;
import com.aldevia.mesh.bluetooth.bean.Room;
import com.aldevia.mesh.bluetooth.bean.Scene;
import com.aldevia.mesh.bluetooth.bean.SceneDevice;
import com.aldevia.mesh.bluetooth.manage.CtrlDeviceHandler;
import com.aldevia.mesh.bluetooth.manage.DeviceMange;
import com.aldevia.mesh.bluetooth.manage.IconManage;
import com.aldevia.mesh.bluetooth.manage.RoomManage;
import com.aldevia.mesh.bluetooth.manage.SceneManage;
import com.aldevia.mesh.bluetooth.ui.BaseFragment;
import com.aldevia.mesh.bluetooth.ui.common.IconActivity;
import com.aldevia.mesh.bluetooth.utils.XlinkUtils;
import com.aldevia.mesh.bluetooth.view.CustomDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * 重命名设备页面
 */
public class SettingDeviceFragment extends BaseFragment implements OnClickListener {
    private ImageView device_icon;
    private View device_change_name;
    private EditText rename_edt;
    private CustomDialog dialog;
    private View root_view;

    private View belong_room_layout, belong_remote_layout;
    private TextView frg_device_set_room, frg_device_set_remote;
    private Button delete_device_btn;

    private Dialog deleteDlg, deletingDialog;


    /**
     * Result of the last name check. While it is false, back() neither re-checks nor saves the
     * name, and onHiddenChanged resets it to true.
     */
    private boolean isNameLegal = true;
    /**
     * Set by showDeleteDlg from the device type and read later by its confirm listener, so the
     * listener acts on the type seen when the dialog opened.
     */
    boolean isRemote = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_rename, null);

        return view;
    }


    @Override
    protected void initView(View view) {

        // The confirm button runs back(), which validates and saves the name before switching
        // fragments.
        findViewById(R.id.confirm_btn).setOnClickListener(this);

        rename_edt = (EditText) findViewById(R.id.rename_edt);
        device_icon = (ImageView) findViewById(R.id.device_icon);
        device_change_name = findViewById(R.id.device_change_name);
        root_view = findViewById(R.id.root_view);
        delete_device_btn = (Button) findViewById(R.id.delete_device_btn);
        delete_device_btn.setOnClickListener(this);
        belong_room_layout = findViewById(R.id.belong_room_layout);
        frg_device_set_room = (TextView) findViewById(R.id.frg_device_set_room);
        device_icon.setOnClickListener(this);
        frg_device_set_room.setOnClickListener(this);
        root_view.setOnClickListener(this);
        // upgrade_now asks the host activity to open its upgrade fragment.
        findViewById(R.id.upgrade_now).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // 241、242 为遥控器类型，遥控器不显示所属房间
        if (getAct().selectedDevice.getDeviceType() == 241 || getAct().selectedDevice.getDeviceType() == 242) {
            belong_room_layout.setVisibility(View.GONE);
        } else {
            belong_room_layout.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reload on every resume, because the selected device may have changed while another
        // screen was on top.
        setViewState();
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            // Showing the fragment again clears an earlier failed check, so the next back()
            // validates the current text afresh.
            isNameLegal = true;
            setViewState();
        }
    }

    /**
     * 设备名和设备图标
     */
    private void setViewState() {
        // initData runs first so the room row's visibility matches the current device type.
        initData();
        rename_edt.setText(getAct().selectedDevice.getName());
        // Puts the cursor after the last character; an empty or null name puts it at 0.
        rename_edt.setSelection(TextUtils.isEmpty(getAct().selectedDevice.getName()) ? 0 : getAct().selectedDevice.getName().length());
        device_icon.setImageResource(IconManage.getInstance().getIconByName(getAct().selectedDevice.getIconName(), getAct().selectedDevice).getStatusOn());
        // The room is looked up by the device's group id; when no room matches, the row shows the
        // no_allot text instead.
        Room room = RoomManage.getInstance().getRoomById(getAct().selectedDevice.getGroupId());
        if (room != null) {
            frg_device_set_room.setText(room.name);
        } else {
            frg_device_set_room.setText(R.string.no_allot);
        }
        if (getAct().selectedDevice.keyMap.size() > 0) {
            StringBuilder sb = new StringBuilder();
            if (getAct().selectedDevice.keyMap.contains(1)) {
                sb.append("1 ,");
            }
            if (getAct().selectedDevice.keyMap.contains(2)) {
                sb.append("2 ,");
            }
            if (getAct().selectedDevice.keyMap.contains(3)) {
                sb.append("3 ,");
            }
            if (getAct().selectedDevice.keyMap.contains(4)) {
                sb.append("4 ,");
            }
            sb.delete(sb.lastIndexOf(","), (sb.lastIndexOf(",") + 1));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.device_icon:
                // The listener is kept in a static field of IconActivity. Its selected() stores
                // the chosen icon's name on the device, persists it through pushPlace and redraws
                // this screen.
                IconActivity.listener = new IconActivity.SelectedIconListener() {
                    @Override
                    public void selected(Icon icon) {
                        getAct().selectedDevice.setIconName(icon.getName());
                        PlaceBean.Instance().pushPlace();
                        setViewState();
                    }
                };
                Bundle bundle = new Bundle();
                bundle.putString("EXTRA_DATA", "device");
                openActivity(IconActivity.class, bundle);
                break;
            case R.id.confirm_btn:
                back();
                break;
            case R.id.root_view:
                // Tapping outside the field commits the name. The title changes only if the check
                // passed, and the soft keyboard is closed either way.
                if (setName()) {
                    getAct().setTitle(rename_edt.getText());
                }
                XlinkUtils.closeSoftInput(getAct());
                break;
            case R.id.delete_device_btn:
                showDeleteDlg();
                break;
            case R.id.upgrade_now:
                getAct().openUpgradeFg();
                break;
            case R.id.frg_device_set_room:
                // Saves the name if it is legal, then ignores the result, so the room picker opens
                // even after the check has shown an error dialog.
                setName();
                getAct().openSelectRoom();
                break;
            default:
                break;
        }
    }

    /**
     * 设置设备名称
     */
    private boolean setName() {

        // The check, the comparison and the stored value all use the trimmed text. For example,
        // "  Lamp" passes as "Lamp" and is saved without its spaces.
        isNameLegal = isNameLegal(rename_edt.getText().toString().trim());

        // An unchanged name saves nothing. The check above has still run, so a name shared with
        // another device still shows its dialog here.
        if (getAct().selectedDevice != null && (rename_edt.getText().toString().trim().equals(getAct().selectedDevice.getName()))) {

        } else if (isNameLegal) {
            getAct().selectedDevice.setName(rename_edt.getText().toString().trim());
            PlaceBean.Instance().pushPlace();
        }

        // Returns the check result even when nothing was stored because the name was unchanged.
        return isNameLegal;
    }

    /**
     * Checks three rules in order (empty, too long, duplicate). At the first rule broken it shows
     * an error dialog held in the dialog field and returns false.
     */
    private boolean isNameLegal(String deviceName) {
        boolean result = true;


        if (TextUtils.isEmpty(deviceName)) {
            dialog = CustomDialog.createErrorDialog(getAct(),
                    getString(R.string.tips), getString(R.string.nickname_isnull),
                    new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
            dialog.show();
            return false;
        }

        int byteLength = 0;
        try {
            // Length is counted in UTF-8 bytes, not characters. For example, 30 ASCII letters give
            // 30 bytes and pass, 10 CJK characters at 3 bytes each give 30 and pass, and 11 give
            // 33 and fail.
            byteLength = deviceName.getBytes("UTF-8").length;

        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        if (byteLength > 30) {
            dialog = CustomDialog.createErrorDialog(getAct(),
                    getString(R.string.tips), getString(R.string.that_name_too_long),
                    new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
            dialog.show();
            return false;
        }

        // Compares against every device that is not equal to the selected one. TextUtils.equals is
        // case-sensitive, so "Lamp" and "lamp" can both exist.
        for (int i = 0; i < DeviceMange.getInstance().getAllDevices().size(); i++) {

            Device device = DeviceMange.getInstance().getAllDevices().get(i);

            if (!device.equals(getAct().selectedDevice)) {
                if (TextUtils.equals(deviceName, device.getName())) {
                    dialog = CustomDialog.createErrorDialog(getAct(),
                            getString(R.string.tips), getString(R.string.same_name),
                            new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                    dialog.show();
                    return false;
                }
            }
        }

        return result;
    }

    private void showDeleteDlg() {
        String content = getString(R.string.sure_delete_device);
        // Types 241 and 242 count as remotes; the flag is stored for the confirm listener below.
        if (getAct().selectedDevice.getDeviceType() == 241 || getAct().selectedDevice.getDeviceType() == 242) {
            isRemote = true;
        } else {
            isRemote = false;
        }
        // An offline device that is not a remote gets its own confirmation text.
        if (!isRemote && getAct().selectedDevice.getConnectionStatus() == ConnectionStatus.OFFLINE)
            content = getString(R.string.sure_delete_offline_device);
        deleteDlg = CustomDialog.createErrorDialog(getAct(), getString(R.string.tips), content,
                getString(R.string.canel_text), null, getString(R.string.definite_text),
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Confirming always kicks the device out first; what happens next depends
                        // on whether it is a remote and on its connection state.
                        CtrlDeviceHandler.kickOut(getAct().selectedDevice);
                        deleteDlg.dismiss();
                        if (isRemote) {
                            // A remote is only removed from the device list; scenes and rooms are
                            // left as they are before navigating away.
                            DeviceMange.getInstance().removeDevice(getAct().selectedDevice);
                            Intent2Where();
                        } else {
                            // An offline device is cleaned up at once. For an online one, a
                            // progress dialog that cannot be cancelled appears, and cleanup waits
                            // until deviceUpdateView sees the device go offline.
                            if (getAct().selectedDevice.getConnectionStatus() == ConnectionStatus.OFFLINE) {
                                deleteDeviceFromRoomAndScene(getAct().selectedDevice);
                            } else {
                                deletingDialog = CustomDialog.createProgressDialog(getAct(), getString(R.string.waiting));
                                deletingDialog.setCancelable(false);
                                deletingDialog.show();
                            }
                        }
                    }
                });
        deleteDlg.show();
    }


    /**
     * Matches scene entries by comparing their mesh id with the device's mesh address. It saves
     * scenes and rooms before removing the device from DeviceMange and navigating away.
     */
    private void deleteDeviceFromRoomAndScene(Device device) {
        for (int i = 0; i < SceneManage.getInstance().size(); i++) {
            Scene scene = SceneManage.getInstance().get(i);
            // Matches are collected first and removed with removeAll afterwards, so the list is
            // not changed while the index loop walks it.
            ArrayList<SceneDevice> tempDevice = new ArrayList<>();
            for (int j = 0; j < scene.getDeviceIdList().size(); j++) {
                if (scene.getDeviceIdList().get(j).getDeviceMeshId() == device.getMeshAddress()) {
                    tempDevice.add(scene.getDeviceIdList().get(j));
                }
            }
            if (!tempDevice.isEmpty()) {
                scene.getDeviceIdList().removeAll(tempDevice);
            }
        }
        SceneManage.getInstance().saveScene();
        for (int i = 0; i < RoomManage.getInstance().size(); i++) {
            RoomManage.getInstance().get(i).removeDeviceById(device.getMeshAddress());
        }
        RoomManage.getInstance().saveRooms();
        DeviceMange.getInstance().removeDevice(device);
        Intent2Where();
    }


    @Override
    public void deviceUpdateView() {
        super.deviceUpdateView();
        // Acts only while the deletion progress dialog is showing. The first update that reports
        // the device offline dismisses the dialog and finishes the deletion.
        if (deletingDialog != null && deletingDialog.isShowing() && getAct().selectedDevice.getConnectionStatus() == ConnectionStatus.OFFLINE) {
            deletingDialog.dismiss();
            deleteDeviceFromRoomAndScene(getAct().selectedDevice);
        }
    }

    private void Intent2Where() {
        // Closes the activity when it was opened from another screen; otherwise it returns to the
        // device list fragment.
        if (getAct().isFromOther) {
            getAct().finish();
        } else {
            getAct().openDeviceListFg();
        }
    }

    @Override
    public boolean back() {

        // A check that already failed is not repeated, so the old name is kept; otherwise the
        // trimmed text is validated and, if legal, saved.
        if (isNameLegal) {
            isNameLegal = isNameLegal(rename_edt.getText().toString().trim());
        }

        if (isNameLegal) {
            getAct().selectedDevice.setName(rename_edt.getText().toString().trim());
            PlaceBean.Instance().pushPlace();
        }
        // The device is re-added to DeviceMange whatever the check result, then the host switches
        // to the control fragment.
        DeviceMange.getInstance().addDevice(getAct().selectedDevice);

        getAct().openCtrlDeviceFg();
        return super.back();
    }

    /**
     * Assumes the host is a DeviceCtrlActivity; any other host makes this cast throw
     * ClassCastException.
     */
    private DeviceCtrlActivity getAct() {
        return (DeviceCtrlActivity) getActivity();
    }

}
