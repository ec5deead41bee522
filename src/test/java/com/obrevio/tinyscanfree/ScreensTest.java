/*
 * Covers three screens through Robolectric, using documents made by Docs.make. Clicking the first
 * row on the home screen opens the document screen and stores that folder's path, name and parent
 * in the "TinyScanPro" preferences; the camera, gallery and backup buttons each start their own
 * activity. The document screen lists the pages in file-name order and remembers which one was
 * clicked. The edit screen shows the selected page and passes its path on when signing.
 */
package com.obrevio.tinyscanfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrevio.entity.Photo_item;
import com.obrevio.tinyscan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The same preferences file the activities read and write, so values stored by the screens can
     * be checked here.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("TinyScanPro", Context.MODE_PRIVATE);

    @Test
    public void homeOpensADocumentAndStartsNewOnes() throws Exception {
        File doc = Docs.make(app, "Invoice", 1);
        Activity_Main main = Robolectric.buildActivity(Activity_Main.class).setup().get();
        ListView list = main.findViewById(R.id.main_listview);
        shadowOf(list).performItemClick(0);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(Activity_selectListPhotos.class.getName(), next.getComponent().getClassName());
        assertEquals(doc.getPath(), prefs.getString("folder_path", ""));
        assertEquals("Invoice", prefs.getString("folder_name", ""));
        // The stored root is the folder's parent with a trailing slash.
        assertEquals(doc.getParent() + "/", prefs.getString("folder_root_path", ""));

        // Sets "where" to true first, so the camera button resetting it to false can be seen.
        prefs.edit().putBoolean("where", true).commit();
        main.findViewById(R.id.main_camera).performClick();
        assertEquals(Activity_CameraPreview.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(prefs.getBoolean("where", true));
        main.findViewById(R.id.main_gallery).performClick();
        assertEquals(LocalAlbum.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The gallery button sets the save path to the documents root, again with a trailing
        // slash.
        assertEquals(Docs.root(app).getPath() + "/", MyApplication.getApplication(app).getSavePath());
        main.findViewById(R.id.main_backup).performClick();
        assertEquals(com.obrevio.AutoUpload.Backup_Detail_Actiivty.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void documentScreenShowsPagesAndOpensOne() throws Exception {
        File doc = Docs.make(app, "Invoice", 3);
        Docs.open(app, doc);
        Activity_selectListPhotos screen = Robolectric.buildActivity(Activity_selectListPhotos.class).setup().get();
        // Runs the main looper so the page list and size label are filled in before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Invoice", ((TextView) screen.findViewById(R.id.select_listphoto_name)).getText().toString());
        // The size label is a number followed by " KB", for example "12.5 KB".
        assertTrue(((TextView) screen.findViewById(R.id.select_listphoto_length)).getText().toString().matches("[0-9.]+ KB"));
        GridView grid = screen.findViewById(R.id.select_listphoto_grid);
        assertEquals(3, grid.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            // Paths end in 000.jpg, 001.jpg and 002.jpg in turn, so the grid follows file-name
            // order.
            assertTrue(((Photo_item) grid.getAdapter().getItem(i)).getPath().endsWith(String.format("%03d.jpg", i)));
        }
        shadowOf(grid).performItemClick(2);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(Activity_EditPhoto.class.getName(), next.getComponent().getClassName());
        // The clicked position, 2, is stored as "folder_id_select".
        assertEquals(2, prefs.getInt("folder_id_select", -1));
    }

    @Test
    public void editPhotoShowsThePageAndSignsIt() throws Exception {
        File doc = Docs.make(app, "Invoice", 2);
        Docs.open(app, doc);
        // Index 1 picks the second page, whose file name ends in 1001.jpg, as the signing check
        // below confirms.
        prefs.edit().putInt("folder_id_select", 1).commit();
        Activity_EditPhoto screen = Robolectric.buildActivity(Activity_EditPhoto.class).setup().get();
        ImageView image = screen.findViewById(R.id.editphoto_image);
        assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());

        screen.findViewById(R.id.editphoto_sign).performClick();
        assertEquals(Activity_Jpeg_Signature.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(new File(doc, "202601010101011001.jpg").getPath(), MyApplication.getApplication(app).getSignature_photo_path());
        // Opening the signing screen from here clears the first-signature flag.
        assertFalse(MyApplication.getApplication(app).getIs_first_one_jpegSignature());
    }
}
