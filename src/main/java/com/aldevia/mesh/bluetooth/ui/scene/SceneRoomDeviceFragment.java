/*
 * Lists the home's devices grouped by room so the user can pick which devices a scene controls.
 * The list has one group per room plus a final "other" group for devices with no room, and remote
 * types are left out. initValue builds the groups, the children (keyed by group id) and a
 * mesh-address index. onResume then ticks the devices already in the hosting AddSceneActivity's
 * scene, and CheckGroup and CheckChild keep group ticks in step with their children. Tapping an
 * online child opens its action editor. back() rewrites the scene's device list from the ticked
 * children using each device's live state.
 */
package com.aldevia.mesh.bluetooth.ui.scene;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.telink.bluetooth.light.ConnectionStatus;
import com.aldevia.mesh.bluetooth.R;
import com.aldevia.mesh.bluetooth.adapter.SceneRoomAdapter;
import com.aldevia.mesh.bluetooth.bean.CheckInterface;
import com.aldevia.mesh.bluetooth.bean.ChildInfo;
import com.aldevia.mesh.bluetooth.bean.CloudRoom;
import com.aldevia.mesh.bluetooth.bean.Device;
import com.aldevia.mesh.bluetooth.bean.GroupInfo;
import com.aldevia.mesh.bluetooth.bean.Room;
import com.aldevia.mesh.bluetooth.bean.SceneDevice;
import com.aldevia.mesh.bluetooth.manage.DeviceMange;
import com.aldevia.mesh.bluetooth.manage.RoomManage;
import com.aldevia.mesh.bluetooth.ui.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SceneRoomDeviceFragment extends BaseFragment implements CheckInterface {
    private View view;
    private ExpandableListView expandableListView;
    private RoomManage rooms;
    private ArrayList<CloudRoom> roomsCloud;
    /**
     * Group ids are the group's index as a string: "0" up to the room count. The last id belongs
     * to the "other" group.
     */
    private ArrayList<GroupInfo> groups = new ArrayList<GroupInfo>();
    /**
     * Children of each group, keyed by GroupInfo id; a child's id is its position within its
     * group.
     */
    private Map<String, ArrayList<ChildInfo>> childs = new HashMap<String, ArrayList<ChildInfo>>();
    private SceneRoomAdapter sceneRoomAdapter;
    /**
     * Mesh address to a ChildInfo carrying the device's room id. onResume uses it to find which
     * group a scene device belongs to; a duplicate address keeps the last entry put.
     */
    private Map<Integer, ChildInfo> deviceMeshMap = new HashMap<>();
    /**
     * Room id recorded for "other" devices; onResume sends any room id of zero or less to the last
     * group.
     */
    private static int WITHOUT_ROOM = 0;

    @Override
    protected void initView(View view) {
        initValue();
        expandableListView = (ExpandableListView) view.findViewById(R.id.scene_room_device_list);
        sceneRoomAdapter = new SceneRoomAdapter(groups, childs, getActivity());
        sceneRoomAdapter.setCheckInterface(this);
        expandableListView.setAdapter(sceneRoomAdapter);
        expandableListView.setOnChildClickListener(new ChildClickListener());

    }

    @Override
    protected void initData() {

    }

    private void initValue() {
        rooms = RoomManage.getInstance();
        int size = rooms.size();
        roomsCloud = RoomManage.getInstance().getCloudRoom();
        // Groups follow RoomManage order, so a room's index in rooms is also its group index.
        // onResume relies on that when locating a group.
        for (int i = 0; i < rooms.size(); i++) {
            groups.add(new GroupInfo(i + "", rooms.get(i).name));
            int roomId = rooms.get(i).getRoomId();
            ArrayList<Device> devicesList = getDeviceByRoomId(roomId);
            ArrayList<Device> devices = filterRemote(devicesList);
            ArrayList<ChildInfo> childdevices = new ArrayList<ChildInfo>();
            for (int j = 0; j < devices.size(); j++) {
                childdevices.add(new ChildInfo(j + "", devices.get(j).getName(),
                        devices.get(j).getMeshAddress(), devices.get(j).getConnectionStatus()));
                deviceMeshMap.put(devices.get(j).getMeshAddress(),
                        new ChildInfo(j + "", devices.get(j).getName(), devices.get(j).getMeshAddress(), roomId));
            }
            childs.put(groups.get(i).getId(), childdevices);
        }
        // The "other" group is added after the loop, so it sits at index size. With 2 rooms,
        // groups are "0", "1" and "2", and "2" holds the roomless devices.
        groups.add(new GroupInfo(size + "", getString(R.string.other_group)));
        ArrayList<Device> otherDevicesList = getOtherDevice();
        ArrayList<Device> otherDevices = filterRemote(otherDevicesList);
        ArrayList<ChildInfo> childdevices = new ArrayList<ChildInfo>();
        for (int z = 0; z < otherDevices.size(); z++) {
            childdevices.add(new ChildInfo(z + "", otherDevices.get(z).getName(),
                    otherDevices.get(z).getMeshAddress(), otherDevices.get(z).getConnectionStatus()));
            deviceMeshMap.put(otherDevices.get(z).getMeshAddress(),
                    new ChildInfo(z + "", otherDevices.get(z).getName(), otherDevices.get(z).getMeshAddress(), WITHOUT_ROOM));
        }
        childs.put(groups.get(size).getId(), childdevices);
    }

    // removes devices of type 0xf1 and 0xf2 from the given list and returns it
    private ArrayList<Device> filterRemote(ArrayList<Device> devices) {
        // The matches are collected first and removed afterwards, because removing while iterating
        // would throw ConcurrentModificationException. The passed list is changed in place, so
        // callers pass freshly built lists.
        ArrayList<Device> remotes = new ArrayList<>();
        for (Device device : devices) {
            if (device.getDeviceType() == 0xf1 || device.getDeviceType() == 0xf2) {
                remotes.add(device);
            }
        }
        devices.removeAll(remotes);
        return devices;
    }

    private ArrayList<Device> getOtherDevice() {
        ArrayList<Device> otherDevice = new ArrayList<>();
        ArrayList<Device> allDevices = DeviceMange.getInstance().getAllDevices();
        for (Device d : allDevices) {
            int roomId = d.getGroupId();
            // A group id of zero or less counts as having no room.
            if (roomId <= 0) {
                otherDevice.add(d);
            }
        }
        return otherDevice;
    }

    private ArrayList<Device> getDeviceByRoomId(int roomId) {
        ArrayList<Device> devices = new ArrayList<>();
        ArrayList<Device> allDevices = DeviceMange.getInstance().getAllDevices();
        for (int i = 0; i < allDevices.size(); i++) {
            // Exact group-id match, scanning all devices; onResume repeats this scan for every
            // scene device in a room.
            if (allDevices.get(i).getGroupId() == roomId) {
                devices.add(allDevices.get(i));
            }
        }
        return devices;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_scene_room_device, container, false);
        }
        ViewGroup viewGroup = (ViewGroup) view.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(view);
        }
        return view;
    }


    @Override
    public void CheckGroup(int groupPosition, boolean isCheck) {
        GroupInfo group = groups.get(groupPosition);
        ArrayList<ChildInfo> childInfos = childs.get(group.getId());
        // Offline devices keep their state, so ticking a group selects only its reachable devices.
        for (int i = 0; i < childInfos.size(); i++) {
            if (DeviceMange.getInstance().getDeviceByMesh(childInfos.get(i).getMeshAddress()).getConnectionStatus() !=
                    ConnectionStatus.OFFLINE) {
                childInfos.get(i).setChoosed(isCheck);
            }
        }
        sceneRoomAdapter.notifyDataSetChanged();

    }

    private ArrayList<ChildInfo> getAllCheckDevice() {
        ArrayList<ChildInfo> checkedChildInfo = new ArrayList<>();
        int count = groups.size();
        // Ticked children are collected across all groups in group order; back() turns them into
        // the scene's devices.
        for (GroupInfo group : groups) {
            ArrayList<ChildInfo> childInfos = childs.get(group.getId());
            for (ChildInfo childInfo : childInfos) {
                if (childInfo.isChoosed()) {
                    checkedChildInfo.add(childInfo);
                }
            }
        }
        return checkedChildInfo;
    }

    @Override
    public boolean CheckChild(int groupPosition, int childPosition, boolean isCheck) {
        // The group takes isCheck only when every other child's state equals it (the tapped child
        // is set after this returns). Even one child that differs clears the group's check.
        boolean isAllChecked = true;
        GroupInfo group = groups.get(groupPosition);
        ArrayList<ChildInfo> childInfos = childs.get(group.getId());
        for (ChildInfo child : childInfos) {
            if (child != childInfos.get(childPosition) && child.isChoosed() != isCheck) {
                isAllChecked = false;
                break;
            }
        }
        if (isAllChecked) {
            group.setChoosed(isCheck);
            sceneRoomAdapter.getGroup(groupPosition).setChoosed(isCheck);
        } else {
            group.setChoosed(false);
            sceneRoomAdapter.getGroup(groupPosition).setChoosed(false);
        }
        sceneRoomAdapter.notifyDataSetChanged();
        // Returning true tells the adapter the change was handled.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        Map<Integer, ArrayList<SceneDevice>> devices = new HashMap<>();
        ArrayList<SceneDevice> againcheckDevices = new ArrayList<>();
        ArrayList<SceneDevice> deviceIdList = getAct().scene.getDeviceIdList();
        // Scene devices whose mesh address is not in deviceMeshMap (no longer listed, or remotes)
        // are skipped and lose their place when back() rebuilds the list.
        for (SceneDevice sceneDevice : deviceIdList) {
            int deviceMeshId = sceneDevice.getDeviceMeshId();
            ChildInfo cif = deviceMeshMap.get(deviceMeshId);
            if (cif != null) {
                int roomId = cif.getRoomId();
                if (roomId > 0) {
                    // checked scene devices are counted per room
                    if (!devices.containsKey(roomId)) {
                        devices.put(roomId, new ArrayList<SceneDevice>());
                    }
                    devices.get(roomId).add(sceneDevice);
                    // Both the room's devices and the matches leave out remotes. The group is ticked
                    // only when the two counts are equal.
                    ArrayList<Device> rawDevice = filterRemote(getDeviceByRoomId(roomId));
                    Room room = RoomManage.getInstance().getRoomById(roomId);
                    // getRoomById and indexOf map the room id to the group index, following the
                    // order initValue used.
                    int indexOfRoom = rooms.indexOf(room);
                    GroupInfo groupInfo = groups.get(indexOfRoom);
                    ArrayList<ChildInfo> childInfos = childs.get(groupInfo.getId());
                    int indexOfDevice = childInfos.indexOf(cif);
                    if (devices.get(roomId).size() == rawDevice.size()) {
                        sceneRoomAdapter.getGroup(indexOfRoom).setChoosed(true);
                    }
                    sceneRoomAdapter.getChild(indexOfRoom, indexOfDevice).setChoosed(true);
                } else {
                    // Roomless matches are counted across the whole "other" group; the last group
                    // is ticked once the count equals its non-remote device total.
                    againcheckDevices.add(sceneDevice);
                    ArrayList<Device> rawDevice = filterRemote(getOtherDevice());
                    GroupInfo groupInfo = groups.get(groups.size() - 1);
                    ArrayList<ChildInfo> childInfos = childs.get(groupInfo.getId());
                    int indexOfDevice = childInfos.indexOf(cif);
                    if (againcheckDevices.size() == rawDevice.size()) {
                        sceneRoomAdapter.getGroup(groups.size() - 1).setChoosed(true);
                    }
                    sceneRoomAdapter.getChild(groups.size() - 1, indexOfDevice).setChoosed(true);
                }
            }
        }
    }

    class ChildClickListener implements ExpandableListView.OnChildClickListener {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                    int childPosition, long id) {
            ChildInfo childInfo = sceneRoomAdapter.getChild(groupPosition, childPosition);
            Device device = DeviceMange.getInstance().getDeviceByMesh(childInfo.getMeshAddress());
            // Unknown or offline devices ignore taps. If the scene already holds the device
            // (matched by mesh address), its existing SceneDevice is passed with true; otherwise
            // null and false. Returning false leaves the click unconsumed.
            if (device != null && device.getConnectionStatus() != ConnectionStatus.OFFLINE) {
                boolean hasExistInScene = false;
                for (SceneDevice sceneDevice : getAct().scene.getDeviceIdList()) {
                    if (device.getMeshAddress() == sceneDevice.getDeviceMeshId()) {
                        hasExistInScene = true;
                        getAct().openEditActionFg(device, sceneDevice, true);
                        break;
                    }
                }
                if (!hasExistInScene) {
                    getAct().openEditActionFg(device, null, false);
                }
            }
            return false;
        }
    }

    private AddSceneActivity getAct() {
        // The cast means this fragment works only when hosted by AddSceneActivity.
        return (AddSceneActivity) getActivity();
    }

    @Override
    public boolean back() {
        ArrayList<ChildInfo> allCheckDevice = getAllCheckDevice();
        // The list is cleared before rebuilding, so it ends up holding exactly the ticked devices.
        getAct().scene.getDeviceIdList().clear();
        for (ChildInfo childInfo : allCheckDevice) {
            Device device = DeviceMange.getInstance().getDeviceByMesh(childInfo.getMeshAddress());
            SceneDevice sceneDevice = new SceneDevice();
            sceneDevice.setName(device.getName());
            sceneDevice.setDeviceMeshId(device.getMeshAddress());
            // Each entry takes the device's current state: on only when status is ON, brightness 0
            // when not on, and its current color.
            sceneDevice.setIsOpenLight(device.getConnectionStatus() == ConnectionStatus.ON);
            sceneDevice.setBrightness(sceneDevice.isOpenLight() ? device.getBrightness() : 0);
            sceneDevice.setColor(device.getColor());
            // Entries already present, as judged by SceneDevice equality, are not added twice.
            if (!getAct().scene.getDeviceIdList().contains(sceneDevice)) {
                getAct().scene.getDeviceIdList().add(sceneDevice);
            }
        }
        getAct().openAddSceneFg();
        // Control passes back to the scene form; false is returned after the switch.
        return false;
    }

    private Device getDeviceByAddressAndName(int address, String name) {
        // A null or empty name returns null. Otherwise only non-remote roomless devices are
        // searched, and both mesh address and name must match.
        if (!TextUtils.isEmpty(name)) {
            ArrayList<Device> otherDevicesList = getOtherDevice();
            ArrayList<Device> otherDevices = filterRemote(otherDevicesList);
            for (Device device : otherDevices) {
                if (address == device.getMeshAddress() && name.equals(device.getName())) {
                    return device;
                }
            }
        }
        return null;
    }
}
