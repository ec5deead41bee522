/*
 * Drives the single-page editor activity under Robolectric on one JPEG page and its hidden
 * ".original_" copy, then checks what the editor writes back to disk and to the shared application
 * object. Before each test, setUp writes both files from the same bitmap. Each test opens the
 * editor through open(), which hands it a Recycler_PhotoDao for the page and waits until the save
 * button is enabled. tap() clicks a view and then gives the main looper and background threads
 * about a second to run. The tests cover filter choice with rotation, corner detection with
 * dragging and warping, and the discard and delete paths.
 */
package com.obrevio.tinyscanfree;

import static com.obrevio.tinyscanfree.DocumentScreenTest.await;
import static com.obrevio.tinyscanfree.DocumentScreenTest.bytes;
import static com.obrevio.tinyscanfree.DocumentScreenTest.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.obrevio.entity.Recycler_PhotoDao;
import com.obrevio.tinyscan.R;
import com.obrevio.tools.ImageProcessingTest;
import com.obrevio.views.CropImageView3;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PageEditorTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The editor reports its result through this object's current Recycler_PhotoDao, which the
     * assertions read back after each save, discard or delete.
     */
    private final MyApplication mapp = MyApplication.getApplication(app);
    private File page;

    @Before
    public void setUp() throws Exception {
        // Reports external storage as mounted, so code that checks the storage state before
        // reading or writing pages sees it as available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File doc = new File(Docs.root(app), "Invoice");
        doc.mkdirs();
        // The page and its original are written from one bitmap, so any later difference in the
        // page comes from the editor, not from the two files differing.
        page = new File(doc, "202601010101011000.jpg");
        File original = new File(doc, ".original_" + page.getName());
        Bitmap picture = ImageProcessingTest.page();
        for (File f : new File[]{page, original}) {
            try (FileOutputStream out = new FileOutputStream(f)) {
                // Both files are written as JPEG at quality 95.
                picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
            }
        }
    }

    /**
     * The dao carries the page path, the original's path and an empty int array; after a crop that
     * array is replaced by the eight corner values the crop test reads back.
     */
    private Activity_SingleProcessImage open() throws Exception {
        Recycler_PhotoDao dao = new Recycler_PhotoDao(0, page.getPath(), new File(page.getParent(), ".original_" + page.getName()).getPath(),
                false, new int[]{}, 3, 0, true, false);
        Intent intent = new Intent(app, Activity_SingleProcessImage.class)
                .putExtra("recycler_PhotoDao", dao).putExtra("recycler_PhotoDao_position", 0);
        Activity_SingleProcessImage editor = Robolectric.buildActivity(Activity_SingleProcessImage.class, intent).setup().visible().get();
        // An enabled save button is taken as the sign that the editor has finished loading the
        // page.
        await(() -> editor.findViewById(R.id.singleprocessimage_process_save).isEnabled());
        return editor;
    }

    /**
     * Clicks the view, then runs 40 rounds of 25 ms, about one second in all. Each round advances
     * the looper clock, so delayed posts run, and also sleeps the real thread, so work on other
     * threads can finish.
     */
    private static void tap(Activity_SingleProcessImage editor, int id) throws Exception {
        editor.findViewById(id).performClick();
        for (int i = 0; i < 40; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(25));
            Thread.sleep(25);
        }
    }

    @Test
    public void filterLevelsAndRotationReachTheSavedPage() throws Exception {
        byte[] before = bytes(page);
        Activity_SingleProcessImage editor = open();
        // Chooses the black-and-white mode, its first level and one quarter turn, then saves.
        tap(editor, R.id.singleprocessimage_process_bw);
        tap(editor, R.id.singleprocessimage_bw1);
        tap(editor, R.id.singleprocessimage_process_rotate);
        tap(editor, R.id.singleprocessimage_process_save);
        assertTrue(editor.isFinishing());
        Bitmap saved = BitmapFactory.decodeFile(page.getPath());
        // After one quarter turn the width exceeds the height, which holds when the source page is
        // taller than wide.
        assertTrue(saved.getWidth() > saved.getHeight());
        int p = saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2);
        // A black-and-white result leaves the centre pixel near black or near white, never a grey
        // with red between 60 and 200.
        assertTrue(Color.red(p) < 60 || Color.red(p) > 200);
        // The shared dao records process id 1 for this mode and level, and 90 degrees for the
        // rotation.
        assertEquals(1, mapp.getRecycler_photoDao().getProcess_id());
        assertEquals(90, mapp.getRecycler_photoDao().getDgree(), 0.01);
        assertFalse(java.util.Arrays.equals(before, bytes(page)));

        // A second editor opens the page just saved, chooses the colour mode at its fifth level,
        // and the dao then records 11.
        Activity_SingleProcessImage colour = open();
        tap(colour, R.id.singleprocessimage_process_color);
        tap(colour, R.id.singleprocessimage_bw5);
        tap(colour, R.id.singleprocessimage_process_save);
        assertEquals(11, mapp.getRecycler_photoDao().getProcess_id());
        Bitmap coloured = BitmapFactory.decodeFile(page.getPath());
        boolean blueInk = false;
        // Scans the middle column for any pixel whose blue exceeds its red by more than 30; for
        // example, red 40 and blue 90 counts, so coloured ink must survive the colour filter.
        for (int y = 0; y < coloured.getHeight(); y++) {
            int ink = coloured.getPixel(coloured.getWidth() / 2, y);
            blueInk |= Color.blue(ink) > Color.red(ink) + 30;
        }
        assertTrue(blueInk);
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void cropFindsDragsAndWarpsThePage() throws Exception {
        Activity_SingleProcessImage editor = open();
        shadowOf(editor).clickMenuItem(R.id.action_more_singleprocess_clipping);
        LinearLayout holder = editor.findViewById(R.id.singleprocessimage_detect_image_layout);
        await(() -> holder.getChildCount() > 0 && holder.getChildAt(0) instanceof CropImageView3);
        CropImageView3 crop = (CropImageView3) holder.getChildAt(0);
        // The crop view reports points in its own scale, so the ratio at index 4 converts every
        // expected corner. For example, 600 found against 400 known gives 1.5, and the tolerance
        // becomes 24 pixels.
        float scale = (float) crop.getPoint()[4] / ImageProcessingTest.CORNERS[4];
        int[] found = crop.getPoint();
        for (int i = 0; i < 8; i++) {
            assertEquals("corner value " + i, ImageProcessingTest.CORNERS[i] * scale, found[i], 16 * scale);
        }
        // The first tap on full switches to the whole page, with the first corner at 0; the second
        // tap must restore the detected corners exactly.
        tap(editor, R.id.singleprocessimage_detect_full);
        assertEquals(0, crop.getPoint()[0]);
        tap(editor, R.id.singleprocessimage_detect_full);
        assertArrayEquals(found, crop.getPoint());

        long t = SystemClock.uptimeMillis();
        // Drags the first corner 5 pixels up and left with raw events sent straight to the view;
        // its x must move by exactly 5.
        crop.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, found[0], found[1], 0));
        crop.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, found[0] - 5, found[1] - 5, 0));
        crop.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, found[0] - 5, found[1] - 5, 0));
        int[] moved = crop.getPoint();
        assertEquals(found[0] - 5, moved[0]);

        tap(editor, R.id.singleprocessimage_detect_save);
        // Saving the crop returns to the processing layout, and the dao then holds eight corner
        // values.
        await(() -> editor.findViewById(R.id.singleprocessimage_process_relativelayout).getVisibility() == android.view.View.VISIBLE);
        int[] data = mapp.getRecycler_photoDao().getData();
        assertEquals(8, data.length);
        tap(editor, R.id.singleprocessimage_process_save);
        Bitmap saved = BitmapFactory.decodeFile(page.getPath());
        // Even indices are x and odd indices are y. The box around the four corners gives the
        // expected shape: a box of 300 by 400 gives 0.75, so a saved 600 by 800 page passes and
        // 600 by 760 (0.789) fails.
        int wide = Math.max(Math.max(data[0], data[2]), Math.max(data[4], data[6])) - Math.min(Math.min(data[0], data[2]), Math.min(data[4], data[6]));
        int high = Math.max(Math.max(data[1], data[3]), Math.max(data[5], data[7])) - Math.min(Math.min(data[1], data[3]), Math.min(data[5], data[7]));
        assertEquals("the page keeps the corner box's shape", (double) wide / high, (double) saved.getWidth() / saved.getHeight(), 0.03);
        int p = saved.getPixel(saved.getWidth() / 2, 10);
        // The pixel 10 pixels below the top centre of the warped page must be light, with red
        // above 150.
        assertTrue(Color.red(p) > 150);
    }

    @Test
    public void deleteRemovesThePageAndBackLeavesIt() throws Exception {
        byte[] before = bytes(page);
        Activity_SingleProcessImage editor = open();
        // Chooses a filter but leaves with the back key. The activity finishes, the shared dao is
        // cleared to null, and the page bytes stay as they were.
        tap(editor, R.id.singleprocessimage_process_bw);
        editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(editor.isFinishing());
        assertNull(mapp.getRecycler_photoDao());
        assertArrayEquals(before, bytes(page));

        Activity_SingleProcessImage again = open();
        // Delete from the menu, followed by confirming the dialog, removes both the page and its
        // original. The delete flag is then set while the dao stays in place.
        shadowOf(again).clickMenuItem(R.id.action_more_singleprocess_delete);
        DocumentScreenTest.confirm();
        assertFalse(page.exists());
        assertFalse(new File(page.getParent(), ".original_" + page.getName()).exists());
        assertTrue(mapp.getIsDelete_Recycler_photoDao());
        assertNotNull(mapp.getRecycler_photoDao());
        // Lets work posted by the delete run before the test ends.
        idle();
    }
}
