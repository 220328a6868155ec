package com.aldevia.mesh.bluetooth.ui.setting;

/**
 * Control of the lights the selected remote drives with its second key group (keys 3 and 4).
 */
public class RemoteCtrlSecFragment extends RemoteCtrlFragment {

    public RemoteCtrlSecFragment() {
        // Index 1 uses the second entry of the group map and the second status flag.
        super(1);
    }
}
