/*
 * Runs the GPUImageWrapper filters and the native corner detector under Robolectric on a synthetic
 * document. The page() method draws a light quadrilateral with blue lines on a dark background.
 * The filter test samples known paper and ink pixels to check the output size, binary or grey
 * colours, the effect of the blur size, and that the input stays intact. The detect() method
 * chains resize, closing, sharpen and Canny edges, saves the result as a JPEG and passes its path
 * to LibImgFun.ImgFunInt, whose eight ints are compared with the drawn corners.
 */
package com.obrevio.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import jp.co.cyberagent.android.gpuimage.extension.GPUImageWrapper;
import jp.co.cyberagent.android.gpuimage.extension.GPUImageWrapper.eBlurSize;

@RunWith(RobolectricTestRunner.class)
public class ImageProcessingTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Four x,y pairs of the drawn page, clockwise from top-left: (80,100), (520,130), (540,700),
     * (60,680).
     */
    public static final int[] CORNERS = {80, 100, 520, 130, 540, 700, 60, 680};
    private final Context context = RuntimeEnvironment.getApplication();

    /** A light page with dark strokes on a darker table. */
    public static Bitmap page() {
        Bitmap bitmap = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The background rgb(70,60,50) is darker than the page, so the page edges show up for the
        // edge detector.
        canvas.drawColor(Color.rgb(70, 60, 50));
        Path path = new Path();
        path.moveTo(CORNERS[0], CORNERS[1]);
        for (int i = 2; i < 8; i += 2) {
            path.lineTo(CORNERS[i], CORNERS[i + 1]);
        }
        path.close();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(200, 200, 195));
        canvas.drawPath(path, paint);
        paint.setColor(Color.rgb(20, 20, 120));
        paint.setStrokeWidth(3);
        for (int y = 200; y < 620; y += 30) {
            canvas.drawLine(150, y, 450, y, paint);
        }
        return bitmap;
    }

    @Test
    public void filtersKeepTheSizeAndLeaveTheInput() {
        Bitmap page = page();
        // Paper between the first two lines, sampled again at the end to prove the filters did not
        // change the input.
        int before = page.getPixel(300, 215);

        Bitmap bw = GPUImageWrapper.processFastAdaptiveThreshold(context, eBlurSize.BLURSIZE_BASE, page);
        assertEquals(600, bw.getWidth());
        assertEquals(800, bw.getHeight());
        // Every seventh pixel in both directions must be pure black or pure white.
        for (int y = 0; y < 800; y += 7) {
            for (int x = 0; x < 600; x += 7) {
                int p = bw.getPixel(x, y);
                assertTrue(p == Color.BLACK || p == Color.WHITE);
            }
        }
        // y 185 is paper above the first line and y 200 lies on it, so they are expected to be
        // white and black.
        assertEquals(Color.WHITE, bw.getPixel(300, 185));
        assertEquals(Color.BLACK, bw.getPixel(300, 200));
        assertFalse(bw.sameAs(GPUImageWrapper.processFastAdaptiveThreshold(context, eBlurSize.BLURSIZE_2M, page)));
        assertFalse(bw.sameAs(GPUImageWrapper.processFastAdaptiveThreshold(context, eBlurSize.BLURSIZE_2, page)));

        Bitmap doc = GPUImageWrapper.processFastDocument(context, eBlurSize.BLURSIZE_BASE, page);
        // The document filter is expected to whiten paper while keeping ink colour: the ink is
        // rgb(20,20,120), and its blue must still exceed red by more than 40.
        assertTrue(Color.red(doc.getPixel(300, 185)) > 245);
        int ink = doc.getPixel(300, 200);
        assertTrue(Color.blue(ink) > Color.red(ink) + 40);

        for (Bitmap grey : new Bitmap[]{GPUImageWrapper.processGrayscale(context, page),
                GPUImageWrapper.processLightGrayscale(context, page)}) {
            int p = grey.getPixel(300, 200);
            assertEquals(Color.red(p), Color.green(p));
            assertEquals(Color.green(p), Color.blue(p));
        }
        assertTrue(Color.red(GPUImageWrapper.processLightGrayscale(context, page).getPixel(300, 185)) > 245);
        assertEquals(before, page.getPixel(300, 215));
        assertFalse(page.isRecycled());
    }

    private int[] detect(Bitmap picture) throws Exception {
        // Detection runs on the resized copy, so the corners are expected in its 250-pixel-wide
        // coordinates.
        Bitmap small = BitmapTools.resizeImage(picture);
        Bitmap edges = GPUImageWrapper.processCannyEdgeDetection(context,
                GPUImageWrapper.processSharpen(context, 4.0f, GPUImageWrapper.processRGBClosing(context, 4, small)));
        File file = tmp.newFile("edges.temp");
        try (FileOutputStream out = new FileOutputStream(file)) {
            edges.compress(Bitmap.CompressFormat.JPEG, 85, out);
        }
        return LibImgFun.ImgFunInt(file.getPath());
    }

    @Test
    public void edgeChainFindsThePageCornersInOrder() throws Exception {
        int[] found = detect(page());
        assertNotNull(found);
        for (int i = 0; i < 8; i++) {
            // Each value is scaled by 250/600, for example 80 * 250 / 600 ≈ 33.3, with a tolerance
            // of 4 pixels.
            assertEquals("value " + i, CORNERS[i] * 250 / 600.0, found[i], 4);
        }
    }

    @Test
    public void blankPictureHasNoPage() throws Exception {
        Bitmap blank = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.GRAY);
        int[] found = detect(blank);
        // A uniform grey picture has no edges, and either null or eight zeros counts as no page.
        assertTrue(found == null || java.util.Arrays.equals(found, new int[8]));
    }
}
