/*
 * Builds one row per page-size map: a picture, the size name filling the remaining width, and a
 * check mark with a light blue background on the selected size. Every call builds a fresh row and
 * never reuses convertView.
 */
package com.obrevio.adpter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The page sizes to choose from: the size's picture ("image"), its name ("size"), and the chosen
 * one ("selected") marked.
 */
public class PageSizeAdapter extends ListBackedAdapter<HashMap<String, Object>> {

    public PageSizeAdapter(Context context, ArrayList<HashMap<String, Object>> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        HashMap<String, Object> map = list.get(position);
        ImageView image = new ImageView(context);
        // The image value must be an Integer drawable resource id, or the cast fails.
        image.setImageResource((Integer) map.get("image"));
        // With pad at 8dp, the picture is 40dp wide and 48dp tall.
        row.addView(image, new LinearLayout.LayoutParams(pad * 5, pad * 6));
        TextView name = new TextView(context);
        name.setText(String.valueOf(map.get("size")));
        name.setPadding(pad * 2, 0, 0, 0);
        row.addView(name, new LinearLayout.LayoutParams(0, -2, 1));
        // Only a stored Boolean TRUE marks the row. A missing or other value leaves it unmarked
        // and transparent.
        boolean selected = Boolean.TRUE.equals(map.get("selected"));
        TextView mark = new TextView(context);
        mark.setText(selected ? "\u2713" : "");
        mark.setTextColor(Color.rgb(0x1E, 0x88, 0xE5));
        row.addView(mark);
        row.setBackgroundColor(selected ? Color.rgb(0xE3, 0xF2, 0xFD) : Color.TRANSPARENT);
        return row;
    }
}
