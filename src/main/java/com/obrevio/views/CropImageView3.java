/*
 * Lets the user adjust a four-corner crop shape over a bitmap that is drawn unscaled at the view's
 * origin, so view coordinates and bitmap pixels are the same. The constructor copies the starting
 * corners into given, and initPoint or initPoint2 copy either the full-bitmap corners or that
 * starting set into corners. onTouchEvent picks the nearest corner within the touch radius on
 * press and moves it while dragging, and getPoint reads the result out. After clear the view draws
 * nothing and takes no touches.
 */
package com.obrevio.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a bitmap at its own size with the four corners of the crop (top-left, top-right,
 * bottom-right, bottom-left), each of which can be dragged within the bitmap.
 */
@SuppressLint("ViewConstructor")
public class CropImageView3 extends View {
    private Bitmap bitmap;
    /**
     * Copies of the constructor's corners, in the order top-left, top-right, bottom-right,
     * bottom-left, kept so initPoint2 can restore them after dragging has changed corners.
     */
    private final Point[] given;
    private final Point[] corners = new Point[4];
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Grab radius in pixels, 32dp, which also sets the handle dot radius to a third of it; at
     * density 2 that is 64px, with dots of about 21px.
     */
    private final float touchRadius;
    /**
     * Index 0-3 of the corner being dragged, or -1 when none is.
     */
    private int dragging = -1;

    public CropImageView3(Context context, Bitmap bitmap, Point tl, Point tr, Point br, Point bl) {
        super(context);
        this.bitmap = bitmap;
        // Copies are taken so that later changes to the caller's points don't move the crop, and
        // dragging doesn't change the caller's points.
        given = new Point[]{new Point(tl), new Point(tr), new Point(br), new Point(bl)};
        float density = context.getResources().getDisplayMetrics().density;
        touchRadius = 32 * density;
        linePaint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * density);
        handlePaint.setColor(Color.rgb(0xFF, 0xB3, 0x00));
        initPoint2();
    }

    /** The corners of the whole bitmap. */
    public void initPoint() {
        // Largest valid pixel indices: a 100x50 bitmap gives corners (0,0), (99,0), (99,49) and
        // (0,49), matching the clamp in onTouchEvent.
        int w = bitmap.getWidth() - 1, h = bitmap.getHeight() - 1;
        set(new Point(0, 0), new Point(w, 0), new Point(w, h), new Point(0, h));
    }

    /** Back to the corners the view was made with. */
    public void initPoint2() {
        set(given[0], given[1], given[2], given[3]);
    }

    private void set(Point... points) {
        for (int i = 0; i < 4; i++) {
            // Each corner is a fresh copy because onTouchEvent changes corners in place with set,
            // and that must not alter given.
            corners[i] = new Point(points[i]);
        }
        invalidate();
    }

    /** The corners as x,y pairs: top-left, top-right, bottom-right, bottom-left. */
    public int[] getPoint() {
        int[] data = new int[8];
        for (int i = 0; i < 4; i++) {
            data[2 * i] = corners[i].x;
            data[2 * i + 1] = corners[i].y;
        }
        return data;
    }

    /** Lets go of the bitmap. */
    public void clear() {
        bitmap = null;
        dragging = -1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (bitmap == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // The view is sized to the bitmap in pixels regardless of the parent's limits, so
            // touch coordinates map one to one onto bitmap pixels.
            setMeasuredDimension(bitmap.getWidth(), bitmap.getHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, 0, 0, null);
        Path path = new Path();
        path.moveTo(corners[0].x, corners[0].y);
        // i runs up to 4 so the last segment goes from bottom-left back to corner 0, closing the
        // outline.
        for (int i = 1; i <= 4; i++) {
            path.lineTo(corners[i % 4].x, corners[i % 4].y);
        }
        canvas.drawPath(path, linePaint);
        for (Point p : corners) {
            canvas.drawCircle(p.x, p.y, touchRadius / 3, handlePaint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        // The new position is clamped into the bitmap: on a 100-wide bitmap, a touch at x=-5 gives
        // 0 and x=120 gives 99.
        int x = Math.max(0, Math.min(bitmap.getWidth() - 1, Math.round(event.getX())));
        int y = Math.max(0, Math.min(bitmap.getHeight() - 1, Math.round(event.getY())));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = -1;
                // Starting at the radius means only corners within reach can be picked. The
                // distance uses the unclamped touch point, and because the test is <=, a later
                // corner at an equal distance wins.
                double nearest = touchRadius;
                for (int i = 0; i < 4; i++) {
                    double d = Math.hypot(corners[i].x - event.getX(), corners[i].y - event.getY());
                    if (d <= nearest) {
                        nearest = d;
                        dragging = i;
                    }
                }
                // Returning false when no corner is near declines the gesture, so its later move
                // events are not delivered to this view.
                return dragging >= 0;
            case MotionEvent.ACTION_MOVE:
                if (dragging >= 0) {
                    corners[dragging].set(x, y);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = -1;
                return true;
            default:
                return true;
        }
    }
}
