/*
 * Edits the time and weekdays of the scene held by the hosting AddSceneActivity. The anytime
 * checkbox hides or shows the timing layout, the day list toggles bits in a weekday byte, and two
 * cyclic wheels pick the hour and minute. onResume loads the scene into these widgets once per
 * created view, and doneClick writes the widgets back to the scene before returning to the
 * add-scene fragment.
 */
package com.aldevia.mesh.bluetooth.ui.scene;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.aldevia.mesh.bluetooth.R;
import com.aldevia.mesh.bluetooth.adapter.NumericWheelAdapter;
import com.aldevia.mesh.bluetooth.adapter.SelectDayAdapter;
import com.aldevia.mesh.bluetooth.ui.BaseFragment;
import com.aldevia.mesh.bluetooth.utils.XlinkUtils;
import com.aldevia.mesh.bluetooth.view.WheelView;

import java.util.Calendar;

public class SelectSceneTimeFragment extends BaseFragment {
    /**
     * Cached across onCreateView calls, so the widgets and listeners set up in initView stay
     * attached to the same view tree.
     */
    private View view;
    private CheckBox scene_anytime_switch;
    private ListView custom_listView;
    private SelectDayAdapter adapter;

    private WheelView mWheelViewHour;
    private WheelView mWheelViewMinute;
    /**
     * 设定的时间
     */
    private int hour;
    private int minute;
    /**
     * 是否任意时间执行（不定时）
     */
    private boolean workAnytime;
    /**
     * 工作日
     */
    private byte workday;

    private View set_timing_layout;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated only once. On later calls it is detached from its previous parent,
        // because a view that still has a parent cannot be added to a new container.
        if(view == null) {
            view = inflater.inflate(R.layout.fragment_scene_time, null);
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        // Cleared on every view creation so the next onResume reloads the scene's values into the
        // widgets.
        isSetData = false;
        return view;
    }

    @Override
    protected void initView(View view) {
        scene_anytime_switch = (CheckBox) findViewById(R.id.scene_anytime_switch);
        set_timing_layout = findViewById(R.id.set_timing_layout);
        scene_anytime_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                workAnytime = isChecked;
                if (workAnytime) {
                    set_timing_layout.setVisibility(View.GONE);
                } else {
                    // Copies the wheel positions here because the scroll listener only records a
                    // value after a scroll by the user finishes, not after setCurrentItem.
                    hour = mWheelViewHour.getCurrentItem();
                    minute = mWheelViewMinute.getCurrentItem();
                    set_timing_layout.setVisibility(View.VISIBLE);
                }
            }
        });

        custom_listView = (ListView) findViewById(R.id.custom_listView);
        adapter = new SelectDayAdapter(getActivity(), workday);
        custom_listView.setAdapter(adapter);
        custom_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 is the all-days row: when all seven low bits (0x7f) are set it clears
                // them, and otherwise it sets all seven. Other rows flip the flag at index
                // position % 7, so rows 1–6 map to indexes 1–6 and row 7 maps to index 0. For
                // example, 0x03 with row 2 tapped gives 0x07.
                byte day = adapter.getSelected();
                if (position == 0) {
                    if(day == 0x7f) {
                        day = 0;
                    } else {
                        day = 0x7f;
                    }
                } else {
                    day = XlinkUtils.setByteBit(position % 7, day, !XlinkUtils.readFlagsBit(day, position % 7));
                }
                adapter.setWeekData(day);
            }
        });
        XlinkUtils.setListViewHeightBasedOnChildren(custom_listView);

        mWheelViewHour = (WheelView)findViewById(R.id.time_wheel_hour);
        mWheelViewHour.setCyclic(true);
        mWheelViewHour.setVisibleItems(7);
        // The range starts at 0, so each item index equals the value shown, and getCurrentItem can
        // be stored directly as the hour or minute.
        mWheelViewHour.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
        mWheelViewHour.addScrollingListener(onWheelScrollListener);
        mWheelViewMinute = (WheelView)findViewById(R.id.time_wheel_minute);
        mWheelViewMinute.setCyclic(true);
        mWheelViewMinute.setVisibleItems(7);
        mWheelViewMinute.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
        mWheelViewMinute.addScrollingListener(onWheelScrollListener);
    }

    /**
     * Shared by both wheels and told apart by identity. Only the end of a scroll updates the
     * fields.
     */
    private WheelView.OnWheelScrollListener onWheelScrollListener = new WheelView.OnWheelScrollListener() {

        @Override
        public void onScrollingStarted(WheelView wheel) {
        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            if (wheel == mWheelViewHour) {
                hour = wheel.getCurrentItem();
            } else if (wheel == mWheelViewMinute) {
                minute = wheel.getCurrentItem();
            }
        }
    };

    boolean isSetData = false;

    @Override
    public void onResume() {
        super.onResume();
        if (!isSetData) {
            isSetData = true;
            // A timer scene means not anytime. setChecked may fire the listener above, which
            // either hides the timing layout or copies the wheels' positions from before they are
            // moved to the scene's time.
            workAnytime = !getAct().scene.isTimerScene();

            scene_anytime_switch.setChecked(workAnytime);
            mWheelViewHour.setCurrentItem(getAct().scene.getHour());
            mWheelViewMinute.setCurrentItem(getAct().scene.getMinute());

            Calendar calendar = Calendar.getInstance();
            // A scene time of 0:00 is treated as unset. The wheels move to the current time, and
            // today's bit is added to the scene's days.
            if (getAct().scene.getHour() == 0 && getAct().scene.getMinute() == 0) {
                mWheelViewHour.setCurrentItem(calendar.get(Calendar.HOUR_OF_DAY));
                mWheelViewMinute.setCurrentItem(calendar.get(Calendar.MINUTE));
                int day = calendar.get(Calendar.DAY_OF_WEEK);
                // DAY_OF_WEEK is 1 for Sunday to 7 for Saturday, so (day + 6) % 7 gives Sunday 0
                // and Saturday 6, matching the list bits. The new bit is added to the scene's
                // stored days.
                getAct().scene.setWorkDay(XlinkUtils.setByteBit((day + 6) % 7, getAct().scene.getWorkDay(), true));
            }

            adapter.setWeekData(getAct().scene.getWorkDay());
        }
    }

    @Override
    protected void initData() {


    }

    @Override
    public boolean back() {
        getAct().openAddSceneFg();
        return super.back();
    }

    @Override
    public void doneClick(View v) {
        // Reads the wheels directly rather than trusting the fields, which miss positions set
        // through setCurrentItem.
        hour = mWheelViewHour.getCurrentItem();
        minute = mWheelViewMinute.getCurrentItem();
        getAct().scene.setIsTimerScene(!workAnytime);
        getAct().scene.setHour(hour);
        getAct().scene.setMinute(minute);
        getAct().scene.setWorkDay(adapter.getWorkDay());
        getAct().openAddSceneFg();
        super.doneClick(v);
    }

    private AddSceneActivity getAct() {
        // Works only while the fragment is hosted by AddSceneActivity; any other host makes the
        // cast throw ClassCastException.
        return (AddSceneActivity)getActivity();
    }
}
