/*
 * Exercises sharing from the document screen. share opens the share popup of
 * Activity_selectListPhotos, picks JPG and Medium size when asked, and taps an entry of the
 * popup's second list by position; started waits for the activity the screen then launches. The
 * PDF tests check Invoice.pdf inside the document, its page sizes, and the intents for email,
 * open-in and print. The JPG tests check the stream counts, the gallery inserts through the
 * content resolver and the zip used for many pages. setUp makes an empty Invoice folder that each
 * test fills with pages.
 */
package com.obrevio.tinyscanfree;

import static com.obrevio.tinyscanfree.DocumentScreenTest.await;
import static com.obrevio.tinyscanfree.DocumentScreenTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfReader;
import com.obrevio.db.MyDbHelper;
import com.obrevio.tinyscan.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class ExportTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private File doc;

    @Before
    public void setUp() throws Exception {
        MyDbHelper.helper = null;
        // Cleared before every test so content URIs are built from this test's folders.
        Docs.forgetFileProviderRoots();
        doc = new File(Docs.root(app), "Invoice");
        doc.mkdirs();
        new File(app.getExternalFilesDir(""), "MyTinyScan/Folders").mkdirs();
        Docs.open(app, doc);
    }

    /**
     * Each argument is appended to a fixed digit prefix, so "1000" writes 202601010101011000.jpg;
     * every page is a 120 x 160 picture of the same shade.
     */
    private void pages(String... digitsAndIndex) throws Exception {
        for (String d : digitsAndIndex) {
            Docs.jpeg(new File(doc, "20260101010101" + d + ".jpg"), 60, 120, 160);
        }
    }

    private Activity_selectListPhotos share(boolean jpg, int position) {
        return share(jpg, position, false);
    }

    /** Opens the phone's share sheet and taps an entry of its second row, at Large or Medium. */
    private Activity_selectListPhotos share(boolean jpg, int position, boolean medium) {
        Activity_selectListPhotos screen = DocumentScreenTest.open();
        screen.findViewById(R.id.select_listphoto_button_share_relativelayout).performClick();
        // The popup is held in a private field, read here by reflection to reach its buttons and
        // lists.
        PopupWindow sheet = ReflectionHelpers.getField(screen, "menuWindow");
        if (jpg) {
            sheet.getContentView().findViewById(R.id.popu_radiobutton_jpg).performClick();
        }
        if (medium) {
            sheet.getContentView().findViewById(R.id.filesize_size).performClick();
        }
        AdapterView<?> row2 = sheet.getContentView().findViewById(R.id.listview2);
        // The listener is called directly with a null view, so the entry is chosen by position
        // alone.
        row2.getOnItemClickListener().onItemClick(row2, null, position, position);
        return screen;
    }

    private Intent started(Activity_selectListPhotos screen) throws Exception {
        Intent[] next = new Intent[1];
        // getNextStartedActivity takes the intent off the queue, so the one that ends the wait is
        // kept by the lambda instead of being read a second time.
        await(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertNotNull(next[0]);
        return next[0];
    }

    private static void mailApp() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "org.example.mail";
        info.activityInfo.name = "org.example.mail.Compose";
        // A resolver entry for ACTION_SEND_MULTIPLE with a PDF type makes the package manager
        // report one app that takes it, and the email entry then targets that package.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("application/pdf"), info);
    }

    @Test
    public void pdfHasAPagePerImageAtItsSizeAndIsShared() throws Exception {
        pages("1000", "0001", "5002");
        // Position 5 is expected to open a chooser around an ACTION_SEND whose stream is a content
        // URI ending in the document's PDF.
        Intent chooser = started(share(false, 5));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertTrue(uri.getPath().endsWith("/Invoice/Invoice.pdf"));

        PdfReader pdf = new PdfReader(new File(doc, "Invoice.pdf").getPath());
        assertEquals(3, pdf.getNumberOfPages());
        // Expected width and height of pages 1 to 3, each allowed to differ by 1 unit.
        float[][] sizes = {{595, 842}, {612, 792}, {241, 156}};
        for (int i = 0; i < 3; i++) {
            Rectangle page = pdf.getPageSize(i + 1);
            assertEquals(sizes[i][0], page.getWidth(), 1);
            assertEquals(sizes[i][1], page.getHeight(), 1);
        }
    }

    @Test
    public void pdfReachesEmailOpenInAndPrint() throws Exception {
        pages("1000", "1001");
        mailApp();
        Intent email = started(share(false, 0));
        Intent mail = email.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("org.example.mail", mail.getPackage());
        // The email intent names the registered package and carries one stream.
        assertEquals(1, ((ArrayList<?>) mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM)).size());

        // Position 4 wraps an ACTION_VIEW; position 3 starts nothing checked here and is seen
        // instead through pdf_pages and pdf_path, written to preferences once the two-page PDF is
        // ready.
        Intent open = started(share(false, 4));
        assertEquals(Intent.ACTION_VIEW, ((Intent) open.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        share(false, 3);
        await(() -> app.getSharedPreferences("TinyScanPro", 0).getInt("pdf_pages", 0) == 2);
        assertEquals(2, app.getSharedPreferences("TinyScanPro", 0).getInt("pdf_pages", 0));
        assertEquals(new File(doc, "Invoice.pdf").getPath(), app.getSharedPreferences("TinyScanPro", 0).getString("pdf_path", ""));
    }

    @Test
    public void emailToMeAsksForAValidAddress() throws Exception {
        pages("1000");
        mailApp();
        // Position 1 asks for an address in a dialog holding rename_edittext, which appears only
        // after some background work, hence the wait.
        share(false, 1);
        await(() -> ShadowAlertDialog.getLatestDialog() != null
                && ShadowAlertDialog.getLatestDialog().findViewById(R.id.rename_edittext) != null);
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.rename_edittext)).setText("not-an-address");
        // A malformed address brings up a message dialog and stores nothing under email.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(app.getString(R.string.invalidemailaddress),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("", app.getSharedPreferences("TinyScanPro", 0).getString("email", ""));

        Activity_selectListPhotos screen = share(false, 1);
        // The wait passes over the first dialog so that the new prompt is the one filled in.
        await(() -> ShadowAlertDialog.getLatestDialog() != ask
                && ShadowAlertDialog.getLatestDialog().findViewById(R.id.rename_edittext) != null);
        AlertDialog again = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) again.findViewById(R.id.rename_edittext)).setText("ann@example.org");
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // A valid address is saved under email and put first in EXTRA_EMAIL of the intent given to
        // the chooser.
        assertEquals("ann@example.org", app.getSharedPreferences("TinyScanPro", 0).getString("email", ""));
        Intent mail = started(screen).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("ann@example.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void jpgExportSharesPagesZipsManyAndSavesToGallery() throws Exception {
        pages("1000", "1001");
        // At Medium size, position 3 shares the two pages as two streams.
        Intent chooser = started(share(true, 3, true));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("compressed pages before any temporary folder", 2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        chooser = started(share(true, 3));
        send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        // Position 2 saves each page to the gallery with one MediaStore insert, so two pages give
        // two inserts.
        share(true, 2);
        await(() -> shadowOf(app.getContentResolver()).getInsertStatements().size() == 2);
        assertEquals(2, shadowOf(app.getContentResolver()).getInsertStatements().size());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(app.getContentResolver()).getInsertStatements().get(0).getUri());

        for (int i = 2; i < 11; i++) {
            pages(String.format("1%03d", i));
        }
        // With eleven pages the share builds Invoice_jpg.zip under temporary/Zip, holding one
        // entry per page.
        started(share(true, 3));
        File zip = new File(app.getExternalFilesDir(""), "MyTinyScan/temporary/Zip/Invoice_jpg.zip");
        try (ZipFile z = new ZipFile(zip)) {
            assertEquals(11, z.size());
        }
        share(true, 2, true);
        // Eleven more inserts at Medium size bring the count from 2 to 13, followed by the success
        // toast.
        await(() -> shadowOf(app.getContentResolver()).getInsertStatements().size() == 13);
        assertEquals("eleven compressed pages reach the gallery", 13, shadowOf(app.getContentResolver()).getInsertStatements().size());
        await(() -> app.getString(R.string.savegallerysucess).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertEquals(app.getString(R.string.savegallerysucess), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
