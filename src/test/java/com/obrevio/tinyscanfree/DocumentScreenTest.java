/*
 * Exercises the document screen, Activity_selectListPhotos, on a three-page document named
 * Invoice. setUp writes it with Docs.make and opens it through the shared preferences the screen
 * reads. The static helpers here are also used by the export and import tests: open builds and
 * shows the screen, await polls the main looper and real time while background work runs, and
 * press clicks a button on the newest dialog. Tests cover selection counts and action states, a
 * drag reorder written back into the files, both rename paths with their naming rules and NameMaps
 * rows, and deletion of pages and of the whole document.
 */
package com.obrevio.tinyscanfree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.obrevio.db.MyDbHelper;
import com.obrevio.drawViews.DragGridTest;
import com.obrevio.tinyscan.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DocumentScreenTest {
    final Context app = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = app.getSharedPreferences("TinyScanPro", Context.MODE_PRIVATE);
    File doc;

    @Before
    public void setUp() throws Exception {
        // Cleared so each test reaches its database afresh through getHelper.
        MyDbHelper.helper = null;
        doc = Docs.make(app, "Invoice", 3);
        Docs.open(app, doc);
    }

    static Activity_selectListPhotos open() {
        // visible() attaches the window, so the grid is laid out and has children for long presses
        // and drags.
        Activity_selectListPhotos screen = Robolectric.buildActivity(Activity_selectListPhotos.class).setup().visible().get();
        idle();
        return screen;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits at most 200 rounds of 25 ms, advancing both the looper clock and real time so work on
     * other threads can finish and post back. It returns without failing when done never holds,
     * leaving the caller's assertions to report that.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(25));
            Thread.sleep(25);
        }
        // A last idle runs anything posted during the final round.
        idle();
    }

    static byte[] bytes(File f) throws Exception {
        return Files.readAllBytes(f.toPath());
    }

    /**
     * Gives the file name Docs.make used for page i, so page(doc, 2) names the third page.
     */
    static File page(File doc, int i) {
        return new File(doc, String.format("202601010101011%03d.jpg", i));
    }

    static void longPress(GridView grid, int position) {
        // Calls the long-click listener directly with the child at the same index, which presumes
        // the first visible position is 0, and passes the position as the row id too.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(position), position, position);
    }

    static void confirm() {
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /** Presses a button of the dialog on screen, whether a framework or an AppCompat one. */
    static void press(int which) {
        // The newest dialog may be of either AlertDialog class, and each declares its own
        // getButton, so the cast is chosen at run time.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((AlertDialog) dialog).getButton(which).performClick();
        }
        idle();
    }

    @Test
    public void selectionCountsAndGreysTheActions() {
        Activity_selectListPhotos screen = open();
        GridView grid = screen.findViewById(R.id.select_listphoto_grid);
        // A long press enters selection mode with that page selected.
        longPress(grid, 1);
        TextView count = screen.findViewById(R.id.select_listphoto_selectcount_textview);
        assertEquals("1", count.getText().toString());
        assertTrue(screen.findViewById(R.id.select_listphoto_onlong_delete_imageview).isEnabled());

        TextView all = screen.findViewById(R.id.select_listphoto_allselect_textview);
        // Select all on three pages gives 3 and turns the label into deselect all; a second click
        // clears the count to 0 and disables delete.
        all.performClick();
        assertEquals("3", count.getText().toString());
        assertEquals(screen.getString(R.string.deselectall), all.getText().toString());
        all.performClick();
        assertEquals("0", count.getText().toString());
        assertFalse(screen.findViewById(R.id.select_listphoto_onlong_delete_imageview).isEnabled());

        // In selection mode a plain item click toggles that page, bringing the count back to 1.
        shadowOf(grid).performItemClick(2);
        assertEquals("1", count.getText().toString());
        screen.findViewById(R.id.select_listphoto_cancel_imageview).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.select_listphoto_select_relativelayout).getVisibility());
    }

    @Test
    public void dragReorderIsWrittenToTheFileNames() throws Exception {
        // The bytes of every page and of its .original_ copy are kept because the set of file
        // names does not change, so only content shows the new order.
        byte[][] before = new byte[3][];
        byte[][] originals = new byte[3][];
        for (int i = 0; i < 3; i++) {
            before[i] = bytes(page(doc, i));
            originals[i] = bytes(new File(doc, ".original_" + page(doc, i).getName()));
        }
        Activity_selectListPhotos screen = open();
        DragGridTest.drag(screen.findViewById(R.id.select_listphoto_grid), 0, 2);
        screen.findViewById(R.id.select_listphoto_cancel_imageview).performClick();
        // The files are compared only after leaving through the home button.
        shadowOf(screen).clickMenuItem(android.R.id.home);
        idle();
        // Dragging page 0 onto position 2 gives the order 1, 2, 0: file 0 now holds old page 1,
        // file 1 holds old page 2 and file 2 holds old page 0, and each .original_ copy follows
        // its page.
        int[] order = {1, 2, 0};
        for (int i = 0; i < 3; i++) {
            assertArrayEquals(before[order[i]], bytes(page(doc, i)));
            assertArrayEquals(originals[order[i]], bytes(new File(doc, ".original_" + page(doc, i).getName())));
        }
    }

    private void inlineRename(Activity_selectListPhotos screen, String name) {
        ((EditText) screen.findViewById(R.id.select_listphoto_edittext)).setText(name);
        screen.findViewById(R.id.select_listphoto_save_imageview).performClick();
        idle();
    }

    @Test
    public void inlineRenameFollowsTheNameRules() throws Exception {
        new File(doc.getParentFile(), "Taken").mkdirs();
        // show_rename_edittext makes the screen open with the inline name field showing.
        prefs.edit().putBoolean("show_rename_edittext", true).putBoolean("where", false).commit();
        Activity_selectListPhotos screen = open();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.select_listphoto_select_relativelayout2).getVisibility());

        // A blank name and the name of an existing folder are each refused with a toast, and the
        // folder stays where it is.
        inlineRename(screen, "  ");
        assertEquals(screen.getString(R.string.filemamecouldbeempty), ShadowToast.getTextOfLatestToast());
        inlineRename(screen, "Taken");
        assertEquals(screen.getString(R.string.filealreadyexists), ShadowToast.getTextOfLatestToast());
        assertTrue(doc.exists());

        // ':' and '?' each become '-', then '-' and a 14-digit suffix are added, so Tax:2026?
        // gives Tax-2026-- followed by the digits. The typed name is kept as showname in NameMaps
        // under the new folder name.
        inlineRename(screen, "Tax:2026?");
        String folder = prefs.getString("folder_name", "");
        assertTrue(folder, folder.matches("Tax-2026--[0-9]{14}"));
        assertTrue(page(new File(doc.getParentFile(), folder), 0).exists());
        try (Cursor c = MyDbHelper.getHelper(app).getReadableDatabase()
                .rawQuery("SELECT showname FROM NameMaps WHERE realname = ?", new String[]{folder})) {
            assertTrue(c.moveToFirst());
            assertEquals("Tax:2026?", c.getString(0));
        }
    }

    private static void menuRename(Activity_selectListPhotos screen, String name) {
        shadowOf(screen).clickMenuItem(R.id.action_selectphoto_list_rename);
        // The menu rename shows a framework AlertDialog that holds rename_edittext.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.rename_edittext)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void menuRenameRenamesTheFolderAndItsPdf() throws Exception {
        new File(doc.getParentFile(), "Taken").mkdirs();
        // A PDF named after the folder is written so the rename can be seen to carry it along.
        Files.write(new File(doc, "Invoice.pdf").toPath(), "%PDF".getBytes());
        Activity_selectListPhotos screen = open();
        menuRename(screen, "Taken");
        assertEquals(screen.getString(R.string.filealreadyexists), ShadowToast.getTextOfLatestToast());
        menuRename(screen, "Receipts");
        File renamed = new File(doc.getParentFile(), "Receipts");
        assertTrue(page(renamed, 2).exists());
        // The PDF takes the new folder name too, and folder_path in the preferences points at the
        // renamed folder.
        assertTrue(new File(renamed, "Receipts.pdf").exists());
        assertEquals(renamed.getPath(), prefs.getString("folder_path", ""));

        menuRename(screen, "Q1/Q2");
        String folder = prefs.getString("folder_name", "");
        // '/' becomes '-' before the 14-digit suffix is added, and the PDF is renamed to match the
        // new folder.
        assertTrue(folder, folder.matches("Q1-Q2-[0-9]{14}"));
        assertTrue(new File(new File(doc.getParentFile(), folder), folder + ".pdf").exists());
        try (Cursor c = MyDbHelper.getHelper(app).getReadableDatabase()
                .rawQuery("SELECT showname FROM NameMaps WHERE realname = ?", new String[]{folder})) {
            assertTrue(c.moveToFirst());
            assertEquals("Q1/Q2", c.getString(0));
        }
    }

    @Test
    public void deleteSelectedPagesThenTheWholeDocument() throws Exception {
        Activity_selectListPhotos screen = open();
        GridView grid = screen.findViewById(R.id.select_listphoto_grid);
        longPress(grid, 1);
        screen.findViewById(R.id.select_listphoto_onlong_delete_relativelayout).performClick();
        confirm();
        // The deletion completes off the main thread, so the test polls until the page file is
        // gone.
        await(() -> !page(doc, 1).exists());
        assertFalse(page(doc, 1).exists());
        assertFalse(new File(doc, ".original_" + page(doc, 1).getName()).exists());
        // The remaining pages keep their names; page 2 is not renumbered after page 1 goes.
        assertTrue(page(doc, 0).exists() && page(doc, 2).exists());

        Files.write(new File(doc, "Invoice.pdf").toPath(), "%PDF".getBytes());
        shadowOf(screen).clickMenuItem(R.id.action_selectphoto_list_delete);
        confirm();
        // Deleting the document removes the whole folder, the PDF included, and finishes the
        // screen.
        await(() -> !doc.exists());
        assertFalse("the document's folder, PDF and companions are gone", doc.exists());
        assertTrue(screen.isFinishing());
    }
}
