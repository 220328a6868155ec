/*
 * Settings screen for the remote that DeviceCtrlActivity holds as selectedDevice. initView wires
 * seven views to onClick, and initData fills in the name, icon and room each time the fragment is
 * created or unhidden. Name and icon edits are stored through DeviceMange and pushed with the
 * place, while the other clicks ask the activity to switch screens. Delete asks for confirmation,
 * then removes the remote from the mesh, every room and the device list before leaving.
 */
package com.aldevia.mesh.bluetooth.ui.setting;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldevia.mesh.bluetooth.R;
import com.aldevia.mesh.bluetooth.bean.Device;
import com.aldevia.mesh.bluetooth.bean.Icon;
import com.aldevia.mesh.bluetooth.bean.PlaceBean;
import com.aldevia.mesh.bluetooth.bean.Room;
import com.aldevia.mesh.bluetooth.manage.CtrlDeviceHandler;
import com.aldevia.mesh.bluetooth.manage.DeviceMange;
import com.aldevia.mesh.bluetooth.manage.IconManage;
import com.aldevia.mesh.bluetooth.manage.RoomManage;
import com.aldevia.mesh.bluetooth.ui.BaseFragment;
import com.aldevia.mesh.bluetooth.ui.common.IconActivity;
import com.aldevia.mesh.bluetooth.utils.XlinkUtils;
import com.aldevia.mesh.bluetooth.view.CustomDialog;

/**
 * Settings of the selected remote: name, icon, room, key binding, its key groups screen and
 * delete.
 */
public class RemoteSettingFragment extends BaseFragment implements View.OnClickListener {

    private EditText renameEdt;
    private ImageView icon;
    private TextView roomText;
    private Dialog deleteDlg;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_remote_setting, container, false);
    }

    @Override
    protected void initView(View view) {
        renameEdt = (EditText) findViewById(R.id.remote_rename_edt);
        icon = (ImageView) findViewById(R.id.device_icon);
        roomText = (TextView) findViewById(R.id.remote_set_room);
        // All seven views share this fragment as their listener, and onClick tells them apart by
        // view id.
        for (int id : new int[]{R.id.confirm_btn, R.id.device_icon, R.id.remote_set_room, R.id.belong_remote,
                R.id.frg_device_set_remote, R.id.belong_remote_layout, R.id.delete_device_btn}) {
            findViewById(id).setOnClickListener(this);
        }
    }

    /**
     * Name, icon and room of the remote.
     */
    @Override
    protected void initData() {
        Device remote = getAct().selectedDevice;
        renameEdt.setText(remote.getName());
        // Shows the "on" image of the icon the remote has chosen.
        icon.setImageResource(IconManage.getInstance().getIconByName(remote.getIconName(), remote).getStatusOn());
        // The device's group id doubles as its room id. When no room has that id, the "no allot"
        // text is shown instead.
        Room room = RoomManage.getInstance().getRoomById(remote.getGroupId());
        roomText.setText(room != null ? room.name : getString(R.string.no_allot));
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads only when the fragment becomes visible, so a room picked on another screen shows
        // up here.
        if (!hidden) {
            initData();
        }
    }

    @Override
    public void onClick(View v) {
        // Declared final so the icon callback and the delete confirmation can capture it. Both act
        // on the device that was selected at the time of the click.
        final Device remote = getAct().selectedDevice;
        switch (v.getId()) {
            case R.id.confirm_btn:
                // The name is trimmed first, so a name made only of spaces is refused with an
                // error dialog and the device stays unchanged.
                String name = renameEdt.getText().toString().trim();
                if (!TextUtils.isEmpty(name)) {
                    remote.setName(name);
                    DeviceMange.getInstance().addDevice(remote);
                    PlaceBean.Instance().pushPlace();
                } else {
                    CustomDialog.createErrorDialog(getAct(), getString(R.string.tips), getString(R.string.nickname_isnull), null).show();
                }
                // The keyboard is closed whether or not the name was accepted.
                XlinkUtils.closeSoftInput(getAct());
                break;
            case R.id.device_icon:
                // The callback goes into a static field of IconActivity before that activity
                // opens. After a pick it stores the icon name, saves and pushes the remote, and
                // refreshes this screen.
                IconActivity.listener = new IconActivity.SelectedIconListener() {
                    @Override
                    public void selected(Icon picked) {
                        remote.setIconName(picked.getName());
                        DeviceMange.getInstance().addDevice(remote);
                        PlaceBean.Instance().pushPlace();
                        initData();
                    }
                };
                Bundle bundle = new Bundle();
                bundle.putString("EXTRA_DATA", "remote");
                openActivity(IconActivity.class, bundle);
                break;
            case R.id.remote_set_room:
                getAct().openSelectRoom();
                break;
            case R.id.belong_remote:
                getAct().openBindRemoteFg();
                break;
            case R.id.frg_device_set_remote:
                getAct().openRemoteSettingAct();
                break;
            case R.id.belong_remote_layout:
                getAct().openRemoteCtrlFg();
                break;
            case R.id.delete_device_btn:
                // The dialog is kept in a field so that the confirm button's listener can dismiss
                // it before deleting.
                deleteDlg = CustomDialog.createErrorDialog(getAct(), getString(R.string.tips),
                        getString(R.string.sure_delete_remote), getString(R.string.canel_text), null,
                        getString(R.string.definite_text), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                deleteDlg.dismiss();
                                delete(remote);
                            }
                        });
                deleteDlg.show();
                break;
            default:
                break;
        }
    }

    /**
     * Drops the remote from the mesh, the rooms and the device list (which pushes the home), then
     * leaves its screens.
     */
    private void delete(Device remote) {
        // The remote is kicked from the mesh first, then dropped from the local records.
        CtrlDeviceHandler.kickOut(remote);
        // Every room is visited because any of them may list the remote. The rooms are saved once,
        // after the loop.
        for (int i = 0; i < RoomManage.getInstance().size(); i++) {
            RoomManage.getInstance().get(i).removeDeviceById(remote.getMeshAddress());
        }
        RoomManage.getInstance().saveRooms();
        DeviceMange.getInstance().removeDevice(remote);
        // When isFromOther is set, the whole activity closes; otherwise the activity goes back to
        // its device list.
        if (getAct().isFromOther) {
            getAct().finish();
        } else {
            getAct().openDeviceListFg();
        }
    }

    /**
     * Back to the remote's control screen.
     */
    @Override
    public boolean back() {
        // Switches to the control screen before the base handling, whose result is passed on.
        getAct().openCtrlDeviceFg();
        return super.back();
    }

    private DeviceCtrlActivity getAct() {
        return (DeviceCtrlActivity) getActivity();
    }
}
