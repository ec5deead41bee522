package com.obrevio.adpter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * An adapter over a list the caller owns: one row per element, in list order.
 */
public abstract class ListBackedAdapter<T> extends BaseAdapter {
    protected final Context context;
    protected final List<T> list;

    protected ListBackedAdapter(Context context, List<T> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
