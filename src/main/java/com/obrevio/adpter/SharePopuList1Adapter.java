package com.obrevio.adpter;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Row 1 of the phone's export sheet: the cloud apps (ids 0-9).
 */
public class SharePopuList1Adapter extends ShareListAdapter {
    public SharePopuList1Adapter(Context context, ArrayList<HashMap<String, Object>> list, int width) {
        super(context, list, width, 5, true);
    }
}
