package com.aldevia.mesh.bluetooth.ui.setting;

/**
 * Control of the lights the selected remote drives with its first key group (keys 1 and 2).
 */
public class RemoteCtrlFirstFragment extends RemoteCtrlFragment {

    public RemoteCtrlFirstFragment() {
        // Index 0 uses the first entry of the group map and the first status flag.
        super(0);
    }
}
