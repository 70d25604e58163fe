package com.drarivik.kbatterydoctor;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.kbatterydoctor.model.AppInfoItem;
import com.drarivik.kbatterydoctor.ui.DontPressWithParentCheckBox;
import com.drarivik.kbatterydoctor_jp.R;

import java.util.ArrayList;

/**
 * Adapter for the app list in CleanWhiteListActivity.
 */
final class CleanWhiteListAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {

    /**
     * Row checkboxes read from and write straight into activity.whiteAppList, so the white list
     * changes as soon as a box is toggled.
     */
    final CleanWhiteListActivity activity;
    /**
     * This holds the caller's list itself, not a copy, and each element is cast to AppInfoItem on
     * access.
     */
    private ArrayList items = null;

    public CleanWhiteListAdapter(CleanWhiteListActivity activity, ArrayList arrayList) {
        this.activity = activity;
        items = arrayList;
    }

    private AppInfoItem getAppInfo(int position) {

        return ((AppInfoItem) (items.get(position)));
    }

    /**
     * How many items are in the data set represented by this Adapter.
     * 
     * @return Count of items.
     */
    @Override
    public final int getCount() {
        return items.size();
    }

    /**
     * Get the data item associated with the specified position in the data set.
     * 
     * @param position Position of the item whose data we want within the
     *            adapter's data set.
     * @return The data at the specified position.
     */
    @Override
    public final Object getItem(int position) {
        return getAppInfo(position);
    }

    /**
     * Get the row id associated with the specified position in the list.
     * 
     * @param position The position of the item within the adapter's data set
     *            whose row id we want.
     * @return The id of the item at the specified position.
     */
    @Override
    public final long getItemId(int position) {
        // Row ids are plain positions, so an id stops matching its app if the list is reordered.
        return position;
    }

    /**
     * Get a View that displays the data at the specified position in the data
     * set.
     * 
     * @param position The position of the item within the adapter's data set of
     *            the item whose view we want.
     * @param parent The parent that this view will eventually be attached to
     * @return A View corresponding to the data at the specified position.
     */
    @Override
    public final View getView(int position, View row, ViewGroup parent) {
        View ret = row;
        AppViewHolder holder;

        // Only a fresh row is inflated and has its child views looked up. A recycled row reuses
        // the holder kept in its tag.
        if (ret == null) {
            LayoutInflater li = activity.getLayoutInflater();
            ret = li.inflate(R.layout.activity_memmory_clean_white_list_item, null, false);
            holder = new AppViewHolder(activity);
            holder.icon = (ImageView) ret.findViewById(R.id.icon);
            holder.title = (TextView) ret.findViewById(R.id.title);
            holder.checkBox = (DontPressWithParentCheckBox) ret.findViewById(R.id.check_view);
            ret.setTag(holder);
        } else {
            holder = (AppViewHolder) ret.getTag();
        }
        AppInfoItem item = getAppInfo(position);
        holder.icon.setImageDrawable(item.getIcon());
        holder.title.setText(item.getLabel());
        // The checkbox carries the holder so that onCheckedChanged can find the package of the row
        // it sits in.
        holder.checkBox.setTag(holder);
        holder.checkBox.setOnCheckedChangeListener(this);
        // This must come before setChecked below, because setChecked fires onCheckedChanged, which
        // reads packageName from the holder. A recycled row would otherwise edit the previous
        // app's entry.
        holder.packageName = item.getPackageName();
        if (activity.whiteAppList.contains(holder.packageName)) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

        return ret;
    }

    /**
     * when checked change callback
     * 
     * @param compoundButton 当前点击的checkbox
     * @param isChecked 是否被选中
     */
    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked){
        final AppViewHolder holder = (AppViewHolder) compoundButton.getTag();
        if (isChecked) {
            // The contains check keeps each package in the white list at most once.
            if (!activity.whiteAppList.contains(holder.packageName)) {
                activity.whiteAppList.add(holder.packageName);
            }
        } else {
            activity.whiteAppList.remove(holder.packageName);
        }
    }
}
