/*
 * Checks under Robolectric that the two BitmapTools resize helpers return new bitmaps of the
 * expected size and leave the source bitmap unrecycled and unchanged.
 */
package com.obrevio.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapToolsTest {

    @Test
    public void resizedCopiesLeaveTheSourceUsable() {
        Bitmap source = Bitmap.createBitmap(1000, 1400, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);

        // A 1000x1400 source is expected to come back 250 wide with its aspect ratio kept: 1400 *
        // 250 / 1000 = 350.
        Bitmap small = BitmapTools.resizeImage(source);
        assertEquals(250, small.getWidth());
        assertEquals(350, small.getHeight());

        Bitmap same = BitmapTools.resizeImage2(source, 1000, 1400);
        // Even at the source's own size the result must be a separate object, or recycling it
        // below would also recycle the source.
        assertNotSame(source, same);
        same.recycle();
        assertFalse(source.isRecycled());
        assertEquals(Color.RED, source.getPixel(10, 10));
        assertEquals(Color.RED, BitmapTools.resizeImage2(source, 100, 140).getPixel(50, 70));
    }
}
