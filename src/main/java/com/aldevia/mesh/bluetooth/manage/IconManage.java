/*
 * Builds a table of icons once, looks them up by their stored icon name, and falls back to a
 * default icon chosen from the owner's kind. The private constructor registers every name through
 * put. put turns image names into R.mipmap ids by reflection and fills two maps: icons holds the
 * list images and homeIcons the home-grid images. getIconByName and getIconHomeByName both go
 * through find, and getDeviceStatusIcon then picks the on or off image of the icon it finds.
 */
package com.aldevia.mesh.bluetooth.manage;

import com.aldevia.mesh.bluetooth.R;
import com.aldevia.mesh.bluetooth.bean.Device;
import com.aldevia.mesh.bluetooth.bean.Icon;
import com.aldevia.mesh.bluetooth.bean.Room;
import com.aldevia.mesh.bluetooth.bean.Scene;
import com.telink.bluetooth.light.ConnectionStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps stored icon names to images. Devices: family X with X_power (on), X_close (off) and
 * X_shortcut (home grid); remotes: remote; rooms: r1_home..r6_home (on), r1..r6 (off); scenes:
 * s1..s6 with _on/_off (_on_home/_off_home).
 */
public class IconManage {
    /**
     * getDeviceIcons returns icons in this order. Each family needs X_power, X_close and
     * X_shortcut images, or the constructor throws.
     */
    private static final String[] DEVICE_FAMILIES = {"light", "blub", "blub2", "blub3", "a60", "br30",
            "par30", "gu10", "ceiling", "dl", "panel", "spotlight", "lamp", "lamp2", "lamp3", "lamp4",
            "c1", "c2", "c3", "c4", "dimmer", "speakerbulb", "socket", "baby", "bag", "book", "camera",
            "camera2", "car", "coffee", "cook", "eat", "garden", "goout", "guest", "home", "livingroom",
            "magicbox", "moon", "movie", "music", "piano", "pub", "reading", "sleep", "sport", "sun",
            "swim", "tv", "tv2"};

    private static IconManage instance;
    private ArrayList<Icon> deviceIcons = new ArrayList<>();
    private ArrayList<Icon> remoteIcons = new ArrayList<>();
    private Map<String, Icon> icons = new HashMap<>();
    private Map<String, Icon> homeIcons = new HashMap<>();

    private IconManage() {
        for (String family : DEVICE_FAMILIES) {
            // Device icons reuse X_close as their home-grid off image, so each family needs three
            // distinct images.
            deviceIcons.add(put(family, family + "_power", family + "_close", family + "_shortcut", family + "_close"));
        }
        remoteIcons.add(put("remote", "remote", "remote_close", "remote_shortcut", "remote_shortcut_close"));
        for (int i = 1; i <= 6; i++) {
            // For rooms, the list map and the home map get the same images: rN_home when on and rN
            // when off.
            put("r" + i, "r" + i + "_home", "r" + i, "r" + i + "_home", "r" + i);
            String s = "s" + i;
            // Only s1..s3 have their own _off_home image, and s4..s6 reuse their list off image.
            // For example, s5 gets s5_on and s5_off in the list map, and s5_on_home and s5_off in
            // the home map.
            put(s, s + "_on", s + "_off", s + "_on_home", i <= 3 ? s + "_off_home" : s + "_off");
        }
    }

    public static IconManage getInstance() {
        if (instance == null) {
            instance = new IconManage();
        }
        return instance;
    }

    /**
     * The name is stored in both maps, and a later put of the same name replaces the earlier one.
     * Only the list-image icon is returned, and that is what deviceIcons and remoteIcons collect.
     */
    private Icon put(String name, String on, String off, String homeOn, String homeOff) {
        Icon icon = new Icon(name, mipmap(on), mipmap(off));
        icons.put(name, icon);
        homeIcons.put(name, new Icon(name, mipmap(homeOn), mipmap(homeOff)));
        return icon;
    }

    private static int mipmap(String name) {
        try {
            // Reads the static int field of that name on the generated R.mipmap class. A missing
            // name becomes an IllegalStateException, which makes the constructor, and so
            // getInstance, fail.
            return R.mipmap.class.getField(name).getInt(null);
        } catch (Exception e) {
            throw new IllegalStateException("no mipmap " + name, e);
        }
    }

    /**
     * The icon of that name, or the default one of the owner's kind (Device, Room, Scene or
     * null for a device).
     */
    public Icon getIconByName(String name, Object owner) {
        return find(icons, name, owner);
    }

    /**
     * Like getIconByName, with the home-grid images.
     */
    public Icon getIconHomeByName(String name, Object owner) {
        return find(homeIcons, name, owner);
    }

    private Icon find(Map<String, Icon> map, String name, Object owner) {
        // A null name goes straight to the default without querying the map.
        Icon icon = name == null ? null : map.get(name);
        if (icon != null) {
            return icon;
        }
        // The constructor registers every default name (light, r1, s1, remote, socket), so find
        // never returns null. For example, a Device of type 160 with an unknown name gets socket,
        // and a null owner or any other device type gets light.
        String defaultName = "light";
        if (owner instanceof Room) {
            defaultName = "r1";
        } else if (owner instanceof Scene) {
            defaultName = "s1";
        } else if (owner instanceof Device) {
            int type = ((Device) owner).getDeviceType();
            if (type == 241 || type == 242) {
                defaultName = "remote";
            } else if (type == 160 || type == 161) {
                defaultName = "socket";
            }
        }
        return map.get(defaultName);
    }

    /**
     * The image of a device for its status; the offline light when neither on nor off.
     */
    public int getDeviceStatusIcon(Device device) {
        Icon icon = getIconByName(device.getIconName(), device);
        if (device.getConnectionStatus() == ConnectionStatus.ON) {
            return icon.getStatusOn();
        } else if (device.getConnectionStatus() == ConnectionStatus.OFF) {
            return icon.getStatusOff();
        }
        // Any status other than ON or OFF skips the device's own icon.
        return R.mipmap.light_offline;
    }

    /**
     * Returns the stored list itself, so a caller that changes it changes what every later caller
     * gets.
     */
    public ArrayList<Icon> getDeviceIcons() {
        return deviceIcons;
    }

    public ArrayList<Icon> getRemoteIcons() {
        return remoteIcons;
    }
}
