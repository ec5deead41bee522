package com.obrevio.drawViews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;

/**
 * The drag mechanism of the page grids: a long press on a page lifts it, the finger carries a
 * picture of it, and each time it passes over another page the grid reports the move from the
 * dragged position to that one. The item long-click listener still fires on the long press.
 */
public abstract class DragGrid extends GridView {
    private final Paint paint = new Paint();
    private final Runnable startDrag = this::startDrag;
    private final int touchSlop;
    private boolean enableonLong = true;
    private int downX, downY, lastX, lastY;
    private int dragPosition = INVALID_POSITION;
    private Bitmap dragImage;
    private int offsetX, offsetY;

    public DragGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        paint.setAlpha(180);
    }

    /** Whether a long press starts a drag. */
    public void setEnableonLong(boolean enableonLong) {
        this.enableonLong = enableonLong;
    }

    /** The page at position has been lifted. */
    protected void onDragStart(int position) {
    }

    /** The lifted page moved from one position to another. */
    protected abstract void onMove(int from, int to);

    /** The lifted page has been let go. */
    protected void onDrop() {
    }

    private void startDrag() {
        int position = pointToPosition(downX, downY);
        if (!enableonLong || !isEnabled() || position == INVALID_POSITION) {
            return;
        }
        View item = getChildAt(position - getFirstVisiblePosition());
        dragImage = Bitmap.createBitmap(Math.max(1, item.getWidth()), Math.max(1, item.getHeight()), Bitmap.Config.ARGB_8888);
        item.draw(new Canvas(dragImage));
        offsetX = downX - item.getLeft();
        offsetY = downY - item.getTop();
        dragPosition = position;
        onDragStart(position);
        invalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int x = (int) ev.getX(), y = (int) ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                removeCallbacks(startDrag);
                postDelayed(startDrag, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragPosition == INVALID_POSITION && Math.hypot(x - downX, y - downY) > touchSlop) {
                    removeCallbacks(startDrag);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(startDrag);
                break;
            default:
                break;
        }
        if (dragPosition != INVALID_POSITION) {
            return onDragEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean onDragEvent(MotionEvent ev) {
        lastX = (int) ev.getX();
        lastY = (int) ev.getY();
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            int position = pointToPosition(lastX, lastY);
            if (position != INVALID_POSITION && position != dragPosition) {
                int from = dragPosition;
                dragPosition = position;
                onMove(from, position);
            }
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            dragPosition = INVALID_POSITION;
            dragImage = null;
            onDrop();
        }
        invalidate();
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (dragImage != null) {
            canvas.drawBitmap(dragImage, lastX - offsetX, lastY - offsetY, paint);
        }
    }
}
