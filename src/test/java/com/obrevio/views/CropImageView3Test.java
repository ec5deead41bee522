/*
 * Drives CropImageView3, which is built from a bitmap and four corner points. The test resets the
 * corners to the bitmap bounds and back, then drags them with raw touch events, reading them each
 * time as eight ints from getPoint.
 */
package com.obrevio.views;

import static org.junit.Assert.assertArrayEquals;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CropImageView3Test {

    private static MotionEvent touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are equal, and meta state is 0.
        return MotionEvent.obtain(t, t, action, x, y, 0);
    }

    @Test
    public void cornersCanBeResetAndDragged() {
        Bitmap bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        CropImageView3 view = new CropImageView3(RuntimeEnvironment.getApplication(), bitmap,
                new Point(20, 30), new Point(280, 25), new Point(270, 380), new Point(15, 390));
        int[] given = {20, 30, 280, 25, 270, 380, 15, 390};
        assertArrayEquals(given, view.getPoint());

        view.initPoint();
        // The corners go to the bitmap's last pixel indices, width - 1 = 299 and height - 1 = 399.
        assertArrayEquals(new int[]{0, 0, 299, 0, 299, 399, 0, 399}, view.getPoint());
        view.initPoint2();
        assertArrayEquals(given, view.getPoint());

        // A touch 2 pixels from the bottom-right corner (270,380) grabs it, and the move places it
        // exactly at (250,350) with no offset kept.
        view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 272, 378));
        view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 250, 350));
        view.onTouchEvent(touch(MotionEvent.ACTION_UP, 250, 350));
        // A touch in the middle, far from every corner, grabs none, so the move to (10,10) changes
        // nothing.
        view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 150, 200));
        view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 10, 10));
        assertArrayEquals(new int[]{20, 30, 280, 25, 250, 350, 15, 390}, view.getPoint());
    }
}
