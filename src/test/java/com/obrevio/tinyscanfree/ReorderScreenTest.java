package com.obrevio.tinyscanfree;

import static com.obrevio.tinyscanfree.DocumentScreenTest.await;
import static com.obrevio.tinyscanfree.DocumentScreenTest.bytes;
import static com.obrevio.tinyscanfree.DocumentScreenTest.page;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.obrevio.db.MyDbHelper;
import com.obrevio.drawViews.DragGridTest;
import com.obrevio.tinyscan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ReorderScreenTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void reorderScreenSavesOrderDeletesAndRenames() throws Exception {
        MyDbHelper.helper = null;
        File doc = Docs.make(app, "Invoice", 4);
        Docs.open(app, doc);
        byte[][] before = new byte[4][];
        byte[][] originals = new byte[4][];
        for (int i = 0; i < 4; i++) {
            before[i] = bytes(page(doc, i));
            originals[i] = bytes(new File(doc, ".original_" + page(doc, i).getName()));
        }
        Activity_selectListPhotos screen = DocumentScreenTest.open();
        shadowOf(screen).clickMenuItem(R.id.action_selectphoto_list_reoder);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Activity_reoderListPhotos.class.getName(), intent.getComponent().getClassName());

        Activity_reoderListPhotos reorder = Robolectric.buildActivity(Activity_reoderListPhotos.class, intent).setup().visible().get();
        DocumentScreenTest.idle();
        GridView grid = reorder.findViewById(R.id.drag_grid);
        DragGridTest.drag(grid, 3, 0);
        ((android.widget.FrameLayout) grid.getAdapter().getView(2, null, grid)).getChildAt(2).performClick();
        ((EditText) reorder.findViewById(R.id.photolist_num)).setText("Sorted");
        shadowOf(reorder).clickMenuItem(R.id.action_listphoto_save);
        await(reorder::isFinishing);

        File sorted = new File(doc.getParentFile(), "Sorted");
        int[] order = {3, 0, 2};
        for (int i = 0; i < 3; i++) {
            assertArrayEquals("page " + i, before[order[i]], bytes(page(sorted, i)));
            assertArrayEquals("original " + i, originals[order[i]], bytes(new File(sorted, ".original_" + page(sorted, i).getName())));
        }
        assertFalse(page(sorted, 3).exists());
        assertEquals(6, sorted.list().length);
        assertEquals(sorted.getPath(), app.getSharedPreferences("TinyScanPro", 0).getString("folder_path", ""));

        screen = DocumentScreenTest.open();
        shadowOf(screen).clickMenuItem(R.id.action_selectphoto_list_reoder);
        Activity_reoderListPhotos again = Robolectric.buildActivity(Activity_reoderListPhotos.class, shadowOf(screen).getNextStartedActivity()).setup().visible().get();
        grid = again.findViewById(R.id.drag_grid);
        while (grid.getAdapter().getCount() > 0) {
            ((android.widget.FrameLayout) grid.getAdapter().getView(0, null, grid)).getChildAt(2).performClick();
        }
        shadowOf(again).clickMenuItem(R.id.action_listphoto_save);
        await(again::isFinishing);
        assertEquals("no page left", 2, shadowOf(again).getResultCode());
        assertFalse(sorted.exists());
    }
}
