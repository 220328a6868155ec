/*
 * Feeds a ListView with scenes from SceneManage, one row per scene showing its icon and name, plus
 * in add mode at most one trailing plus row. getCount decides whether that plus row exists from
 * the current home's owner and the stored login name, and getView treats the position equal to
 * scenes.size() as the plus row. Row clicks, image clicks and image long clicks all forward the
 * position held in the image tag to the listener given to setClickListener. The adapter's own
 * ClickListener methods do nothing.
 */
package com.aldevia.mesh.bluetooth.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldevia.mesh.bluetooth.Constant;
import com.aldevia.mesh.bluetooth.MyApplication;
import com.aldevia.mesh.bluetooth.R;
import com.aldevia.mesh.bluetooth.bean.HomeEntity;
import com.aldevia.mesh.bluetooth.bean.Icon;
import com.aldevia.mesh.bluetooth.bean.Scene;
import com.aldevia.mesh.bluetooth.listener.ClickListener;
import com.aldevia.mesh.bluetooth.manage.IconManage;
import com.aldevia.mesh.bluetooth.manage.SceneManage;
import com.aldevia.mesh.bluetooth.utils.SharedPreferencesUtil;

/**
 * 场景listview适配器
 */
public class SceneListAdapter extends BaseAdapter implements ClickListener {
    /**
     * 场景对象
     */
    private SceneManage scenes;
    private Context context;
    /**
     * 判断是add还是显示场景
     */
    private boolean isAdd;
    /**
     * Receives row clicks and image clicks and long clicks; while it is null, clicks are ignored
     * and long clicks report not handled.
     */
    private ClickListener listener;

    public SceneListAdapter(Context context, SceneManage scenes, boolean isAdd) {
        this.context = context;
        this.scenes = scenes;
        this.isAdd = isAdd;
    }

    /**
     * Replaces the scene source and redraws; with null, add mode shows at most the plus row and
     * display mode shows nothing.
     */
    public void setScenes(SceneManage scenes) {
        this.scenes = scenes;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Example: in add mode, with the current home owned by the logged-in user (owner matched
        // ignoring case) and 3 scenes, the count is 1 + 3 = 4 and the fourth row is the plus row;
        // for a home owned by someone else it is just 3.
        int count = 0;
        if (isAdd) {
            // 共享家庭默认不能设置场景
            HomeEntity homeEntity = MyApplication.getApp().getCurrentHome();
            if (homeEntity != null) {
                if (!homeEntity.getOwner().equalsIgnoreCase(SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME))) {
                    count = 0;
                } else
                    count = 1;
            } else {
                // With no current home, the plus row appears only when no login name is stored.
                if (TextUtils.isEmpty(SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME)))
                    count = 1;
                else
                    count = 0;
            }
            if (scenes != null) {
                count += scenes.size();
            }

        } else {
            if (scenes != null) {
                count = scenes.size();
            }
        }
        return count;
    }

    @Override
    public Object getItem(int i) {
        // Rows carry no item object; a position is turned into a scene only inside getView.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder vh = null;
        if (view == null) {
            vh = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_device_list, null);
            vh.image = view.findViewById(R.id.item_device_image);
            vh.text_name = view.findViewById(R.id.item_device_name);
            // The listeners are attached once at inflation, but the position they report comes
            // from the image tag refreshed on every bind, so a reused row reports its current
            // position.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The row's tag is the ViewHolder; the position is on its image.
                    if (listener != null && view.getTag() != null) {
                        listener.onClicked(view, (Integer) ((ViewHolder) view.getTag()).image.getTag());
                    }
                }
            });
            vh.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null && view.getTag() != null) {
                        listener.onClicked(view, (Integer) view.getTag());
                    }
                }
            });

            vh.image.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (listener != null && view.getTag() != null) {
                        // The listener's answer decides whether the long click is consumed;
                        // without a listener the event is left unconsumed.
                        return listener.onLongClicked(view, (Integer) view.getTag());
                    }
                    return false;
                }
            });
            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }

        // Set before any branching because all three listeners read the position from this tag.
        vh.image.setTag(i);
        if (scenes != null && scenes.size() > 0) {
            // The plus row sits just past the last scene; e.g. with 3 scenes, position 3 gets an
            // empty name and the add image.
            if (i == scenes.size()) {
                vh.text_name.setText("");
                // 加号
                vh.image.setImageResource(R.mipmap.room_add);
            } else {
                Scene scene = scenes.get(i);
                // 场景图标绘制
                Icon icon = IconManage.getInstance().getIconByName(scene.getIcon().getName(), scene);
                // An enabled scene uses the icon's on image, a disabled one its off image.
                vh.image.setImageResource(scene.isEnable() ? icon.getStatusOn() : icon.getStatusOff());
                vh.text_name.setText(scene.getName());
            }
        } else {
            // With no scenes the only row getCount can allow is the add-mode plus row, so it is
            // drawn as the plus image.
            vh.text_name.setText("");
            vh.image.setImageResource(R.mipmap.room_add);
        }
        return view;
    }

    public final class ViewHolder {
        /**
         * 图片
         */
        public ImageView image;
        /**
         * 文字
         */
        public TextView text_name;

    }

    /**
     * Empty on purpose here: events reach the listener set through setClickListener, not these
     * methods.
     */
    @Override
    public void onClicked(View item, int id) {
    }

    @Override
    public boolean onLongClicked(View item, int id) {
        return false;
    }

    public void setClickListener(ClickListener l) {
        listener = l;
    }
}
