package com.obrevio.adpter;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Row 1 of the pad's export dialog: the cloud apps (ids 0-9).
 */
public class SharePopuList1_padAdapter extends ShareListAdapter {
    public SharePopuList1_padAdapter(Context context, ArrayList<HashMap<String, Object>> list, int width) {
        super(context, list, width, 7, true);
    }
}
