/*
 * Shows each candidate document for a page copy or move as a single padded line of text with its
 * shown name, one row per list element.
 */
package com.obrevio.adpter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrevio.entity.Photo_info;

import java.util.ArrayList;

/**
 * The documents to move or copy pages to, one name a row.
 */
public class CopySinglePageAdapter extends ListBackedAdapter<Photo_info> {

    public CopySinglePageAdapter(Context context, ArrayList<Photo_info> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused only when it is already a plain TextView. The padding is 16dp,
        // turned into pixels by the screen density.
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        row.setTextSize(16);
        row.setText(list.get(position).getShowname());
        return row;
    }
}
