package com.aldevia.mesh.bluetooth.ui.setting;

/**
 * Control of the lights the selected remote drives with both key groups at once:
 * its third group, which holds every light bound to it.
 */
public class RemoteCtrlThirdFragment extends RemoteCtrlFragment {

    public RemoteCtrlThirdFragment() {
        // Index 2 uses the third group map entry. Switching it sets every status flag.
        super(2);
    }
}
