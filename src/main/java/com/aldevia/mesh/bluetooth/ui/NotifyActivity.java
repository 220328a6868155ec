/*
 * Shows the notification tree held by NotifyManage in an expandable list whose groups are all
 * expanded and cannot be collapsed, with a header action that deletes every notification. The
 * broadcast receiver is built in the constructor and the intent filter in onCreate, but the
 * receiver is registered only from onResume to onPause, so a "broadcast_notify_update" sent while
 * the screen is paused is not applied, and onResume does not reload the list itself. Every refresh
 * re-reads getTreeNodes and hands the result to the adapter through setData.
 */
package com.aldevia.mesh.bluetooth.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.aldevia.mesh.bluetooth.R;
import com.aldevia.mesh.bluetooth.adapter.NotifyListAdapter;
import com.aldevia.mesh.bluetooth.manage.NotifyManage;

/**
 * 设备消息界面
 *
 */
public class NotifyActivity extends BaseActivity {

    private TextView titleView,doneView;
    private ExpandableListView notify_listView; //动态列表
    private NotifyListAdapter notifyListAdapter;
    private BroadcastReceiver mBroadcastReceiver;
    private IntentFilter myIntentFilter;

    public NotifyActivity(){
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(TextUtils.equals(intent.getAction(),"broadcast_notify_update")){
                     // Refreshes only while isDestroy is false; otherwise the update is dropped.
                     if(!isDestroy) notifyListAdapter.setData(NotifyManage.getIns().getTreeNodes());
                }
            }
        };
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_layout);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(R.string.msg_notify_title);
        doneView = (TextView) findViewById(R.id.done);
        doneView.setText(R.string.msg_notify_clear);
        doneView.setVisibility(View.VISIBLE);
        doneView.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        notify_listView = (ExpandableListView) findViewById(R.id.notify_listView);
        notifyListAdapter = new NotifyListAdapter(this, NotifyManage.getIns().getTreeNodes());
        // Groups are expanded only once, right after the adapter is set, so groups added by later
        // setData calls are not expanded here.
        notify_listView.setAdapter(notifyListAdapter);
        // Expand all the Groups
        for (int i = 0; i < notifyListAdapter.getGroupCount(); i++) {
            notify_listView.expandGroup(i);
        }
        notify_listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // Returning true consumes the click, so tapping a group header never collapses it.
                return true;
            }
        });
        // 注册广播
        myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("broadcast_notify_update");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so each resume registers the receiver once and
        // each pause removes it.
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }
    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mBroadcastReceiver);
    }
    @Override
    public void onClickListener(View v) {
        if(v==doneView){
            //清空消息
            NotifyManage.getIns().deleteAll();
            // Re-reads the tree after deleteAll so the list reflects the deletion without waiting
            // for a broadcast.
            notifyListAdapter.setData(NotifyManage.getIns().getTreeNodes());
        }else if(v.getId() == R.id.back){
            finish();
        }
    }
}
