package com.aldevia.mesh.bluetooth.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.aldevia.mesh.bluetooth.MyApplication;

/**
 * Base of the plain screens: registers the screen with the application and passes the clicks of
 * the views that use it as their listener to onClickListener.
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {
    /**
     * True once the screen is destroyed.
     */
    protected boolean isDestroy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here as well as in onResume, so the screen is current from creation on.
        MyApplication.getApp().setCurrentActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A screen shown again is the current one again: the need-login dialogs open on it.
        MyApplication.getApp().setCurrentActivity(this);
    }

    @Override
    protected void onDestroy() {
        // Set before super.onDestroy, so late callbacks can check it and leave the views alone.
        isDestroy = true;
        super.onDestroy();
    }

    /**
     * Looks up the views; subclasses call it themselves after setContentView.
     */
    public void initWidget() {
    }

    /**
     * Shows a short tip.
     */
    public void showTopTips(String tips) {
        Toast.makeText(this, tips, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        // Every click on a view using this screen as its listener ends up in onClickListener.
        onClickListener(v);
    }

    /**
     * Handles a click on a view that uses this screen as its listener.
     */
    public abstract void onClickListener(View v);
}
