/*
 * Hosts the mesh device management screens in one activity: the device list, single-device
 * control, adding a device, room selection, renaming, remote settings, binding and three
 * remote-controller pages behind a tab bar. Each open method creates its fragment on first use and
 * reuses it afterwards, sets the title, the right image button, the right text button and the tab
 * bar, then swaps the fragment in with replaceViewFragment. The public selectedDevice field is the
 * device these pages show. A local broadcast receiver refreshes the shown fragment on
 * "ACTION_NOTIFICATION", and header clicks and the back key are forwarded to currentViewFr.
 */
package com.aldevia.mesh.bluetooth.ui.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldevia.mesh.bluetooth.Constant;
import com.aldevia.mesh.bluetooth.MyApplication;
import com.aldevia.mesh.bluetooth.R;
import com.aldevia.mesh.bluetooth.bean.Device;
import com.aldevia.mesh.bluetooth.bean.HomeEntity;
import com.aldevia.mesh.bluetooth.manage.DeviceMange;
import com.aldevia.mesh.bluetooth.ui.BaseFragment;
import com.aldevia.mesh.bluetooth.ui.BaseFragmentActivity;
import com.aldevia.mesh.bluetooth.ui.MainActivity;
import com.aldevia.mesh.bluetooth.ui.adddevice.AddDeviceSucceedFragment;
import com.aldevia.mesh.bluetooth.ui.update.UpdateBulbsActivity;
import com.aldevia.mesh.bluetooth.utils.SharedPreferencesUtil;
import com.aldevia.mesh.bluetooth.view.CustomDialog;

import java.util.ArrayList;

/**
 * Acts as its own click listener, so one onClick handles the back, setting and done buttons, the
 * tab bar and its three tab views.
 */
public class DeviceCtrlActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Device the control pages show; onCreate and the receiver replace it with the instance
     * DeviceMange holds, and it is public so other classes can read or set it.
     */
    public Device                selectedDevice;
    private TextView             titleView;
    private DeviceListFragment   listFragment;
    private DeviceCtrlFragment   deviceCtrlFragment;
    private AddDeviceFragment    scanDeviceFragment;
    private SelectRoomFragment   selectRoomFragment;
    private SettingDeviceFragment renameFragment;
    private AddDeviceSucceedFragment addDeviceSucceedFragment;
    private UpgradeFragment      upgradeFragment;
    private RemoteCtrlFragment   remoteCtrlFragment;
    private RemoteSettingFragment  remoteSettingFragment;
    private BindRemoteFragment     bindRemoteFragment;
    private RemoteCtrlFirstFragment remoteCtrlFirstFg;
    private RemoteCtrlSecFragment remoteCtrlSecFg;
    private RemoteCtrlThirdFragment remoteCtrlThirdFg;
    private View        controller_tabbar;
    
    private CustomDialog alertDialog;
    /**
     * True when the intent extra "EXTRA_DATA" is true; it makes onCreate open the control page
     * directly, and makes the deleted-device dialog finish the activity instead of returning to
     * the list.
     */
    public boolean isFromOther;
    private ImageView rightBtn;
    /**
     * Tab view currently marked selected; onClick unselects it before switching and selects
     * whichever view it names afterwards.
     */
    private View currentView;
    private TextView rightTextBtn;

    /**
     * These three tabs open the first, second and third remote-controller fragments respectively.
     */
    private View   group_first;
    private View   group_sec;
    private View   group_dauble;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_layout);
        // Hidden at start; only the remote-controller open methods make the tab bar visible.
        controller_tabbar = findViewById(R.id.controller_tabbar);
        controller_tabbar.setVisibility(View.GONE);
        controller_tabbar.setOnClickListener(this);
        
        
        group_first = findViewById(R.id.group_first);
        group_sec = findViewById(R.id.group_sec);
        group_dauble = findViewById(R.id.group_dauble);
        group_first.setOnClickListener(this);
        group_sec.setOnClickListener(this);
        group_dauble.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.title);
        findViewById(R.id.back).setOnClickListener(this);
        rightBtn = (ImageView) findViewById(R.id.setting);
        rightBtn.setOnClickListener(this);
        // The text button reads "save" and is shown only by openSelectRoom and openBindRemoteFg;
        // the other pages hide it.
        rightTextBtn = (TextView) findViewById(R.id.done);
        rightTextBtn.setText(R.string.save);
        rightTextBtn.setTextColor(getResources().getColor(R.color.blue_1));
        rightTextBtn.setOnClickListener(this);
        isFromOther = getIntent().getBooleanExtra("EXTRA_DATA", false);
       
        // The deserialized device from "EXTRA_POJO" is swapped for the matching DeviceMange
        // instance found by equals, so the page uses the managed object; if none matches, the
        // deserialized copy is kept.
        if(isFromOther){//----------------从别的地方进入控制界面
        	ArrayList<Device> deviceList = DeviceMange.getInstance().getAllDevices();
        	selectedDevice = (Device) getIntent().getSerializableExtra("EXTRA_POJO");
        	
        	for (Device de : deviceList) {
				if (de.equals(selectedDevice)) {
					selectedDevice = de;
					break;
				}
			}
        	
        	// openCtrlDeviceFg reads the device type at once, so "EXTRA_POJO" must be present when
        	// "EXTRA_DATA" is true.
        	openCtrlDeviceFg();
        }else{
        	openDeviceListFg();
        }
    
    }

    /**
     * Shows the device list with an "add" icon on the right button. The button is made visible
     * first; with a current home it stays visible only when the home owner matches the stored
     * login name ignoring case, for example "ABC" against "abc". With no current home it stays
     * visible whether or not a name is stored.
     */
    public BaseFragment openDeviceListFg() {
        if (listFragment == null) {
            listFragment = new DeviceListFragment();
        }
        titleView.setText(R.string.device_manage_title);
        rightBtn.setVisibility(View.VISIBLE);
        rightTextBtn.setVisibility(View.GONE);
        controller_tabbar.setVisibility(View.GONE);
        HomeEntity homeEntity = MyApplication.getApp().getCurrentHome();
        
    	if (homeEntity != null) {
    		if (homeEntity.getOwner().equalsIgnoreCase(SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME))) {
    			rightBtn.setVisibility(View.VISIBLE);
    		} else
            {
    			rightBtn.setVisibility(View.GONE);
            }
    	}else {
    		if (TextUtils.isEmpty(SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME))) {
    			rightBtn.setVisibility(View.VISIBLE);
    		}
    	}
        rightBtn.setImageResource(R.mipmap.add);
        replaceViewFragment(listFragment, listFragment.getClass().getName());
        return listFragment;
    }

    /**
     * Remote controllers go to the first remote tab instead of the plain control page. The old tab
     * is unselected first, because openRemoteCtrlFirstFg selects group_first without clearing the
     * previous tab.
     */
    public BaseFragment openCtrlDeviceFg() {
    	
    	// device types 241 and 242 are remote controllers
    	if(selectedDevice.getDeviceType() == 241 || 
    			selectedDevice.getDeviceType() == 242)
    	{
    		if(currentView != null) {
    			currentView.setSelected(false);
    		}
    		return openRemoteCtrlFirstFg();
    	}else{
    		if (deviceCtrlFragment == null) {
              deviceCtrlFragment = new DeviceCtrlFragment();
    		}
        titleView.setText(selectedDevice.getName());
        rightBtn.setVisibility(View.VISIBLE);
        rightTextBtn.setVisibility(View.GONE);
        controller_tabbar.setVisibility(View.GONE);
        HomeEntity homeEntity = MyApplication.getApp().getCurrentHome();
        
    	if (homeEntity != null) {
    		if (homeEntity.getOwner().equalsIgnoreCase(SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME))) {
    			rightBtn.setVisibility(View.VISIBLE);
    		} else
            {
    			rightBtn.setVisibility(View.GONE);
            }
    	}else {
    		if (TextUtils.isEmpty(SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME))) {
    			rightBtn.setVisibility(View.VISIBLE);
    		}
    	}
        // The same right button now shows a setting icon; onClick sends its press to the current
        // fragment's doneClick.
        rightBtn.setImageResource(R.mipmap.setting);
        replaceViewFragment(deviceCtrlFragment, deviceCtrlFragment.getClass().getName());
        return deviceCtrlFragment;
    	}
    }

    /**
     * The add-device page hides both right buttons and the tab bar.
     */
    public void openScanDeviceFg() {
        if (scanDeviceFragment == null) {
            scanDeviceFragment = new AddDeviceFragment();
        }
        titleView.setText(R.string.add_device);
        rightBtn.setVisibility(View.GONE);
        rightTextBtn.setVisibility(View.GONE);
        controller_tabbar.setVisibility(View.GONE);
        replaceViewFragment(scanDeviceFragment, scanDeviceFragment.getClass().getName());
    }

    /**
     * Only the fragment changes here; the title and buttons keep whatever the previous page set.
     */
    public void openAddSuccFg() {
        if (addDeviceSucceedFragment == null) {
        	addDeviceSucceedFragment = new AddDeviceSucceedFragment();
        }
        replaceViewFragment(addDeviceSucceedFragment, addDeviceSucceedFragment.getClass().getName());
    }

    /**
     * Starts UpdateBulbsActivity with the device's mesh address instead of swapping a fragment, so
     * selectedDevice must be non-null.
     */
    public void openUpgradeFg() {
        startActivity(new Intent(this, UpdateBulbsActivity.class).putExtra(UpdateBulbsActivity.MeshAddress, selectedDevice.getMeshAddress()));
    }

    /**
     * Room selection shows the "save" text button instead of the image button.
     */
    public void openSelectRoom() {
        if (selectRoomFragment == null) {
            selectRoomFragment = new SelectRoomFragment();
        }
        titleView.setText(selectedDevice.getName());
        rightTextBtn.setVisibility(View.VISIBLE);
        rightBtn.setVisibility(View.GONE);
        controller_tabbar.setVisibility(View.GONE);
        replaceViewFragment(selectRoomFragment, selectRoomFragment.getClass().getName());
    }

    /**
     * Renaming hides both right buttons, leaving back as the only header action.
     */
    public void openRenameFg() {
        if (renameFragment == null) {
            renameFragment = new SettingDeviceFragment();
        }
        titleView.setText(selectedDevice.getName());
        rightTextBtn.setVisibility(View.GONE);
        rightBtn.setVisibility(View.GONE);
        controller_tabbar.setVisibility(View.GONE);
        replaceViewFragment(renameFragment, renameFragment.getClass().getName());
    }

    /**
     * Same header as rename, with the device name as the title.
     */
    public void openRemoteSettingFg() {
        if (remoteSettingFragment == null) {
            remoteSettingFragment = new RemoteSettingFragment();
        }
        titleView.setText(selectedDevice.getName());
        rightTextBtn.setVisibility(View.GONE);
        rightBtn.setVisibility(View.GONE);
        controller_tabbar.setVisibility(View.GONE);
        replaceViewFragment(remoteSettingFragment, remoteSettingFragment.getClass().getName());
    }

    /**
     * Shows the tab bar and the setting icon, subject to the same owner check as the list page,
     * but leaves currentView as it is.
     */
    public RemoteCtrlFragment openRemoteCtrlFg() {
        if (remoteCtrlFragment == null) {
            remoteCtrlFragment = new RemoteCtrlFragment();
        }
        titleView.setText(selectedDevice.getName());
        rightTextBtn.setVisibility(View.GONE);
        rightBtn.setVisibility(View.VISIBLE);
        controller_tabbar.setVisibility(View.VISIBLE);
        rightBtn.setImageResource(R.mipmap.setting);
        HomeEntity homeEntity = MyApplication.getApp().getCurrentHome();
        
    	if (homeEntity != null) {
    		if (homeEntity.getOwner().equalsIgnoreCase(SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME))) {
    			rightBtn.setVisibility(View.VISIBLE);
    		} else
            {
    			rightBtn.setVisibility(View.GONE);
            }
    	}else {
    		if (TextUtils.isEmpty(SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME))) {
    			rightBtn.setVisibility(View.VISIBLE);
    		}
    	}
        replaceViewFragment(remoteCtrlFragment, remoteCtrlFragment.getClass().getName());
        return remoteCtrlFragment;
    }
    
    /**
     * First remote tab. The owner check decides whether the setting button stays visible, then
     * group_first becomes currentView and is marked selected. Callers unselect the previous tab
     * first, as onClick and openCtrlDeviceFg do.
     */
    public RemoteCtrlFirstFragment openRemoteCtrlFirstFg() {
        if (remoteCtrlFirstFg == null) {
            remoteCtrlFirstFg = new RemoteCtrlFirstFragment();
        }
        titleView.setText(selectedDevice.getName());
        rightTextBtn.setVisibility(View.GONE);
        rightBtn.setVisibility(View.VISIBLE);
        controller_tabbar.setVisibility(View.VISIBLE);
        rightBtn.setImageResource(R.mipmap.setting);
        HomeEntity homeEntity = MyApplication.getApp().getCurrentHome();
        
    	if (homeEntity != null) {
    		if (homeEntity.getOwner().equalsIgnoreCase(SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME))) {
    			rightBtn.setVisibility(View.VISIBLE);
    		} else
            {
    			rightBtn.setVisibility(View.GONE);
            }
    	}else {
    		if (TextUtils.isEmpty(SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME))) {
    			rightBtn.setVisibility(View.VISIBLE);
    		}
    	}
    	
       // Recording the tab here lets onClick unselect it on the next click.
       currentView = group_first;
    	currentView.setSelected(true);
        replaceViewFragment(remoteCtrlFirstFg, remoteCtrlFirstFg.getClass().getName());
        return remoteCtrlFirstFg;
    }
    
    /**
     * Second remote tab; same header logic as the first, selecting group_sec.
     */
    public RemoteCtrlSecFragment openRemoteCtrlSecFg() {
        if (remoteCtrlSecFg == null) {
            remoteCtrlSecFg = new RemoteCtrlSecFragment();
        }
        titleView.setText(selectedDevice.getName());
        rightTextBtn.setVisibility(View.GONE);
        rightBtn.setVisibility(View.VISIBLE);
        controller_tabbar.setVisibility(View.VISIBLE);
        rightBtn.setImageResource(R.mipmap.setting);
        HomeEntity homeEntity = MyApplication.getApp().getCurrentHome();
        
    	if (homeEntity != null) {
    		if (homeEntity.getOwner().equalsIgnoreCase(SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME))) {
    			rightBtn.setVisibility(View.VISIBLE);
    		} else
            {
    			rightBtn.setVisibility(View.GONE);
            }
    	}else {
    		if (TextUtils.isEmpty(SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME))) {
    			rightBtn.setVisibility(View.VISIBLE);
    		}
    	}
    	currentView = group_sec;
    	currentView.setSelected(true);
        replaceViewFragment(remoteCtrlSecFg, remoteCtrlSecFg.getClass().getName());
        return remoteCtrlSecFg;
    }
    
    /**
     * Third remote tab; same header logic, selecting group_dauble.
     */
    public RemoteCtrlThirdFragment openRemoteCtrlThirdFg() {
        if (remoteCtrlThirdFg == null) {
            remoteCtrlThirdFg = new RemoteCtrlThirdFragment();
        }
        titleView.setText(selectedDevice.getName());
        rightTextBtn.setVisibility(View.GONE);
        rightBtn.setVisibility(View.VISIBLE);
        controller_tabbar.setVisibility(View.VISIBLE);
        rightBtn.setImageResource(R.mipmap.setting);
        HomeEntity homeEntity = MyApplication.getApp().getCurrentHome();
    	if (homeEntity != null) {
    		if (homeEntity.getOwner().equalsIgnoreCase(SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME))) {
    			rightBtn.setVisibility(View.VISIBLE);
    		} else
            {
    			rightBtn.setVisibility(View.GONE);
            }
    	}else {
    		if (TextUtils.isEmpty(SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME))) {
    			rightBtn.setVisibility(View.VISIBLE);
    		}
    	}
    	currentView = group_dauble;
    	currentView.setSelected(true);
        replaceViewFragment(remoteCtrlThirdFg, remoteCtrlThirdFg.getClass().getName());
        return remoteCtrlThirdFg;
    }

    /**
     * updateDeviceView runs on every open, before the fragment is swapped in, including right
     * after it is created.
     */
    public void openBindRemoteFg() {
        if (bindRemoteFragment == null) {
        	bindRemoteFragment = new BindRemoteFragment();
        }
        bindRemoteFragment.updateDeviceView();
        titleView.setText(R.string.bind_2_key);
        rightBtn.setVisibility(View.GONE);
        rightTextBtn.setVisibility(View.VISIBLE);
        controller_tabbar.setVisibility(View.GONE);
        replaceViewFragment(bindRemoteFragment, bindRemoteFragment.getClass().getName());
    }

    /**
     * Created with the activity, so the same receiver instance is registered in onStart and
     * unregistered in onDestroy.
     */
    private IntentFilter intentFilter = new IntentFilter("ACTION_NOTIFICATION");
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.e("test", "收到消息推送 = " + action);
            // Other actions are ignored, and so are broadcasts that arrive before any fragment is
            // shown.
            if (!action.equals("ACTION_NOTIFICATION") || currentViewFr == null) {
                return;
            }
            // The lost-connection bar follows the mesh login, which changes with these broadcasts.
            setLostConnectLayoutVisible(!DeviceMange.getInstance().isLogin);
            {
            	
                // The list and add pages refresh directly, since they do not depend on
                // selectedDevice.
                if (currentViewFr instanceof DeviceListFragment || currentViewFr instanceof AddDeviceFragment) {
                    ((BaseFragment) currentViewFr).deviceUpdateView();
                } else {
                	if (selectedDevice == null) {
                		return;
                	}
                	// Looked up again by mesh address, so a renamed device updates the title; a
                	// null result means the device has been removed.
                	selectedDevice = DeviceMange.getInstance().getDeviceByMesh(selectedDevice.getMeshAddress());
                	if (selectedDevice != null) {
                	titleView.setText(selectedDevice.getName());
                }
                	if (selectedDevice!=null) {
                		((BaseFragment) currentViewFr).deviceUpdateView();
                	}else {//---------在控制界面删除了改设备给个提示框
                		// The title was not updated in the null case, so the message still names
                		// the deleted device by its old name.
                		alertDialog = CustomDialog.createErrorDialog(DeviceCtrlActivity.this, getString(R.string.tips),
                				getString(R.string.had_deleted,titleView.getText().toString()), getString(R.string.definite_text), new View.OnClickListener() {
                		
                		@Override
                		public void onClick(View v) {
                			alertDialog.dismiss();
                			if (isFromOther) {//-----------------------------如果是从别的地方进来的就直接结束此界面
                				finish();
                			}else {
                				openDeviceListFg();
                			}
                		}
                		}, getString(R.string.definite_text), null);
                		// The dialog cannot be cancelled, so the user must press the button, which
                		// either finishes the activity or returns to the list.
                		alertDialog.setCancelable(false);
                		alertDialog.show();
                	}
                }
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // MainActivity.autoConnect is called on every start, before the receiver is registered.
        MainActivity.autoConnect();
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("ruolan","onResume selectedDevice = " + selectedDevice+"  currentViewFr = "+currentViewFr);
        // If the selected device is no longer known to DeviceMange, for example removed while
        // another activity was on top, any page other than the list falls back to the list.
        // Otherwise only the title is refreshed from the device.
        if(selectedDevice != null){
        if (DeviceMange.getInstance().getDeviceByMesh(selectedDevice.getMeshAddress()) == null && !(currentViewFr instanceof DeviceListFragment)) {
            openDeviceListFg();
        } else {
            titleView.setText(selectedDevice.getName());
        }
        }
        else if(selectedDevice == null && !(currentViewFr instanceof DeviceListFragment))
        	openDeviceListFg();
        // This shows the lost-connection layout when DeviceMange reports it is not logged in; the
        // receiver hides it again once the mesh is logged in.
        if (!DeviceMange.getInstance().isLogin) {
            setLostConnectLayoutVisible(true);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * The back key is always consumed here and passed to the shown fragment's back(), so the
     * activity's default back handling never runs for it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ((BaseFragment) currentViewFr).back();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onClick(View v) {
    	// Unselects the current tab before any click; after the switch, currentView is selected
    	// again. For tab clicks the open method has already set the new tab. For back, done or
    	// setting the old tab is selected again, so on the second tab a setting press leaves
    	// group_sec selected.
    	if (currentView!=null) {
    		currentView.setSelected(false);
		}
    	
        switch (v.getId()) {
        case R.id.group_first:
        	openRemoteCtrlFirstFg();
        	break;
        case R.id.group_dauble:
        	openRemoteCtrlThirdFg();
		break;
        	
        case R.id.group_sec:
        	openRemoteCtrlSecFg();
		break;
            case R.id.back:
                ((BaseFragment) currentViewFr).back();
                break;
            // Done and setting share one handler; the fragment receives the clicked view and can
            // tell them apart by its id.
            case R.id.done:
            case R.id.setting:
                ((BaseFragment) currentViewFr).doneClick(v);
                break;
            default:
                break;
        }
        if (currentView!=null) {
    		currentView.setSelected(true);
		}
    }

    /**
     * Opens RemoteSettingActivity only for device types 241 and 242, passing the mesh address
     * under "device-mesh" and true under "type"; for any other type it does nothing.
     */
    public void openRemoteSettingAct() {
        if (selectedDevice.getDeviceType() == 241
                || selectedDevice.getDeviceType() == 242) {
            Intent it = new Intent(this, RemoteSettingActivity.class);
            it.putExtra("device-mesh", selectedDevice.getMeshAddress());
            it.putExtra("type", true);
            startActivity(it);
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver that onStart registers.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }
}
