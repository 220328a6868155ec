package com.aldevia.mesh.bluetooth.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Base of the fragments: once the view exists it runs initView, then initData. The host screens
 * forward their back, done and device-update events to the shown fragment.
 */
public abstract class BaseFragment extends Fragment {
    private View root;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept for findViewById; before onViewCreated it is null and findViewById throws.
        root = view;
        initView(view);
        // initView runs first, so initData can use the views it looked up.
        initData();
    }

    protected abstract void initView(View view);

    protected abstract void initData();

    /**
     * Finds a view in this fragment's layout.
     */
    public View findViewById(int id) {
        return root.findViewById(id);
    }

    /**
     * Called by the host when the devices changed.
     */
    public void deviceUpdateView() {
    }

    /**
     * Called by the host on back.
     */
    public boolean back() {
        // False tells the host the fragment did not handle back, so the host acts itself.
        return false;
    }

    /**
     * Called by the host when its done or setting button is pressed.
     */
    public void doneClick(View v) {
    }

    protected void openActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(getActivity(), cls);
        // A null bundle starts the screen without extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }
}
