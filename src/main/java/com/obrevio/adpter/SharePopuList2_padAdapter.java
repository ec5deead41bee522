package com.obrevio.adpter;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Row 2 of the pad's export dialog: the actions (ids 0-6).
 */
public class SharePopuList2_padAdapter extends ShareListAdapter {
    public SharePopuList2_padAdapter(Context context, ArrayList<HashMap<String, Object>> list, int width) {
        super(context, list, width, 7, false);
    }
}
