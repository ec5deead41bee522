package com.obrevio.drawViews;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The reorder screen's page grid: a drag moves the page in its DragGridAdapter.
 */
public class DragGridView extends DragGrid {

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMove(int from, int to) {
        ((DragGridAdapter) getAdapter()).update(from, to);
    }
}
