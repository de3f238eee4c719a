/*
 * List adapter over an ordered list of login records. Each row's LoginUserInfoView receives its
 * record, the current mode and this adapter as its listener. The adapter forwards delete and
 * select events to one external listener. Every change to the data or the mode calls
 * notifyDataSetChanged so the list redraws.
 */
package com.alritra.gamecenter.android.third.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alritra.gamecenter.android.third.LoginRecordEntity;
import com.alritra.gamesdk.util.ResourceUtil;

import java.util.LinkedList;
import java.util.List;

public class YDLocalUserInfoAdapter extends BaseAdapter implements LoginUserInfoView.OperateListener {

    /**
     * Duplicates are allowed, and get(position) on a LinkedList walks the list, so each bind costs
     * time in proportion to the position.
     */
    private final List<LoginRecordEntity> mData = new LinkedList<>();

    /**
     * Starts at 1 and is applied to every row on each bind. Its meaning lies in
     * LoginUserInfoView.setMode.
     */
    private int mMode = 1;

    /**
     * Stays null until setOnClickDeleteRecordListener is called, and row events are dropped until
     * then.
     */
    private LoginUserInfoView.OperateListener mListener;

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public LoginRecordEntity getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not stay the same for a record after an add or
        // remove.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled view is reused only if its tag holds a ViewHolder, and instanceof is false
        // for a null tag.
        if (null != convertView && convertView.getTag() instanceof ViewHolder) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            int layoutId = ResourceUtil.getLayoutId(parent.getContext(), "ty_sdk_yd_user_list_item");
            // attachToRoot is false so the list can add the row itself while the parent's layout
            // params still apply.
            convertView = inflater.inflate(layoutId, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        holder.loginUserInfoView.setData(mData.get(position));
        holder.loginUserInfoView.setMode(mMode);
        // The adapter is set as listener on every bind, so recycled rows always report back here.
        holder.loginUserInfoView.setOperateListener(this);
        return convertView;
    }

    static class ViewHolder {

        public LoginUserInfoView loginUserInfoView;

        public ViewHolder(View view) {
            loginUserInfoView = (LoginUserInfoView) view.findViewById(
                    ResourceUtil.getId(view.getContext(), "infoView_ty_sdk_user_list_item"));
        }
    }

    public void addData(LoginRecordEntity loginRecordEntity) {
        mData.add(loginRecordEntity);
        notifyDataSetChanged();
    }

    public void delData(LoginRecordEntity loginRecordEntity) {
        // remove(Object) drops only the first element equal to the argument. If none matches
        // nothing is removed, but the list is still notified.
        mData.remove(loginRecordEntity);
        notifyDataSetChanged();
    }

    public void resetData(List<LoginRecordEntity> newData) {
        mData.clear();
        // The elements are copied, so later changes to newData do not reach the adapter. A null
        // list throws from addAll.
        mData.addAll(newData);
        notifyDataSetChanged();
    }

    public void setMode(int mode) {
        mMode = mode;
        notifyDataSetChanged();
    }

    @Override
    public void onClickDelRecord(LoginRecordEntity loginRecord) {
        // Events that arrive with no listener set are ignored.
        if (null != mListener) {
            mListener.onClickDelRecord(loginRecord);
        }
    }

    @Override
    public void onSelectRecord(LoginRecordEntity loginRecord) {
        if (null != mListener) {
            mListener.onSelectRecord(loginRecord);
        }
    }

    public void setOnClickDeleteRecordListener(LoginUserInfoView.OperateListener listener) {
        mListener = listener;
    }
}
