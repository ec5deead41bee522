/*
 * Shows every item of a ListAdapter as a child in one horizontal row, scrolled by shifting all
 * children left by scrollX. Whenever the child count differs from the adapter count, onLayout
 * builds one child per adapter item, then places the children edge to edge at full height. The
 * gesture detector turns drags into scrollBy, which clamps scrollX and requests a layout, and
 * turns taps and long presses into item events. Adapter changes reach reset through the observer,
 * which drops all children so the next layout rebuilds them. Children are not recycled, so a
 * child's index equals its adapter position.
 */
package com.obrevio.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A row of adapter items laid out left to right, scrolled sideways by the finger. A tap reports
 * the item to the item click listener, a long press to the item long-click listener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    /**
     * Pixels scrolled past the left edge, kept between 0 and the content width minus the view
     * width.
     */
    private int scrollX;
    private final GestureDetector gestures;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            reset();
        }

        @Override
        public void onInvalidated() {
            reset();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true makes dispatchTouchEvent report the down event as handled, so the
                // rest of the gesture keeps arriving here.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // dx is the distance since the last scroll event and is positive when the finger
                // moves left; scrollX grows, so the content follows the finger.
                scrollBy((int) dx);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int position = positionAt(e);
                if (position != INVALID_POSITION) {
                    // The child index serves as the adapter position because onLayout keeps
                    // exactly one child per item, in order.
                    performItemClick(getChildAt(position), position, adapter.getItemId(position));
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                int position = positionAt(e);
                if (position != INVALID_POSITION && getOnItemLongClickListener() != null) {
                    getOnItemLongClickListener().onItemLongClick(HorizontalListView.this, getChildAt(position),
                            position, adapter.getItemId(position));
                }
            }
        });
    }

    /**
     * Children already carry the scroll offset from onLayout, so their bounds can be compared with
     * the touch point directly.
     */
    private int positionAt(MotionEvent e) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (e.getX() >= child.getLeft() && e.getX() < child.getRight()
                    && e.getY() >= child.getTop() && e.getY() < child.getBottom()) {
                return i;
            }
        }
        return INVALID_POSITION;
    }

    private void reset() {
        // Dropping the children makes the next onLayout recreate them from the adapter.
        removeAllViewsInLayout();
        requestLayout();
        invalidate();
    }

    private void scrollBy(int dx) {
        // Children are laid out starting at -scrollX, so the last child's right edge plus scrollX
        // is the full content width.
        int content = getChildCount() == 0 ? 0 : getChildAt(getChildCount() - 1).getRight() + scrollX;
        // Example: with content 1000, view width 400, scrollX 550 and dx 100, the result is
        // min(650, 600) = 600. Content narrower than the view keeps scrollX at 0.
        scrollX = Math.max(0, Math.min(scrollX + dx, Math.max(0, content - getWidth())));
        requestLayout();
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        // A new adapter starts at the left edge.
        scrollX = 0;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        reset();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (adapter == null) {
            return;
        }
        // Children are rebuilt only when the counts differ; otherwise the existing children are
        // reused unless reset has already cleared them.
        if (getChildCount() != adapter.getCount()) {
            removeAllViewsInLayout();
            for (int i = 0; i < adapter.getCount(); i++) {
                View child = adapter.getView(i, null, this);
                LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    // Items that have no params are measured at their natural width and stretched
                    // to the row's height.
                    params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                }
                addViewInLayout(child, -1, params, true);
            }
        }
        int left = -scrollX;
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams params = child.getLayoutParams();
            // A fixed width is used as given; wrap or match width is measured unbounded, so the
            // child chooses its own width.
            int ws = params.width >= 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(ws, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            child.layout(left, 0, left + child.getMeasuredWidth(), height);
            left += child.getMeasuredWidth();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children see the event first, and the detector sees every event regardless, so scrolling
        // works even over children that consume touches.
        boolean handled = super.dispatchTouchEvent(ev);
        return gestures.onTouchEvent(ev) || handled;
    }
}
