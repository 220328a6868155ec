/*
 * Shows two lists: the user's homes from PlaceManage, and the shares of the current home that this
 * account sent and that are still pending or accepted. refresh fetches the whole share list from
 * the cloud and filters it into the shares field. The share adapter shows that list plus one extra
 * last row for inviting. Tapping that row opens an e-mail dialog, and tapping a share row offers
 * to cancel it. Invitations and cancels both end in refreshCallback, which reloads the list, and a
 * local ACTION_NOTIFICATION broadcast reloads it while the screen is resumed.
 */
package com.aldevia.mesh.bluetooth.ui.places;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aldevia.mesh.bluetooth.Constant;
import com.aldevia.mesh.bluetooth.MyApplication;
import com.aldevia.mesh.bluetooth.R;
import com.aldevia.mesh.bluetooth.adapter.ShareListAdapter;
import com.aldevia.mesh.bluetooth.adapter.ZoneListAdapter;
import com.aldevia.mesh.bluetooth.bean.Share;
import com.aldevia.mesh.bluetooth.http.HttpAgent;
import com.aldevia.mesh.bluetooth.manage.PlaceManage;
import com.aldevia.mesh.bluetooth.ui.BaseActivity;
import com.aldevia.mesh.bluetooth.utils.SharedPreferencesUtil;
import com.aldevia.mesh.bluetooth.utils.XlinkUtils;
import com.aldevia.mesh.bluetooth.view.CustomDialog;

import org.apache.http.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's homes, and the accounts the user's own (current) home is shared with: the last
 * row invites an account by e-mail, a share row offers to cancel that share.
 */
public class ZoneShareActivity extends BaseActivity {
    private ShareListAdapter shareAdapter;
    /**
     * Filled only by refresh, and handed to the adapter again after each reload; its size marks
     * where the invite row is.
     */
    private ArrayList<Share> shares = new ArrayList<>();
    /**
     * Device id of the current home, set once in initWidget; shares and invitations are matched to
     * it.
     */
    private int deviceId;
    /**
     * Kept in a field so the cancel button's listener can dismiss the dialog it belongs to.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zone_share);
        initWidget();
        // The first load happens here because the receiver is registered only from onResume on.
        refresh();
    }

    /**
     * The cloud's notice that a home's subscribers changed (an invitation accepted) ends in
     * ACTION_NOTIFICATION, so the shares are reloaded.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on resume and removed on pause, so notices that arrive while another screen
        // is in front are not seen by this one.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("ACTION_NOTIFICATION"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    @Override
    public void initWidget() {
        findViewById(R.id.back).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(R.string.zone_share_title);
        ((ListView) findViewById(R.id.zone_share_listView))
                .setAdapter(new ZoneListAdapter(this, PlaceManage.getPlaceManage().getPlaces()));
        // Set here, before refresh is first called in onCreate, because the filter in refresh
        // compares against it.
        deviceId = MyApplication.getApp().getCurrentHome().getDeviceId();
        shareAdapter = new ShareListAdapter(this, shares);
        ListView shareList = (ListView) findViewById(R.id.share_listView);
        shareList.setAdapter(shareAdapter);
        shareList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 to size-1 are shares, and the position equal to size is the extra
                // row: with 2 shares, position 2 opens the invite dialog.
                if (position == shares.size()) {
                    showShareDialog();
                } else {
                    showCancelDialog(shares.get(position));
                }
            }
        });
    }

    @Override
    public void onClickListener(View v) {
        if (v.getId() == R.id.back) {
            finish();
        }
    }

    /**
     * Reloads the pending and accepted invitations the user sent for the own home.
     */
    private void refresh() {
        HttpAgent.Instance().getShareList(new HttpAgent.ResultCallback<List<Share>>() {
            @Override
            public void onSuccess(int statusCode, List<Share> response) {
                // The list is rebuilt from scratch each time, so a share the cloud no longer
                // reports as pending or accept drops out.
                shares.clear();
                for (Share share : response) {
                    // Keeps a share only when this account sent it (user names compared without
                    // case), it is for the current home's device, and its state is pending or
                    // accept; any other state is left out.
                    if (share.getFrom_user().equalsIgnoreCase(SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME))
                            && share.getDevice_id() == deviceId
                            && ("pending".equals(share.getState()) || "accept".equals(share.getState()))) {
                        shares.add(share);
                    }
                }
                shareAdapter.setData(shares);
            }

            @Override
            public void onError(Header[] headers, HttpAgent.Error error) {
                XlinkUtils.shortTips(error.getMsg());
            }
        });
    }

    private void showShareDialog() {
        final EditText emailEdit = new EditText(this);
        emailEdit.setHint(R.string.enter_share_user);
        new AlertDialog.Builder(this).setTitle(R.string.share_zone).setView(emailEdit)
                .setNegativeButton(R.string.canel_text, null)
                .setPositiveButton(R.string.definite_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        String email = emailEdit.getText().toString().trim();
                        // An invalid address shows a tip and sends nothing.
                        if (!XlinkUtils.checkEmail(email)) {
                            XlinkUtils.shortTips(getString(R.string.enter_valid_email));
                            return;
                        }
                        HttpAgent.Instance().shareDevice(deviceId, email, refreshCallback());
                    }
                }).show();
    }

    private void showCancelDialog(final Share share) {
        dialog = CustomDialog.createErrorDialog(this, getString(R.string.cancel_share), share.getTo_user(),
                getString(R.string.canel_text), null, getString(R.string.definite_text), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // The share to cancel is named by its invite code, and the list reloads
                        // once the cloud confirms.
                        HttpAgent.Instance().cancelShare(share.getInvite_code(), refreshCallback());
                    }
                });
        dialog.show();
    }

    /**
     * Reloads the list once an invitation or a cancel went through.
     */
    private HttpAgent.ResultCallback<String> refreshCallback() {
        // Success reloads the whole list from the cloud; shares is never edited by hand.
        return new HttpAgent.ResultCallback<String>() {
            @Override
            public void onSuccess(int statusCode, String response) {
                refresh();
            }

            @Override
            public void onError(Header[] headers, HttpAgent.Error error) {
                XlinkUtils.shortTips(error.getMsg());
            }
        };
    }
}
