/*
 * Exercises getting pictures into documents: the batch screen Activity_MoreProcess1, fed from
 * MyApplication or from a share intent; the gallery screens LocalAlbum and LocalAlbumDetail with
 * Activity_Detect; and the PDF browser tab of LocalAlbum. batch places the chosen photos in
 * MyApplication, starts the batch screen and waits for its private isRunning field to turn false.
 * folder reads the private path field to find the document the screen wrote. Media is a content
 * provider, registered under MediaStore's authority in one test, that answers every query with the
 * rows in its static list. The tests then check page files, their .original_ copies, NameMaps and
 * PicturePath rows, and which activity starts next.
 */
package com.obrevio.tinyscanfree;

import static com.obrevio.tinyscanfree.DocumentScreenTest.await;
import static com.obrevio.tinyscanfree.DocumentScreenTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrevio.data.AlbumFile;
import com.obrevio.db.MyDbHelper;
import com.obrevio.drawViews.DragGridTest;
import com.obrevio.tinyscan.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImportTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final MyApplication mapp = MyApplication.getApplication(app);
    private File camera;

    /** The device's picture index: MediaStore's images, as the test registers them. */
    public static class Media extends ContentProvider {
        /**
         * Static and shared by every test, so the test that uses it clears it first. Each row must
         * hold as many values as the projection asks for, or MatrixCursor rejects it.
         */
        static final List<Object[]> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Every query returns all rows, whatever the uri, selection, arguments or sort order.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : rows) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Inserts, deletes and updates change nothing.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        MyDbHelper.helper = null;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // camera is a DCIM folder inside the app's external files, where the tests write their
        // photos.
        camera = new File(app.getExternalFilesDir(""), "DCIM");
        camera.mkdirs();
        new File(Docs.root(app), "").mkdirs();
        new File(app.getExternalFilesDir(""), "MyTinyScan/Folders").mkdirs();
    }

    /** A photo of a page, 300 x 400, tagged as turned by 90 degrees when asked. */
    private File photo(File dir, String name, boolean turned) throws Exception {
        File f = new File(dir, name);
        // Shade 40 on a 300 x 400 page. When turned is set, the EXIF orientation tag says rotate
        // 90, so a reader that honours it sees 400 x 300.
        Docs.jpeg(f, 40, 300, 400);
        if (turned) {
            ExifInterface exif = new ExifInterface(f.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
            exif.saveAttributes();
        }
        return f;
    }

    private Activity_MoreProcess1 batch(File... photos) throws Exception {
        ArrayList<AlbumFile> pictures = new ArrayList<>();
        for (File p : photos) {
            AlbumFile f = new AlbumFile();
            f.setPath(p.getPath());
            pictures.add(f);
        }
        // The batch screen takes its pictures and its save path from MyApplication, so both are
        // set before it starts; the path ends in '/'.
        mapp.setPicturepath(pictures);
        mapp.setSavePath(Docs.root(app) + "/");
        app.getSharedPreferences("TinyScanPro", 0).edit().putBoolean("where", false).commit();
        return finish(Robolectric.buildActivity(Activity_MoreProcess1.class).setup().visible().get());
    }

    private static Activity_MoreProcess1 finish(Activity_MoreProcess1 process) throws Exception {
        // isRunning is a private field of the screen; the wait ends once it reads false or after
        // about 5 seconds.
        await(() -> !(boolean) ReflectionHelpers.getField(process, "isRunning"));
        return process;
    }

    private static File folder(Activity_MoreProcess1 process) {
        return new File((String) ReflectionHelpers.getField(process, "path"));
    }

    private static String[] pages(File doc) {
        // Only names made of 18 digits plus .jpg count as pages, so .original_ copies and PDFs are
        // left out; sorting gives page order.
        String[] pages = doc.list((d, n) -> n.matches("[0-9]{18}\\.jpg"));
        Arrays.sort(pages);
        return pages;
    }

    private static void name(Activity_MoreProcess1 process, String name) {
        ((EditText) process.findViewById(R.id.moreprocess_text5)).setText(name);
        process.findViewById(R.id.moreprocess_save).performClick();
        idle();
    }

    @Test
    public void batchMakesFilteredTurnedPagesAndSavesUnderTheRules() throws Exception {
        new File(Docs.root(app), "Taken").mkdirs();
        // Photo a is tagged as turned and b is not, and a folder named Taken exists for the name
        // check below.
        Activity_MoreProcess1 process = batch(photo(camera, "a.jpg", true), photo(camera, "b.jpg", false));
        File doc = folder(process);
        // Until it is named, the document lives in a folder whose name starts with "Doc ".
        assertTrue(doc.getName(), doc.getName().startsWith("Doc "));
        String[] pages = pages(doc);
        assertEquals(2, pages.length);
        Bitmap first = BitmapFactory.decodeFile(new File(doc, pages[0]).getPath());
        // The turned 300 x 400 photo comes out as a 400 x 300 page.
        assertEquals(400, first.getWidth());
        assertEquals(300, first.getHeight());
        int p = first.getPixel(10, 10);
        // The corner pixel is expected near either extreme of the red channel: above 200 or below
        // 50.
        assertTrue(Color.red(p) > 200 || Color.red(p) < 50);
        assertTrue(new File(doc, ".original_" + pages[1]).exists());
        // Each processed picture adds one row to PicturePath, so two photos give two rows.
        try (Cursor c = MyDbHelper.getHelper(app).getReadableDatabase().rawQuery("SELECT count(*) FROM PicturePath", null)) {
            c.moveToFirst();
            assertEquals(2, c.getInt(0));
        }

        // A blank name and an existing folder name are each refused with a toast.
        name(process, " ");
        assertEquals(app.getString(R.string.filenameisrequired), ShadowToast.getTextOfLatestToast());
        name(process, "Taken");
        assertEquals(app.getString(R.string.filealreadyexists), ShadowToast.getTextOfLatestToast());
        // The slash becomes '-', and '-' plus 14 digits is added, giving Q1-Q2- and the digits.
        // NameMaps keeps Q1/Q2 as the showname, and saving opens the document screen.
        name(process, "Q1/Q2");
        String saved = app.getSharedPreferences("TinyScanPro", 0).getString("folder_name", "");
        assertTrue(saved, saved.matches("Q1-Q2-[0-9]{14}"));
        assertEquals(2, pages(new File(Docs.root(app), saved)).length);
        try (Cursor c = MyDbHelper.getHelper(app).getReadableDatabase()
                .rawQuery("SELECT showname FROM NameMaps WHERE realname = ?", new String[]{saved})) {
            assertTrue(c.moveToFirst());
            assertEquals("Q1/Q2", c.getString(0));
        }
        Intent opened = shadowOf(process).getNextStartedActivity();
        assertEquals(Activity_selectListPhotos.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void largePicturesAreCappedKeepingTheirShape() throws Exception {
        // max caps a page's pixel count. A 300 x 400 photo is 120000 pixels, so the page is scaled
        // down, for example to 150 x 200 = 30000; the checks allow 2 % slack in area and 0.02 in
        // the width-to-height ratio.
        mapp.max = 30000;
        Activity_MoreProcess1 process = batch(photo(camera, "big.jpg", false));
        Bitmap page = BitmapFactory.decodeFile(new File(folder(process), pages(folder(process))[0]).getPath());
        assertTrue(page.getWidth() * page.getHeight() <= 30000 * 1.02);
        assertEquals(0.75, (double) page.getWidth() / page.getHeight(), 0.02);
    }

    @Test
    public void batchReordersDeletesAndDiscards() throws Exception {
        Activity_MoreProcess1 process = batch(photo(camera, "a.jpg", true), photo(camera, "b.jpg", false), photo(camera, "c.jpg", false));
        // Dragging index 0 to 2 moves the turned photo a to the end, so the third page is the
        // 400-wide one.
        DragGridTest.drag(process.findViewById(R.id.more_drag_grid), 0, 2);
        name(process, "Turned");
        File turned = new File(Docs.root(app), "Turned");
        String[] pages = pages(turned);
        // 400 - 100 = 300, so this holds only when the third page is 400 wide.
        assertEquals(300, BitmapFactory.decodeFile(new File(turned, pages[2]).getPath()).getWidth() - 100);
        for (String page : pages) {
            // Each .original_ copy must match its page's width, which shows the reorder moved each
            // pair together.
            assertEquals("the companion follows " + page, BitmapFactory.decodeFile(new File(turned, page).getPath()).getWidth(),
                    BitmapFactory.decodeFile(new File(turned, ".original_" + page).getPath()).getWidth());
        }

        process = batch(photo(camera, "d.jpg", false), photo(camera, "e.jpg", false));
        GridView grid = process.findViewById(R.id.more_drag_grid);
        // Deleting the first page and confirming leaves one page and its .original_ copy: two
        // files.
        grid.getChildAt(0).findViewById(R.id.moreprocess_delete).performClick();
        DocumentScreenTest.confirm();
        assertEquals(2, folder(process).list().length);

        // Back brings up a dialog whose neutral button discards the document: its folder is
        // removed and the screen finishes, while the Turned document remains.
        process.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        DocumentScreenTest.press(DialogInterface.BUTTON_NEUTRAL);
        assertFalse(folder(process).exists());
        assertTrue(process.isFinishing());
        assertTrue(turned.exists());
    }

    @Test
    public void sharedImagesBecomeANewDocument() throws Exception {
        File outside = new File(app.getExternalFilesDir(""), "Shared");
        outside.mkdirs();
        // Two file URIs from a folder outside MyTinyScan arrive as ACTION_SEND_MULTIPLE, the way
        // another app shares images.
        ArrayList<Uri> streams = new ArrayList<>(List.of(Uri.fromFile(photo(outside, "x.jpg", false)),
                Uri.fromFile(photo(outside, "y.jpg", false))));
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/jpeg")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams);
        Activity_MoreProcess1 process = Robolectric.buildActivity(Activity_MoreProcess1.class, share).setup().get();
        // path starts out null here, so the test waits for it to be set before waiting on
        // isRunning.
        await(() -> ReflectionHelpers.getField(process, "path") != null);
        finish(process);
        assertEquals(2, pages(folder(process)).length);
        // The new document is placed directly under the Documents root.
        assertEquals(Docs.root(app).getPath(), folder(process).getParent());
    }

    @Test
    public void galleryThumbnailLoadsFromAFolderNamedContent() throws Exception {
        // The path has a folder named content in it; wrapped with the FILE scheme, it must still
        // load as a local file.
        File picture = new File(app.getExternalFilesDir(""), "Pictures/content/photo.jpg");
        picture.getParentFile().mkdirs();
        Docs.jpeg(picture, 80, 120, 160);
        assertNotNull(com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImageSync(
                com.nostra13.universalimageloader.core.download.ImageDownloader.Scheme.FILE.wrap(picture.getPath())));
    }

    @Test
    public void galleryListsFoldersLargestFirstAndHandsOnThePicks() throws Exception {
        File holiday = new File(app.getExternalFilesDir(""), "Pictures/Holiday");
        holiday.mkdirs();
        Media.rows.clear();
        // Each row holds a file path, a folder name and 0: one DCIM picture and two Holiday
        // pictures.
        Media.rows.add(new Object[]{photo(camera, "c1.jpg", false).getPath(), "DCIM", 0});
        for (String n : new String[]{"h1.jpg", "h2.jpg"}) {
            Media.rows.add(new Object[]{photo(holiday, n, false).getPath(), "Holiday", 0});
        }
        // Registers Media under MediaStore's authority so the album's queries reach these rows.
        Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY);

        LocalAlbum album = Robolectric.buildActivity(LocalAlbum.class).setup().get();
        await(() -> mapp.getmAlbumFolders().size() == 2);
        ListView folders = album.findViewById(R.id.local_album_list);
        // Folders are listed largest first, so Holiday, with two pictures, leads as Holiday(2).
        assertEquals("Holiday(2)", ((TextView) folders.getAdapter().getView(0, null, folders).findViewById(R.id.textview)).getText());
        shadowOf(folders).performItemClick(0);
        Intent detailIntent = shadowOf(album).getNextStartedActivity();

        LocalAlbumDetail detail = Robolectric.buildActivity(LocalAlbumDetail.class, detailIntent).setup().get();
        GridView grid = detail.findViewById(R.id.gridview);
        assertEquals(2, grid.getAdapter().getCount());
        // Both pictures are checked through the checkbox of a freshly built row view.
        for (int i = 0; i < 2; i++) {
            ((android.widget.CheckBox) grid.getAdapter().getView(i, null, grid).findViewById(androidx.appcompat.R.id.checkbox)).setChecked(true);
        }
        detail.findViewById(R.id.album_finish).performClick();
        // Two picks go straight to the batch screen, with both paths in picturepath.
        assertEquals(Activity_MoreProcess1.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, mapp.getPicturepath().size());

        // The picks are held in MyApplication, so they are cleared before choosing a single one.
        mapp.clearCheckeditems();
        ((android.widget.CheckBox) grid.getAdapter().getView(1, null, grid).findViewById(androidx.appcompat.R.id.checkbox)).setChecked(true);
        detail.findViewById(R.id.album_finish).performClick();
        // A single pick goes through Activity_Detect, which passes it on to the batch screen with
        // h2.jpg as the only path.
        Intent detect = shadowOf(detail).getNextStartedActivity();
        assertEquals(Activity_Detect.class.getName(), detect.getComponent().getClassName());
        Activity_Detect one = Robolectric.buildActivity(Activity_Detect.class, detect).setup().get();
        assertEquals(Activity_MoreProcess1.class.getName(), shadowOf(one).getNextStartedActivity().getComponent().getClassName());
        assertEquals(new File(holiday, "h2.jpg").getPath(), mapp.getPicturepath().get(0).getPath());
    }

    private static java.util.List<String> rows(ListView list) {
        java.util.List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row view is itself a TextView.
            rows.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        }
        return rows;
    }

    private static void open(ListView list, String row) {
        // Clicks the row whose text matches exactly, found by its index in rows.
        shadowOf(list).performItemClick(rows(list).indexOf(row));
    }

    @Test
    public void pdfTabBrowsesTheDocumentsAndGoesBackUp() throws Exception {
        for (String name : new String[]{"Invoice", "Receipts"}) {
            File doc = Docs.make(app, name, 1);
            // Each document gets a PDF named after its folder for the browser to list.
            java.nio.file.Files.write(new File(doc, name + ".pdf").toPath(), "%PDF".getBytes());
        }
        LocalAlbum album = Robolectric.buildActivity(LocalAlbum.class).setup().get();
        // The PDF tab opens at a level whose list includes MyTinyScan.
        album.findViewById(R.id.localpdf).performClick();
        ListView list = album.findViewById(R.id.local_pdf_list);
        assertTrue(rows(list).contains("MyTinyScan"));
        open(list, "MyTinyScan");
        open(list, "Documents");
        // Below the top level the first row is Back to ../, followed by the folder's entries.
        assertEquals(List.of("Back to ../", "Invoice", "Receipts"), rows(list));
        open(list, "Invoice");
        assertEquals(List.of("Back to ../", "Invoice.pdf"), rows(list));
        // Opening a PDF sets the title to the document's name and leaves the list as it was.
        open(list, "Invoice.pdf");
        assertEquals("Invoice", album.getSupportActionBar().getTitle());
        assertEquals(List.of("Back to ../", "Invoice.pdf"), rows(list));

        // Back to ../ climbs one level, and the title becomes the name of the folder now shown.
        open(list, "Back to ../");
        assertEquals("Documents", album.getSupportActionBar().getTitle());
        // The home button also climbs one level, to the folder that holds Documents.
        shadowOf(album).clickMenuItem(android.R.id.home);
        assertTrue(rows(list).contains("Documents"));
        // The back key climbs one level while there is one above; from the top level it finishes
        // the screen.
        album.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(rows(list).contains("MyTinyScan"));
        assertFalse(album.isFinishing());
        album.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(album.isFinishing());
    }
}
