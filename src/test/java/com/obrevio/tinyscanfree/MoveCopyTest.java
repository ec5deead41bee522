/*
 * Tests moving and copying a selected page from the "Invoice" document into another document,
 * through MoveCopyActivity on the phone layout and through the tablet dialogs, which can also make
 * a new document. setUp makes a three-page Invoice and a Target folder holding two JPEG pages and
 * a small Target.pdf, then records the bytes of Invoice's first page before anything changes.
 * phone drives selection, the chosen button, the chooser screen and the result handed back;
 * landedInTarget checks what a transfer into Target must leave behind.
 */
package com.obrevio.tinyscanfree;

import static com.obrevio.tinyscanfree.DocumentScreenTest.await;
import static com.obrevio.tinyscanfree.DocumentScreenTest.bytes;
import static com.obrevio.tinyscanfree.DocumentScreenTest.idle;
import static com.obrevio.tinyscanfree.DocumentScreenTest.longPress;
import static com.obrevio.tinyscanfree.DocumentScreenTest.page;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.obrevio.db.MyDbHelper;
import com.obrevio.entity.Photo_info;
import com.obrevio.tinyscan.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MoveCopyTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * target is a second document's folder built by hand in setUp; first holds the bytes of
     * Invoice's first page.
     */
    private File doc, target;
    private byte[] first;

    @Before
    public void setUp() throws Exception {
        MyDbHelper.helper = null;
        doc = Docs.make(app, "Invoice", 3);
        target = new File(Docs.root(app), "Target");
        target.mkdirs();
        for (int i = 0; i < 2; i++) {
            // Each name is 15 fixed digits plus a three-digit index, giving 202502020202024000.jpg
            // and 202502020202024001.jpg in the 18-digit form page files take.
            Docs.jpeg(new File(target, String.format("202502020202024%03d.jpg", i)), 90, 60, 80);
        }
        // The four bytes "%PDF" are enough for the file to exist, so landedInTarget can check that
        // the transfer deletes it.
        Files.write(new File(target, "Target.pdf").toPath(), "%PDF".getBytes());
        Docs.open(app, doc);
        // Read after Docs.open and before any transfer, so it is the page as it was.
        first = bytes(page(doc, 0));
    }

    /**
     * Finds the list row whose shown name matches; a missing name fails with an AssertionError.
     */
    private static int row(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((Photo_info) list.getAdapter().getItem(i)).getShowname())) {
                return i;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Selects the first page and sends it through MoveCopyActivity to the Target document. */
    private Activity_selectListPhotos phone(int button) throws Exception {
        Activity_selectListPhotos screen = DocumentScreenTest.open();
        longPress(screen.findViewById(R.id.select_listphoto_grid), 0);
        screen.findViewById(button).performClick();
        // The move or copy button starts the chooser for a result; the same intent builds the
        // chooser and later carries its answer back.
        Intent intent = shadowOf(screen).getNextStartedActivityForResult().intent;
        MoveCopyActivity chooser = Robolectric.buildActivity(MoveCopyActivity.class, intent).setup().get();
        ListView list = chooser.findViewById(R.id.movecopy_listview);
        shadowOf(list).performItemClick(row(list, "Target"));
        await(chooser::isFinishing);
        // The chooser answers with result code 999 once a row is picked.
        assertEquals(999, shadowOf(chooser).getResultCode());
        // The result is delivered by hand with no data, and idle runs the work it posts before the
        // checks.
        shadowOf(screen).receiveResult(intent, 999, null);
        idle();
        return screen;
    }

    private void landedInTarget() throws Exception {
        // The moved page is expected under this fixed name, beside a ".original_" file of the same
        // name.
        File moved = new File(target, "202502020202021002.jpg");
        assertArrayEquals(first, bytes(moved));
        assertTrue(new File(target, ".original_" + moved.getName()).exists());
        assertFalse(new File(target, "Target.pdf").exists());
    }

    @Test
    public void phoneMovesAPageAfterTheTargetsPages() throws Exception {
        Activity_selectListPhotos screen = phone(R.id.select_listphoto_onlong_moveto_relativelayout);
        landedInTarget();
        // A move removes both the page and its ".original_" file from the source.
        assertFalse(page(doc, 0).exists());
        assertFalse(new File(doc, ".original_" + page(doc, 0).getName()).exists());
        // The grid drops from three pages to two.
        assertEquals(2, ((GridView) screen.findViewById(R.id.select_listphoto_grid)).getAdapter().getCount());
    }

    @Test
    public void phoneCopiesAPage() throws Exception {
        phone(R.id.select_listphoto_onlong_copy_relativelayout);
        landedInTarget();
        // A copy leaves the source page unchanged.
        assertArrayEquals(first, bytes(page(doc, 0)));
    }

    @Test
    @Config(qualifiers = "sw600dp-w800dp-h1280dp")
    public void padMovesToANewDocumentAndRefusesAnExistingName() throws Exception {
        Activity_selectListPhotos screen = DocumentScreenTest.open();
        longPress(screen.findViewById(R.id.select_listphoto_grid), 0);
        shadowOf(screen).clickMenuItem(R.id.action_selectphoto_list_moveto_pad);
        ListView list = ShadowAlertDialog.getLatestDialog().findViewById(R.id.moveto_or_copyto_listview);
        // Row 0 makes a new document, which opens the name dialog.
        shadowOf(list).performItemClick(0);
        AlertDialog name = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.rename_edittext)).setText("Target");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // "Target" already exists, so the name is refused with the nameisexist toast.
        await(() -> app.getString(R.string.nameisexist).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(app.getString(R.string.nameisexist), ShadowToast.getTextOfLatestToast());

        // A PDF in the source folder means the folder holds more than page files when it is
        // removed.
        Files.write(new File(doc, "Invoice.pdf").toPath(), "%PDF".getBytes());
        GridView grid = screen.findViewById(R.id.select_listphoto_grid);
        // Pages 1 and 2 join page 0, selected by the long press, so all three pages are moved.
        shadowOf(grid).performItemClick(1);
        shadowOf(grid).performItemClick(2);
        shadowOf(screen).clickMenuItem(R.id.action_selectphoto_list_moveto_pad);
        shadowOf((ListView) ShadowAlertDialog.getLatestDialog().findViewById(R.id.moveto_or_copyto_listview)).performItemClick(0);
        name = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The name dialog starts filled with the newdoc string, which is accepted unchanged.
        assertEquals(app.getString(R.string.newdoc), ((EditText) name.findViewById(R.id.rename_edittext)).getText().toString());
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        File created = new File(Docs.root(app), app.getString(R.string.newdoc));
        // Moving every page removes the source folder, so its disappearance marks the end of the
        // move.
        await(() -> !doc.exists());
        String[] pages = created.list((d, n) -> n.matches("[0-9]{18}\\.jpg"));
        // The names are 18 digits each, so a string sort is a numeric sort; the first page must
        // keep its place and bytes, and the third its ".original_" file.
        java.util.Arrays.sort(pages);
        assertEquals(3, pages.length);
        assertArrayEquals(first, bytes(new File(created, pages[0])));
        assertTrue(new File(created, ".original_" + pages[2]).exists());
        assertFalse("the moved document's folder is removed", doc.exists());
    }
}
