package com.obrevio.adpter;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Row 2 of the phone's export sheet: the actions (ids 0-6).
 */
public class SharePopuList2Adapter extends ShareListAdapter {
    public SharePopuList2Adapter(Context context, ArrayList<HashMap<String, Object>> list, int width) {
        super(context, list, width, 5, false);
    }
}
