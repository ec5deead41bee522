package com.obrevio.drawViews;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The batch screen's page grid: a drag moves the page in its MoreDragGridAdapter, which keeps the
 * dragged slot empty until the page is let go.
 */
public class MoreDragGridView extends DragGrid {

    public MoreDragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** While set (the pages are still being processed), pages can't be dragged. */
    public void setIsMovementProhibition(boolean prohibition) {
        setEnableonLong(!prohibition);
    }

    private MoreDragGridAdapter adapter() {
        return (MoreDragGridAdapter) getAdapter();
    }

    @Override
    protected void onDragStart(int position) {
        adapter().showDropItem(false);
    }

    @Override
    protected void onMove(int from, int to) {
        adapter().update(from, to);
    }

    @Override
    protected void onDrop() {
        adapter().showDropItem(true);
        adapter().notifyDataSetChanged();
        adapter().updateList();
    }
}
