/*
 * Manages which scenes appear as home-screen shortcuts. Scenes from SceneManage are split by
 * isShowOnHome into a selected list and an addable list, each bound to its own adapter. The add
 * and delete callbacks schedule a debounced PlaceBean push, set the scene's flag, store it through
 * SceneManage.add(scene, false) and rebuild both lists. The title-bar button toggles an edit mode
 * that is forwarded to the selected-list adapter. Adapter creation in initView has to come before
 * getScenes, whose refresh uses both adapters.
 */
package com.aldevia.mesh.bluetooth.ui.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldevia.mesh.bluetooth.R;
import com.aldevia.mesh.bluetooth.adapter.ManageAddShortcutAdapter;
import com.aldevia.mesh.bluetooth.adapter.ManageSelectedShortcutAdapter;
import com.aldevia.mesh.bluetooth.bean.PlaceBean;
import com.aldevia.mesh.bluetooth.bean.Scene;
import com.aldevia.mesh.bluetooth.manage.SceneManage;
import com.aldevia.mesh.bluetooth.ui.BaseFragment;
import com.aldevia.mesh.bluetooth.utils.XlinkUtils;

import java.util.ArrayList;

public class SceneShortFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Edit mode forwarded to the selected-list adapter on each refresh; toggled only from the
     * title bar.
     */
    private boolean isEditAble = false;

    private ListView mSelectedListView, mUnselectedListView;
    private TextView mTitleBarRightView;

    /**
     * Scenes not on home. This instance is shared with the add adapter and refilled in place by
     * getScenes.
     */
    private ArrayList<Scene> listScene = new ArrayList<>();
    /**
     * Scenes on home, shared in the same way with the selected-list adapter.
     */
    private ArrayList<Scene> selectedShortCut = new ArrayList<>();
    private ManageSelectedShortcutAdapter mSelectedAdapter;
    private ManageAddShortcutAdapter mAddSelectedAdapter;
    private View emptyView;
    private View contentView;

    private TextView manage_shortcut_empty_text;
    private ImageView manage_shortcut_empty_img;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the container's layout params do not apply to the root
        // and the view is not attached here.
        View rootView = inflater.inflate(R.layout.shortcut_manage_layout, null);
        return rootView;
    }

    @Override
    protected void initView(View view) {
        mTitleBarRightView = (TextView) view.findViewById(R.id.title_bar_right);
        mTitleBarRightView.setOnClickListener(this);
        view.findViewById(R.id.title_back).setOnClickListener(this);

        mSelectedListView = (ListView) view.findViewById(R.id.manage_shortcut_select_listview);
        TextView titleText = (TextView)view.findViewById(R.id.title_text);
        titleText.setText(R.string.add_scene);

        mSelectedListView = (ListView) view.findViewById(R.id.manage_shortcut_select_listview);
        mUnselectedListView = (ListView) view.findViewById(R.id.manage_shortcut_unselect_listview1);
        emptyView = view.findViewById(R.id.manage_shortcut_empty);
        contentView = view.findViewById(R.id.manage_shortcut_scrollview);

        manage_shortcut_empty_img = (ImageView) view.findViewById(R.id.manage_shortcut_empty_img);
        manage_shortcut_empty_text = (TextView) view.findViewById(R.id.manage_shortcut_empty_text);

        // The adapters wrap the still-empty field lists; getScenes fills them below.
        mSelectedAdapter = new ManageSelectedShortcutAdapter(getActivity(), selectedShortCut, isEditAble);
        mSelectedAdapter.setDeleteShortcutListener(deleteShortcutListener);
        mSelectedListView.setAdapter(mSelectedAdapter);


        mAddSelectedAdapter = new ManageAddShortcutAdapter(getActivity(), listScene);
        mAddSelectedAdapter.setAddShortcutListener(addListener);
        mUnselectedListView.setAdapter(mAddSelectedAdapter);

        // Has to follow adapter creation, since getScenes calls updateDataSet, which uses both
        // adapters.
        getScenes();
    }

    @Override
    protected void initData() {
    }

    /**
     * Called by the selected-list adapter when a scene is taken off home.
     */
    private ManageSelectedShortcutAdapter.DeleteShortcutListener deleteShortcutListener = new ManageSelectedShortcutAdapter.DeleteShortcutListener() {
        @Override
        public void onDeleted(Object object) {
            if (object instanceof Scene) {
                // The push is scheduled before the scene changes. This order is harmless, because
                // the message runs on this thread only after the callback returns.
                handler.removeMessages(UPDATE_MSG);
                handler.sendEmptyMessageDelayed(UPDATE_MSG, 1000);
                Scene scene = ((Scene) object);
                scene.setIsShowOnHome(false);
                // Unlike the room screen, the scene is not removed first; it is stored again
                // through add with false, and the lists are then rebuilt from SceneManage.
                SceneManage.getInstance().add(scene, false);
                getScenes();
            }
        }
    };


    /**
     * Called by the add adapter when a scene is put on home; it mirrors the delete path with the
     * flag set to true.
     */
    private ManageAddShortcutAdapter.AddShortcutListener addListener = new ManageAddShortcutAdapter.AddShortcutListener() {

        @Override
        public void addShortcut(Object object) {
            if (object instanceof Scene) {
                // Cancelling then re-posting debounces the push: toggling three scenes within one
                // second produces one pushPlace, 1000 ms after the last toggle.
                handler.removeMessages(UPDATE_MSG);
                handler.sendEmptyMessageDelayed(UPDATE_MSG, 1000);
                Scene scene = ((Scene) object);
                scene.setIsShowOnHome(true);
                SceneManage.getInstance().add(scene, false);
                getScenes();
                // There is a shortcut to edit again.
                mTitleBarRightView.setVisibility(View.VISIBLE);
            }
        }
    };
    /**
     * Uses the looper of the creating thread; it ignores every message except UPDATE_MSG.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case UPDATE_MSG:
                    PlaceBean.Instance().pushPlace();
                    break;
                default:
                    break;
            }

        }

    };
    /**
     * Declared after the handler, but as a compile-time constant it is inlined there and is valid
     * as a case label.
     */
    private final int UPDATE_MSG = 100;

    @Override
    public void onClick(View view) {
        int vId = view.getId();
        switch (vId) {
            case R.id.title_back:
                getActivity().finish();
                break;
            case R.id.title_bar_right:
                // When nothing is selected the button hides itself rather than entering edit mode;
                // adding a scene makes it visible again.
                if (selectedShortCut.size() < 1) {
                    mTitleBarRightView.setVisibility(View.GONE);
                    break;
                }
                // updateDataSet hands the toggled value to the selected-list adapter.
                isEditAble = !isEditAble;
                if (isEditAble) {
                    mTitleBarRightView.setText(R.string.my_homepage_ok);
                } else {
                    mTitleBarRightView.setText(R.string.my_homepage_edit);
                }
                updateDataSet();
                break;
            default:
                break;
        }
    }

    /**
     * Partitions the scenes in SceneManage order by isShowOnHome, so each scene goes into exactly
     * one list. Both lists are cleared first so repeated calls do not accumulate entries. Example:
     * scenes X (shown) and Y (hidden) give selected [X] and addable [Y].
     */
    private void getScenes() {
        selectedShortCut.clear();
        listScene.clear();

        for (int i = 0; i < SceneManage.getInstance().size(); i++) {
            if (SceneManage.getInstance().get(i).isShowOnHome()) {
                selectedShortCut.add(SceneManage.getInstance().get(i));
            } else {
                listScene.add(SceneManage.getInstance().get(i));
            }
        }
        updateDataSet();
    }

    private void updateDataSet() {
        mSelectedAdapter.setData(selectedShortCut, isEditAble);
        mAddSelectedAdapter.setData(listScene);
        // Called only after both adapters have their refreshed data.
        XlinkUtils.setListViewHeightBasedOnChildren(mSelectedListView);
        XlinkUtils.setListViewHeightBasedOnChildren(mUnselectedListView);
        // The empty state is used only when SceneManage holds no scenes at all; a single scene in
        // either list keeps the content visible.
        if (selectedShortCut.size() < 1 && listScene.size() < 1) {
            emptyView.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
            manage_shortcut_empty_img.setImageResource(R.mipmap.scene_no_shortcut);
            manage_shortcut_empty_text.setText(R.string.no_scene_info);
        } else {
            emptyView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
        }
    }
}
