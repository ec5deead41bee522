/*
 * Binds a list of Photo_info entries to folder rows inflated from main_folder_listview_item.
 * getView reuses rows through a ListItemView tag, shows each entry's display name, and sets the
 * selection marks from the entry's check state and the isse flag. Unlike the grid version, it sets
 * no layout params, so rows keep the size their layout defines.
 */
package com.obrevio.adpter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrevio.entity.Photo_info;
import com.obrevio.tinyscan.R;
import com.obrevio.tinyscanfree.MyApplication;

import java.util.List;

public class Folder_ListAdapter extends BaseAdapter {
    Context context;
    /**
     * The caller's list is kept by reference, so its current size and contents are read on each
     * getCount and getView.
     */
    List<Photo_info> mlist2;
    MyApplication mapp;
    LayoutInflater inflater;

    /**
     * When true, unchecked rows show the unselect mark; when false, unchecked rows show no mark.
     */
    public boolean isse = false;

    public Folder_ListAdapter(Context context, List<Photo_info> mlist) {
        super();
        this.context = context;
        this.mlist2 = mlist;
        mapp = MyApplication.getApplication(context);
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mlist2.size();
    }

    @Override
    public Object getItem(int arg0) {

        return null;
    }

    @Override
    public long getItemId(int arg0) {

        // Positions double as ids, so an id is not stable across list changes.
        return arg0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {

        Photo_info minfo = null;

        // Null entries are tolerated and drawn as unchecked rows.
        if (mlist2.get(position) != null) {
            minfo = mlist2.get(position);
        }

        ListItemView listItemView = null;
        // Inflate and cache child views only for a new row; recycled rows reuse the holder stored
        // in their tag.
        if (convertView == null) {
            listItemView = new ListItemView();
            convertView = inflater
                    .inflate(R.layout.main_folder_listview_item, null);
            listItemView.folder_item_imageview = (ImageView) convertView
                    .findViewById(R.id.folder_item_imageview);
            listItemView.griditem_image1 = (ImageView) convertView
                    .findViewById(R.id.griditem_image1);
            listItemView.folder_item_name = (TextView) convertView
                    .findViewById(R.id.folder_item_name);
            listItemView.folder_item_select = (ImageView) convertView
                    .findViewById(R.id.folder_item_select);
            listItemView.folder_item_unselect = (ImageView) convertView
                    .findViewById(R.id.folder_item_unselect);

            listItemView.folder_item_relativelayout = (RelativeLayout) convertView
                    .findViewById(R.id.folder_item_relativelayout);

            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();

        }

        // All three marks are set in both branches, so a reused row never keeps marks from the
        // entry it showed before.
        if (minfo != null && minfo.isCheck()) {
            listItemView.folder_item_select.setVisibility(View.VISIBLE);
            listItemView.griditem_image1.setVisibility(View.VISIBLE);
            listItemView.folder_item_unselect.setVisibility(View.INVISIBLE);
        } else {
            listItemView.folder_item_select.setVisibility(View.INVISIBLE);
            listItemView.griditem_image1.setVisibility(View.INVISIBLE);
            listItemView.folder_item_unselect.setVisibility(View.INVISIBLE);
            if (isse) {
                listItemView.folder_item_unselect.setVisibility(View.VISIBLE);
            }
        }
        if (minfo != null) {

            minfo.getImage_num();
            minfo.getName();

            // The row label comes from getShowname.
            listItemView.folder_item_name.setText(minfo.getShowname());

        }

        return convertView;
    }

    /**
     * One instance per inflated row, attached as its tag so getView can skip the view lookups on
     * reuse.
     */
    public final class ListItemView { // 自定义控件集合
        public ImageView folder_item_imageview;
        public ImageView griditem_image1;
        public TextView folder_item_name;

        public ImageView folder_item_select;
        public ImageView folder_item_unselect;
        public RelativeLayout folder_item_relativelayout;

    }
}
