/*
 * Holds one signature bitmap placed by its centre point, a uniform scale and a turn in degrees,
 * drawn into a box of bitmap size times scale centred on that point and rotated around it. Touches
 * are first turned back into the unturned frame, so hit tests for the box and both corner controls
 * work on an axis-aligned rectangle. A press on the close control only posts a message. A press on
 * the bottom-right control starts zoom mode, where the finger's distance and angle from the
 * centre, relative to where it started, set the scale and turn. A press inside the box starts drag
 * mode, which moves the centre. Subclasses supply the slot number used in the messages.
 */
package com.obrevio.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A signature placed on the page, in one of three slots. It is drawn at its centre point, scaled
 * and turned; while editable it shows a frame, a close control at the top-left corner and a
 * scale-and-turn handle at the bottom-right one. Close sends what=1000+slot to the handler, a
 * touch on the signature sends what=1004 with the slot; touches elsewhere are not taken.
 */
public abstract class SingleTouchView extends View {
    /**
     * Slot number given by the subclass; it is added to 1000 for the close message and sent as the
     * object of message 1004.
     */
    private final int slot;
    private Bitmap bitmap;
    private Bitmap cover;
    private Handler handler;
    private final PointF mCenterPoint = new PointF();
    private float mScale = 1f;
    private float mDegree = 0f;
    private boolean editable = true;
    /**
     * Set by any zoom move and never cleared here, so it shows that the size or turn has been
     * changed.
     */
    private boolean isZoom = false;
    /**
     * Radius of the corner controls in pixels: 12dp, or 18dp on a pad once setImageBitamp runs.
     * Hits are accepted up to 1.5 times this radius.
     */
    private float controlRadius;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint controlPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private static final int NONE = 0, DRAG = 1, ZOOM = 2;
    private int mode = NONE;
    private final PointF last = new PointF();
    /**
     * Captured when a zoom starts, so each move is computed from the start rather than stacked on
     * the previous move.
     */
    private float startScale, startDegree, startDistance, startAngle;

    protected SingleTouchView(Context context, AttributeSet attrs, int slot) {
        super(context, attrs);
        this.slot = slot;
        controlRadius = 12 * context.getResources().getDisplayMetrics().density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2);
        framePaint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        controlPaint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
    }

    public void setCenterPoint(PointF center) {
        mCenterPoint.set(center);
        invalidate();
    }

    /** Sets the signature (a recoloured one keeps the place, size and turn) and where events go. */
    public void setImageBitamp(Bitmap bitmap, Handler handler, boolean isPad) {
        this.bitmap = bitmap;
        this.handler = handler;
        controlRadius = (isPad ? 18 : 12) * getResources().getDisplayMetrics().density;
        invalidate();
    }

    /** The backing drawn under the signature while it is being edited. */
    public void setImageBitamp_fugai(Bitmap cover, boolean isPad) {
        this.cover = cover;
        invalidate();
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        invalidate();
    }

    public boolean isEditable() {
        return editable;
    }

    public Bitmap getImageBitmap() {
        return bitmap;
    }

    /** The on-screen width of the signature, scale included, turn left out. */
    public int getViewWidth() {
        // For example, a 200x80 bitmap at scale 1.5 is 300 wide.
        return bitmap == null ? 0 : Math.round(bitmap.getWidth() * mScale);
    }

    public int getViewHeight() {
        return bitmap == null ? 0 : Math.round(bitmap.getHeight() * mScale);
    }

    public float getLeft_distance() {
        // Left edge of the unturned box: with centre x 400 and width 300 it is 250.
        return mCenterPoint.x - getViewWidth() / 2f;
    }

    public float gettop_distance() {
        return mCenterPoint.y - getViewHeight() / 2f;
    }

    public PointF getmCenterPoint() {
        return mCenterPoint;
    }

    public boolean getIsZoom() {
        return isZoom;
    }

    public float getmScale() {
        return mScale;
    }

    public float getmDegree() {
        return mDegree;
    }

    private RectF box() {
        float w = getViewWidth() / 2f, h = getViewHeight() / 2f;
        return new RectF(mCenterPoint.x - w, mCenterPoint.y - h, mCenterPoint.x + w, mCenterPoint.y + h);
    }

    /** The touch point turned back into the signature's unturned frame. */
    private PointF unturned(float x, float y) {
        // Rotates by minus the signature's turn around the centre, undoing the rotation used in
        // onDraw so the point can be tested against box().
        double a = Math.toRadians(-mDegree);
        float dx = x - mCenterPoint.x, dy = y - mCenterPoint.y;
        return new PointF((float) (mCenterPoint.x + dx * Math.cos(a) - dy * Math.sin(a)),
                (float) (mCenterPoint.y + dx * Math.sin(a) + dy * Math.cos(a)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        RectF box = box();
        canvas.save();
        // Everything drawn after this is turned with the signature, so the controls sit at the
        // turned corners that unturned maps touches back to.
        canvas.rotate(mDegree, mCenterPoint.x, mCenterPoint.y);
        if (editable && cover != null) {
            // The cover and the bitmap are stretched into the same box, so the cover scales along
            // with the signature.
            canvas.drawBitmap(cover, null, box, null);
        }
        canvas.drawBitmap(bitmap, null, box, null);
        if (editable) {
            canvas.drawRect(box, framePaint);
            canvas.drawCircle(box.left, box.top, controlRadius, controlPaint);
            canvas.drawCircle(box.right, box.bottom, controlRadius, controlPaint);
        }
        canvas.restore();
    }

    private void send(int what, Object obj) {
        if (handler != null) {
            // Message.obtain takes a pooled message whose target is already this handler.
            handler.sendMessage(Message.obtain(handler, what, obj));
        }
    }

    /**
     * Angle of the point around the centre, in degrees from -180 to 180; y grows downward, so
     * positive angles are clockwise on screen.
     */
    private double angle(float x, float y) {
        return Math.toDegrees(Math.atan2(y - mCenterPoint.y, x - mCenterPoint.x));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                PointF p = unturned(x, y);
                RectF box = box();
                // Close is checked before the scale handle and the box, and neither control
                // responds while not editable.
                if (editable && Math.hypot(p.x - box.left, p.y - box.top) <= controlRadius * 1.5) {
                    send(1000 + slot, null);
                    mode = NONE;
                    return true;
                }
                if (editable && Math.hypot(p.x - box.right, p.y - box.bottom) <= controlRadius * 1.5) {
                    mode = ZOOM;
                    startScale = mScale;
                    startDegree = mDegree;
                    // Distance and angle use the raw touch point, since both are measured from the
                    // centre and the turn leaves the centre in place.
                    startDistance = (float) Math.hypot(x - mCenterPoint.x, y - mCenterPoint.y);
                    startAngle = (float) angle(x, y);
                } else if (box.contains(p.x, p.y)) {
                    mode = DRAG;
                    // Touching the signature makes it editable again and tells the handler which
                    // slot was picked.
                    setEditable(true);
                    send(1004, Integer.valueOf(slot));
                } else {
                    // Returning false declines the gesture, so views beneath can take it.
                    return false;
                }
                last.set(x, y);
                return true;
            }
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    mCenterPoint.offset(x - last.x, y - last.y);
                } else if (mode == ZOOM && startDistance > 0) {
                    // Scale follows the finger's distance from the centre relative to the start: a
                    // start scale of 1.0 and a distance going from 100 to 150 gives 1.5. It never
                    // drops below 0.1.
                    mScale = Math.max(0.1f, startScale * (float) Math.hypot(x - mCenterPoint.x, y - mCenterPoint.y) / startDistance);
                    // The turn changes by the finger's angle change around the centre. Crossing
                    // the ±180 line makes the difference jump by 360, which leaves the drawn turn
                    // the same.
                    mDegree = startDegree + (float) (angle(x, y) - startAngle);
                    isZoom = true;
                }
                last.set(x, y);
                invalidate();
                return mode != NONE;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Reports whether this view had taken the gesture, then ends any drag or zoom.
                boolean taken = mode != NONE;
                mode = NONE;
                return taken;
            default:
                return mode != NONE;
        }
    }
}
