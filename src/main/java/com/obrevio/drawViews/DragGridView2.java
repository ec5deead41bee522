package com.obrevio.drawViews;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The document screen's page grid: reports each drag move to its listener, which reorders the pages.
 */
public class DragGridView2 extends DragGrid {

    public interface OnChanageListener {
        void onChange(int from, int to);
    }

    private OnChanageListener onChanageListener;

    public DragGridView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnChangeListener(OnChanageListener onChanageListener) {
        this.onChanageListener = onChanageListener;
    }

    @Override
    protected void onMove(int from, int to) {
        if (onChanageListener != null) {
            onChanageListener.onChange(from, to);
        }
    }
}
