/*
 * Binds a list of Photo_info entries to folder cells in a grid. getCount reports the list size.
 * getView inflates or reuses a cell and caches its child views in a ListItemView tag. It then
 * sizes the cell from the display width and shows the entry's display name and selection marks.
 * Both the isse flag and each entry's check state are read in getView, so visible cells change
 * only when getView runs again, for example after notifyDataSetChanged.
 */
package com.obrevio.adpter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrevio.entity.Photo_info;
import com.obrevio.tinyscan.R;
import com.obrevio.tinyscanfree.MyApplication;

import java.util.List;

public class Folder_GridAdapter extends BaseAdapter {
    Context context;
    MyApplication mapp;
    /**
     * The caller's list is kept by reference, so additions or removals show on the next getCount
     * or getView.
     */
    List<Photo_info> mlist2;
    LayoutInflater inflater;

    /**
     * When true, unchecked entries show the unselect mark; when false, unchecked entries show
     * neither mark.
     */
    public boolean isse = false;

    public Folder_GridAdapter(Context context, List<Photo_info> mlist) {
        super();
        this.context = context;
        this.mlist2 = mlist;
        this.inflater = LayoutInflater.from(context);
        mapp = MyApplication.getApplication(context);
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

        // The position itself serves as the id, so ids shift when the list changes.
        return arg0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {

        // A null entry is allowed here; minfo stays null and the cell is drawn as unchecked.
        Photo_info minfo = null;
        if (mlist2.get(position) != null) {
            minfo = mlist2.get(position);
        }

        ListItemView listItemView = null;
        // A cell is inflated only when no recycled view is offered. The holder set as its tag
        // saves repeating the findViewById lookups on reuse.
        if (convertView == null) {
            listItemView = new ListItemView();

            convertView = inflater
                    .inflate(R.layout.main_folder_gridview_list_item, null);

            listItemView.folder_item_imageview = (ImageView) convertView
                    .findViewById(R.id.folder_item_imageview);
            listItemView.griditem_image1 = (ImageView) convertView
                    .findViewById(R.id.griditem_image1);

            listItemView.folder_item_select = (ImageView) convertView
                    .findViewById(R.id.folder_item_select);

            listItemView.folder_item_unselect = (ImageView) convertView
                    .findViewById(R.id.folder_item_unselect);
            listItemView.folder_item_name = (TextView) convertView
                    .findViewById(R.id.folder_item_name);

            listItemView.folder_item_relativelayout = (RelativeLayout) convertView
                    .findViewById(R.id.folder_item_relativelayout);

            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();

        }

        // The width splits the display width into columns: 3 on a pad in portrait, 5 in landscape,
        // otherwise 2. For example, with width 1080 and density 3, dip2px(24) is 72, so the width
        // is (1080 - 72) / 2 = 504 and the height is dip2px(48) = 144.
        LinearLayout.LayoutParams params = null;
        if (mapp.isPad()) {
            if (context.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) {
                params = new LinearLayout.LayoutParams(
                        (mapp.getDisplaywidth() - dip2px(80)) / 3,
                        dip2px(56));
            } else if (context.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
                params = new LinearLayout.LayoutParams(
                        (mapp.getDisplaywidth() - dip2px(120)) / 5,
                        dip2px(56));
            }
        } else {
            params = new LinearLayout.LayoutParams(
                    (mapp.getDisplaywidth() - dip2px(24)) / 2, dip2px(48));
        }
        listItemView.folder_item_relativelayout
                .setLayoutParams(params);

        // Every branch sets all three marks, because a recycled cell may still show the marks of
        // its previous entry.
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
            listItemView.folder_item_name.setText(minfo.getShowname());

        }


        return convertView;
    }

    /**
     * Scales by screen density and rounds half up: 24 dp at density 2.0 gives 48.5, which casts to
     * 48.
     */
    private int dip2px(float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Divides by density with the same rounding: 144 px at density 3 gives 48.5, so 48.
     */
    private int px2dip(float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Holds the child views of one inflated cell and travels with it as the view's tag.
     */
    public final class ListItemView { // 自定义控件集合
        public ImageView folder_item_imageview;
        public ImageView griditem_image1;
        public ImageView folder_item_select;
        public ImageView folder_item_unselect;
        public TextView folder_item_name;

        public RelativeLayout folder_item_relativelayout;

    }
}
