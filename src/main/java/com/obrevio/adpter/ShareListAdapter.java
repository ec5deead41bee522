/*
 * Lays out the tiles of one export-sheet row. Each map's id indexes the label list chosen by the
 * subclass, either the cloud names or the actions. Each tile takes an equal share of the given
 * width.
 */
package com.obrevio.adpter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.obrevio.tools.Util;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A row of the export sheet: one tile per map, labelled by its "id"; greyed when "isEnable" is false.
 */
abstract class ShareListAdapter extends ListBackedAdapter<HashMap<String, Object>> {
    /** Row 2: what to do with the exported file. */
    static final String[] ACTIONS = {"Email", "Email to me", "Fax", "Open in", "Gallery", "Share", "Print"};
    private final int itemWidth;
    private final String[] labels;

    ShareListAdapter(Context context, ArrayList<HashMap<String, Object>> list, int width, int perRow, boolean cloud) {
        super(context, list);
        // For example, a width of 1000 with five tiles per row gives 200-pixel tiles. The floor of
        // 1 keeps a very narrow width from giving zero.
        this.itemWidth = Math.max(1, width / perRow);
        this.labels = cloud ? Util.CLOUD_NAMES : ACTIONS;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tile = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        tile.setLayoutParams(new AbsListView.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        tile.setGravity(Gravity.CENTER);
        HashMap<String, Object> map = list.get(position);
        // The id's text must parse to a number that lies within the chosen label list.
        tile.setText(labels[Integer.valueOf(map.get("id").toString())]);
        // Only an explicit false greys a tile. A missing isEnable counts as enabled.
        boolean enabled = !Boolean.FALSE.equals(map.get("isEnable"));
        tile.setTextColor(enabled ? Color.rgb(0x0D, 0x47, 0xA1) : Color.rgb(0x9E, 0x9E, 0x9E));
        return tile;
    }
}
