package com.aldevia.mesh.bluetooth.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.aldevia.mesh.bluetooth.MyApplication;
import com.aldevia.mesh.bluetooth.R;

/**
 * Base of the screens that swap fragments in R.id.flt_layout. Fragments are kept and hidden or
 * shown again, so each keeps its views and gets onHiddenChanged.
 */
public class BaseFragmentActivity extends FragmentActivity {
    /**
     * The fragment shown now.
     */
    protected Fragment currentViewFr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getApp().setCurrentActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A screen shown again is the current one again: the need-login dialogs open on it.
        MyApplication.getApp().setCurrentActivity(this);
    }

    /**
     * Hides the shown fragment and shows the given one, adding it the first time.
     */
    public void replaceViewFragment(Fragment fragment, String tag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Showing the current fragment again neither hides it nor adds it a second time.
        if (currentViewFr != null && currentViewFr != fragment) {
            transaction.hide(currentViewFr);
        }
        // A fragment is added only once; adding an added fragment again throws.
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.flt_layout, fragment, tag);
        }
        // Allows the swap even after the state was saved, at the cost of losing it if the screen
        // is restored.
        transaction.commitAllowingStateLoss();
        // Set at once, though the transaction runs later.
        currentViewFr = fragment;
    }

    /**
     * Shows or hides the lost-connection bar, when the layout has one.
     */
    public void setLostConnectLayoutVisible(boolean visible) {
        View layout = findViewById(R.id.lost_connect_layout);
        // Screens whose layout has no bar are left alone.
        if (layout != null) {
            layout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    protected void openActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }
}
