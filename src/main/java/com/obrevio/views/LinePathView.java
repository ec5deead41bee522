/*
 * Records finger strokes onto an offscreen ARGB bitmap the size of the view and shows that bitmap
 * in onDraw, so strokes stay without being replayed. Each touch gesture builds one Path, smoothed
 * with quadratic curves through midpoints, and the whole path so far is drawn onto the layer on
 * every event. The tool and width reach the paint only when init runs; setPaintWidth calls it,
 * setCanvasCode does not. clear erases the layer and resets getTouched, and save writes the layer,
 * optionally trimmed, as a PNG.
 */
package com.obrevio.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The signature pad: the finger draws pen (solid) or pencil (lighter, softer) strokes on a
 * transparent layer, which is saved as a PNG.
 */
public class LinePathView extends View {
    private boolean pen = true;
    /**
     * Stroke width in pixels for the pen; the pencil uses 60% of it, so the default of 10 gives 6.
     */
    private int paintWidth = 10;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Holds everything drawn. It is created in onSizeChanged, so touches and save before the first
     * layout find it null.
     */
    private Bitmap layer;
    private Canvas layerCanvas;
    private Path path;
    private float lastX, lastY;
    private boolean touched = false;

    public LinePathView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /** true draws with the pen, false with the pencil. */
    public void setCanvasCode(boolean pen) {
        this.pen = pen;
    }

    /** Sets the stroke up for the chosen tool and width; what is drawn stays. */
    public void init(Context context) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // The pencil is dark grey at about 69% opacity (0xB0 out of 0xFF).
        paint.setColor(pen ? Color.BLACK : Color.argb(0xB0, 0x30, 0x30, 0x30));
        paint.setStrokeWidth(pen ? paintWidth : paintWidth * 0.6f);
    }

    public void setPaintWidth(int width) {
        paintWidth = width;
        init(getContext());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The layer is remade only when the size actually changes. The old drawing is copied onto
        // the new layer at the top-left, so a resize keeps the strokes but crops them if the view
        // shrinks.
        if (w > 0 && h > 0 && (layer == null || layer.getWidth() != w || layer.getHeight() != h)) {
            Bitmap old = layer;
            layer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            layerCanvas = new Canvas(layer);
            if (old != null) {
                layerCanvas.drawBitmap(old, 0, 0, null);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (layerCanvas == null) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                path = new Path();
                path.moveTo(x, y);
                // A tiny second point gives a lone tap a visible round dot, because a path of one
                // point draws nothing.
                path.lineTo(x + 0.1f, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (path != null) {
                    // Uses the previous touch point as the control point and ends at the midpoint
                    // between it and the new point, which smooths the line between sampled points.
                    path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (path != null) {
                    path.lineTo(x, y);
                }
                break;
            default:
                break;
        }
        if (path != null) {
            // The path grows through the gesture, so each event draws all of it onto the layer
            // again.
            layerCanvas.drawPath(path, paint);
            touched = true;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // The path ends with the gesture, and the next down event starts a new one.
            path = null;
        }
        // Kept as the control point for the next move's curve.
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (layer != null) {
            canvas.drawBitmap(layer, 0, 0, null);
        }
    }

    public void clear() {
        if (layer != null) {
            layer.eraseColor(Color.TRANSPARENT);
        }
        touched = false;
        invalidate();
    }

    /** Whether anything has been drawn since the last clear. */
    public boolean getTouched() {
        return touched;
    }

    /**
     * Writes the drawing as a PNG with a transparent background; with clearBlank the picture is
     * cut to the drawing plus blank pixels on each side.
     */
    public void save(String path, boolean clearBlank, int blank) throws IOException {
        if (layer == null) {
            throw new IOException("Nothing to save");
        }
        Bitmap out = layer;
        if (clearBlank) {
            int w = layer.getWidth(), h = layer.getHeight();
            int[] pixels = new int[w * h];
            // Scans every pixel to find the bounding box of all pixels with any opacity.
            layer.getPixels(pixels, 0, w, 0, 0, w, h);
            // Starting left past the right edge and right at -1 means right stays -1 when nothing
            // is drawn, in which case the whole layer is saved.
            int left = w, top = h, right = -1, bottom = -1;
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    if (Color.alpha(pixels[y * w + x]) != 0) {
                        left = Math.min(left, x);
                        right = Math.max(right, x);
                        top = Math.min(top, y);
                        bottom = Math.max(bottom, y);
                    }
                }
            }
            if (right >= 0) {
                // Example: a drawing spanning x 50-150 in a 400-wide layer with blank 20 is
                // cropped to x 30-170, a width of 141. The margin is clipped at the layer's edges.
                left = Math.max(0, left - blank);
                top = Math.max(0, top - blank);
                right = Math.min(w - 1, right + blank);
                bottom = Math.min(h - 1, bottom + blank);
                out = Bitmap.createBitmap(layer, left, top, right - left + 1, bottom - top + 1);
            }
        }
        try (FileOutputStream fos = new FileOutputStream(path)) {
            // PNG keeps the transparent background, and PNG ignores the quality value.
            if (!out.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                throw new IOException("Could not write " + path);
            }
        }
    }
}
