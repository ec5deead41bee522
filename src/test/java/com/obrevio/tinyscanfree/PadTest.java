/*
 * Robolectric tests of the tablet forms, run with a smallest width of 600dp so the pad layouts and
 * menu items are used. The first test follows the home camera button through the pad camera to the
 * batch screen and checks that a new document with one page is made under Docs.root. The second
 * opens a two-page Invoice beside a one-page Target and, from the pad menu, checks the shown bars
 * and gallery button, copies page 1 to Target, shares the document as a PDF and deletes page 0.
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

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.AdapterView;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** The pad forms, on a screen of a smallest width of 600dp. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp-w800dp-h1280dp")
public class PadTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        MyDbHelper.helper = null;
        Docs.forgetFileProviderRoots();
        // Both tests go through camera or document paths with external storage reported mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void homeCameraIsThePadCameraAndHandsThePhotoToTheBatchScreen() throws Exception {
        Activity_Main home = Robolectric.buildActivity(Activity_Main.class).setup().get();
        home.findViewById(R.id.main_camera).performClick();
        Intent start = shadowOf(home).getNextStartedActivity();
        // On this width the home camera button opens Activity_PadCamera.
        assertEquals(Activity_PadCamera.class.getName(), start.getComponent().getClassName());
        Activity_PadCamera camera = Robolectric.buildActivity(Activity_PadCamera.class, start).setup().get();
        Intent take = shadowOf(camera).getNextStartedActivityForResult().intent;
        // The test writes a JPEG to the file in the camera's private photo field, then answers its
        // capture request with RESULT_OK.
        Docs.jpeg(ReflectionHelpers.getField(camera, "photo"), 200, 300, 400);
        shadowOf(camera).receiveResult(take, Activity.RESULT_OK, new Intent());

        Activity_MoreProcess1 process = Robolectric.buildActivity(Activity_MoreProcess1.class,
                shadowOf(camera).getNextStartedActivity()).setup().get();
        await(() -> !(boolean) ReflectionHelpers.getField(process, "isRunning"));
        // The batch screen's path field is the new document's folder, which must sit directly
        // under the documents root and hold exactly one page.
        File doc = new File((String) ReflectionHelpers.getField(process, "path"));
        assertEquals(Docs.root(app), doc.getParentFile());
        assertEquals(1, doc.list((d, n) -> n.matches("[0-9]{18}\\.jpg")).length);
    }

    @Test
    public void documentScreenShowsThePadBarCopiesAndSharesFromTheMenu() throws Exception {
        File doc = Docs.make(app, "Invoice", 2);
        File target = Docs.make(app, "Target", 1);
        Docs.open(app, doc);
        Activity_selectListPhotos screen = DocumentScreenTest.open();
        // The phone button bar is hidden while the pad camera bar is shown.
        assertFalse(screen.findViewById(R.id.select_listphoto_button_linearlayout).isShown());
        assertTrue(screen.findViewById(R.id.editphoto_camera_relativelayout).isShown());
        screen.findViewById(R.id.edit_photo_gallery).performClick();
        assertEquals(LocalAlbum.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // The selected menu item enters selection mode, and clicking grid item 1 selects the
        // second page.
        shadowOf(screen).clickMenuItem(R.id.action_selectphoto_list_selected_pad);
        shadowOf((GridView) screen.findViewById(R.id.select_listphoto_grid)).performItemClick(1);
        shadowOf(screen).clickMenuItem(R.id.action_selectphoto_list_copyto_pad);
        ListView targets = ShadowAlertDialog.getLatestDialog().findViewById(R.id.moveto_or_copyto_listview);
        for (int i = 0; i < targets.getAdapter().getCount(); i++) {
            if ("Target".equals(((Photo_info) targets.getAdapter().getItem(i)).getShowname())) {
                shadowOf(targets).performItemClick(i);
            }
        }
        // Target had one page at index 0, so the copy appears at index 1 with the same bytes, and
        // the source keeps its page because this is a copy.
        await(() -> page(target, 1).exists());
        assertArrayEquals(bytes(page(doc, 1)), bytes(page(target, 1)));
        assertTrue(page(doc, 1).exists());

        shadowOf(screen).clickMenuItem(R.id.action_selectphoto_list_share_pad);
        AdapterView<?> row2 = ShadowAlertDialog.getLatestDialog().findViewById(R.id.pad_listview2);
        // Position 5 of the dialog's second list leads to a send of the document's PDF; its
        // listener is called directly.
        row2.getOnItemClickListener().onItemClick(row2, null, 5, 5);
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        // The started intent wraps a send whose EXTRA_STREAM points at Invoice.pdf in the document
        // folder, and that file must now exist.
        Uri pdf = ((Intent) next[0].getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(pdf.getPath().endsWith("/Invoice/Invoice.pdf"));
        assertTrue(new File(doc, "Invoice.pdf").exists());

        shadowOf(screen).clickMenuItem(R.id.action_selectphoto_list_selected_pad);
        // Page 0 is selected for delete; the checks show it goes while page 1 stays.
        shadowOf((GridView) screen.findViewById(R.id.select_listphoto_grid)).performItemClick(0);
        shadowOf(screen).clickMenuItem(R.id.action_selectphoto_list_delete_pad);
        DocumentScreenTest.confirm();
        await(() -> !page(doc, 0).exists());
        assertFalse(page(doc, 0).exists());
        assertTrue(page(doc, 1).exists());
    }
}
