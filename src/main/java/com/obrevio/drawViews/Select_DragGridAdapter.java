/*
 * Gives each page a numbered cell sized from the grid's column width. The mark only changes on
 * getView, so after changing isse the caller must notify the adapter.
 */
package com.obrevio.drawViews;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.obrevio.adpter.ListBackedAdapter;
import com.obrevio.entity.Photo_item;
import com.obrevio.tinyscan.R;

import java.util.ArrayList;

/**
 * The pages of the document screen; in selection mode each page shows whether it is selected.
 */
public class Select_DragGridAdapter extends ListBackedAdapter<Photo_item> {
    /** Selection mode. */
    public boolean isse = false;

    public Select_DragGridAdapter(Context context, ArrayList<Photo_item> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int width = parent instanceof android.widget.GridView ? ((android.widget.GridView) parent).getColumnWidth() : 0;
        // A column width of 300 gives cells 405 pixels tall. Outside a GridView, or before a
        // positive column width is known, cells are 400 pixels tall.
        PageThumbs cell = PageThumbs.of(context, convertView, width > 0 ? (int) (width * 1.35) : 400);
        Photo_item item = list.get(position);
        cell.number.setText(String.valueOf(position + 1));
        // The select prefix keeps these thumbnails apart in the cache from those stored under the
        // bare path.
        cell.show(context, item.getPath(), "select" + item.getPath());
        cell.mark.setVisibility(isse ? View.VISIBLE : View.GONE);
        cell.mark.setImageResource(item.isSelected() ? R.drawable.sign_color3_sel : R.drawable.white);
        return cell.cell;
    }
}
