/*
 * Runs the reorder screen, opened from the document screen's menu, over a four-page document made
 * by Docs.make. It checks that a drag, a marked page and a save rewrite the pages and their
 * ".original_" copies in the new order, and that the document screen and its cached thumbnails
 * then match. A later save with a new name moves the folder, and a save with every page marked
 * removes it. One Activity_selectListPhotos stays open throughout and is paused and resumed after
 * each save so it shows the new state.
 */
package com.obrevio.tinyscanfree;

import static com.obrevio.tinyscanfree.DocumentScreenTest.await;
import static com.obrevio.tinyscanfree.DocumentScreenTest.bytes;
import static com.obrevio.tinyscanfree.DocumentScreenTest.page;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.InputType;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.obrevio.db.MyDbHelper;
import com.obrevio.drawViews.DragGridTest;
import com.obrevio.tinyscan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ReorderScreenTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /** Opens the reorder place from the document screen's menu. */
    private static Activity_reoderListPhotos reorder(Activity_selectListPhotos screen) {
        // Clicks the menu item, checks which activity its intent names, and then builds that
        // activity from the same intent.
        shadowOf(screen).clickMenuItem(R.id.action_selectphoto_list_reoder);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Activity_reoderListPhotos.class.getName(), intent.getComponent().getClassName());
        Activity_reoderListPhotos reorder = Robolectric.buildActivity(Activity_reoderListPhotos.class, intent).setup().visible().get();
        DocumentScreenTest.idle();
        return reorder;
    }

    /**
     * Builds a fresh cell for the position and clicks its third child. That click takes the page
     * out of the grid at once, as the loop that keeps marking position 0 until the adapter is
     * empty relies on.
     */
    private static void mark(GridView grid, int position) {
        ((android.widget.FrameLayout) grid.getAdapter().getView(position, null, grid)).getChildAt(2).performClick();
    }

    private static void save(Activity_reoderListPhotos reorder, String name) throws Exception {
        EditText field = reorder.findViewById(R.id.photolist_num);
        assertTrue("the name field shows", field.isShown());
        // Only the input class is compared, with flags masked off, so the field must take plain
        // text rather than, say, numbers.
        assertEquals(InputType.TYPE_CLASS_TEXT, field.getInputType() & InputType.TYPE_MASK_CLASS);
        field.setText(name);
        shadowOf(reorder).clickMenuItem(R.id.action_listphoto_save);
        await(reorder::isFinishing);
    }

    /** The shade of a page's mark, as Docs.jpeg draws it. */
    private static int shade(Bitmap b) {
        return Color.red(b.getPixel(b.getWidth() / 2, b.getHeight() * 3 / 8));
    }

    @Test
    public void reorderScreenSavesOrderDeletesAndRenames() throws Exception {
        MyDbHelper.helper = null;
        MyApplication mapp = MyApplication.getApplication(app);
        // Records every page and original before reordering, so each can later be matched byte for
        // byte with its new slot.
        File doc = Docs.make(app, "Invoice", 4);
        Docs.open(app, doc);
        byte[][] before = new byte[4][];
        byte[][] originals = new byte[4][];
        for (int i = 0; i < 4; i++) {
            before[i] = bytes(page(doc, i));
            originals[i] = bytes(new File(doc, ".original_" + page(doc, i).getName()));
        }
        ActivityController<Activity_selectListPhotos> shown = Robolectric.buildActivity(Activity_selectListPhotos.class).setup().visible();
        Activity_selectListPhotos screen = shown.get();
        DocumentScreenTest.idle();
        Activity_reoderListPhotos reorder = reorder(screen);
        assertEquals("Invoice", ((EditText) reorder.findViewById(R.id.photolist_num)).getText().toString());
        GridView grid = reorder.findViewById(R.id.drag_grid);
        // Dragging page 3 to the front gives 3, 0, 1, 2. Marking position 2, old page 1, leaves 3,
        // 0, 2, the order checked below.
        DragGridTest.drag(grid, 3, 0);
        mark(grid, 2);
        save(reorder, "Invoice");

        int[] order = {3, 0, 2};
        for (int i = 0; i < 3; i++) {
            assertArrayEquals("page " + i, before[order[i]], bytes(page(doc, i)));
            assertArrayEquals("original " + i, originals[order[i]], bytes(new File(doc, ".original_" + page(doc, i).getName())));
        }
        assertFalse(page(doc, 3).exists());
        // Six entries are three pages plus their three originals; the fourth page's file is gone.
        assertEquals(6, doc.list().length);
        shown.pause().resume();
        DocumentScreenTest.idle();
        assertEquals(3, ((GridView) screen.findViewById(R.id.select_listphoto_grid)).getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            // Thumbnails are cached under "select" plus the page path. Each one must match its
            // page's shade within 12, so the cache cannot still show the page that used to sit at
            // that path.
            String key = "select" + page(doc, i).getPath();
            await(() -> mapp.getBitmapFromMemCache(key) != null);
            assertEquals("thumbnail " + i, shade(BitmapFactory.decodeFile(page(doc, i).getPath())),
                    shade(mapp.getBitmapFromMemCache(key).getBitmap()), 12);
        }

        // Saving under a new name moves the pages to a sibling folder "Sorted", with old page 3
        // first, and points "folder_path" at it.
        save(reorder(screen), "Sorted");
        File sorted = new File(doc.getParentFile(), "Sorted");
        assertArrayEquals(before[3], bytes(page(sorted, 0)));
        assertEquals(sorted.getPath(), app.getSharedPreferences("TinyScanPro", 0).getString("folder_path", ""));
        shown.pause().resume();
        DocumentScreenTest.idle();
        // The open document screen survives the rename and shows the new name with three pages.
        assertFalse(screen.isFinishing());
        assertEquals("Sorted", ((TextView) screen.findViewById(R.id.select_listphoto_name)).getText().toString());
        assertEquals(3, ((GridView) screen.findViewById(R.id.select_listphoto_grid)).getAdapter().getCount());

        Activity_reoderListPhotos again = reorder(screen);
        grid = again.findViewById(R.id.drag_grid);
        while (grid.getAdapter().getCount() > 0) {
            mark(grid, 0);
        }
        // Writes a PDF into the folder, so that the rejected blank-name save can be seen to leave
        // it in place.
        java.nio.file.Files.write(new File(sorted, "Sorted.pdf").toPath(), "pdf".getBytes());
        ((EditText) again.findViewById(R.id.photolist_num)).setText(" ");
        shadowOf(again).clickMenuItem(R.id.action_listphoto_save);
        DocumentScreenTest.idle();
        assertEquals(app.getString(R.string.filemamecouldbeempty), ShadowToast.getTextOfLatestToast());
        assertFalse("a blank name saves nothing", again.isFinishing());
        assertTrue(new File(sorted, "Sorted.pdf").exists());
        save(again, "Sorted");
        // With no page left, the save returns result code 2 and removes the folder.
        assertEquals("no page left", 2, shadowOf(again).getResultCode());
        assertFalse(sorted.exists());
    }
}
