/*
 * Binds the user list kept by the UserDataUtil singleton to list rows, each showing an avatar view
 * and a display name, with the current user's row shaded light gray. No copy of the data is kept:
 * count and rows are read from UserDataUtil on each call, so changes there show on the next
 * redraw. refreshData is the selection entry point: it makes the user at a position current and
 * triggers a redraw.
 */
package com.talrevik.sdk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrevik.R;
import com.talrevik.common.utils.UserDataUtil;
import com.talrevik.user.bean.User;

import java.util.Objects;

/**
 * 绑定账号列表的适配器，用户显示账号
 */
public class AccountListAdapter extends BaseAdapter {
    private final static String TAG = "AccountListAdapter";
    private final LayoutInflater inflater;

    private int selectedIndex = 0;// 选中的项目

    class ViewHolder {
        ImageView userHeadImg;
        TextView accountNameTxt;
    }

    public interface IOnItemSelectListener {
        void onItemClick(int pos);
    }

    public AccountListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return UserDataUtil.getInstance().getUserList().size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null on an empty list; otherwise the lookup by index is left to UserDataUtil.
        if (getCount() > 0) {
            return UserDataUtil.getInstance().getUserByIndex(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they change when the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are inflated only when no recycled view is offered, and the found child views are
        // cached in the tag so recycled rows skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            try {
                convertView = inflater.inflate(R.layout.talrevik_account_list_item, null);
                holder.userHeadImg = (ImageView) convertView.findViewById(R.id.curaccountuserhead);
                holder.accountNameTxt = (TextView) convertView.findViewById(R.id.curaccountname);
                convertView.setTag(holder);
            } catch (Exception e) {
                Log.e(TAG, e.getLocalizedMessage());
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The user is looked up again by position on every bind rather than taken from getItem.
        User user = UserDataUtil.getInstance().getUserByIndex(position);
        if (user != null) {
            try {
                holder.accountNameTxt.setText(user.getShowName());
            } catch (Exception e) {
                Log.e(TAG, e.getLocalizedMessage());
            }
            // Both branches set the background because recycled rows keep their old color; without
            // the WHITE branch, a gray row could be reused for another user. getUserId must not be
            // null here.
            if (user.getUserId().equals(UserDataUtil.getInstance().getCurUid())) {
                Objects.requireNonNull(convertView).setBackgroundColor(Color.LTGRAY);
            } else {
                convertView.setBackgroundColor(Color.WHITE);
            }
        }
        return convertView;
    }

    /**
     * For example, position 2 makes the user at index 2 current, and notifyDataSetChanged redraws
     * so the gray moves to that row. If no user exists at the position, selectedIndex still
     * changes, but the current user and the display stay as they were.
     */
    public void refreshData(int position) {
        Log.i(TAG, "刷新数据：" + position);
        selectedIndex = position;
        User user = UserDataUtil.getInstance().getUserByIndex(position);
        Log.i(TAG, "选中用户：" + (user != null ? user.getUserId() : null));
        if (user != null) {
            UserDataUtil.getInstance().setCurUser(user);
            notifyDataSetChanged();
        }
    }
}
