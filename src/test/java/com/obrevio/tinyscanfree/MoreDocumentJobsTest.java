/*
 * Robolectric tests of the document screen's further jobs: sending to cloud targets from the share
 * sheet, choosing which targets are listed, serving documents over a local WiFi HTTP server,
 * rebuilding the PDF when Back follows a change, adding pages through the camera, and showing the
 * privacy page. Before each test a two-page "Invoice" document is made and opened, so every test
 * starts from the same pages. The helpers cloud and next open the share sheet, pick a target by
 * id, then wait for and return the activity that target starts. deleteAPageAndGoBack drives a
 * delete to its end before pressing Back. Work that finishes on other threads is waited for with
 * await rather than assumed done.
 */
package com.obrevio.tinyscanfree;

import static com.obrevio.tinyscanfree.DocumentScreenTest.await;
import static com.obrevio.tinyscanfree.DocumentScreenTest.bytes;
import static com.obrevio.tinyscanfree.DocumentScreenTest.confirm;
import static com.obrevio.tinyscanfree.DocumentScreenTest.longPress;
import static com.obrevio.tinyscanfree.DocumentScreenTest.page;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.itextpdf.text.pdf.PdfReader;
import com.obrevio.db.MyDbHelper;
import com.obrevio.tinyscan.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MoreDocumentJobsTest {
    /**
     * The Robolectric application context, used by the file helpers and string lookups in every
     * test.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Application object through which the WiFi test reads the running server, its port and its
     * password.
     */
    private final MyApplication mapp = MyApplication.getApplication(app);
    /**
     * Folder of the document under test; made in setUp and replaced by the test that needs a
     * longer name.
     */
    private File doc;

    @Before
    public void setUp() throws Exception {
        // The helper is a static field, so it is cleared here to keep one test's database helper
        // from carrying into the next.
        MyDbHelper.helper = null;
        Docs.forgetFileProviderRoots();
        // Two pages, at indexes 0 and 1, are what the tests below count from.
        doc = Docs.make(app, "Invoice", 2);
        Docs.open(app, doc);
    }

    /** Opens the share sheet and taps the cloud target with the given id. */
    private Activity_selectListPhotos cloud(int id) {
        Activity_selectListPhotos screen = DocumentScreenTest.open();
        screen.findViewById(R.id.select_listphoto_button_share_relativelayout).performClick();
        // The popup is read from the screen's private menuWindow field, because the share button
        // shows it without returning it.
        PopupWindow sheet = ReflectionHelpers.getField(screen, "menuWindow");
        AdapterView<?> row1 = sheet.getContentView().findViewById(R.id.listview1);
        for (int i = 0; i < row1.getAdapter().getCount(); i++) {
            // Each row is a HashMap whose "id" entry is compared with the boxed int, so a row
            // matches only when that entry is an Integer of the same value; the listener is called
            // directly with a null view and the row's position as both position and id.
            if (((HashMap<?, ?>) row1.getAdapter().getItem(i)).get("id").equals(id)) {
                row1.getOnItemClickListener().onItemClick(row1, null, i, i);
                return screen;
            }
        }
        // Thrown as an AssertionError with "not listed" in its message, which the default-cloud
        // test catches to prove a target was removed.
        throw new AssertionError("target " + id + " not listed");
    }

    /**
     * getNextStartedActivity takes the intent off Robolectric's queue, so the polled value is kept
     * in a one-element array and returned, not fetched a second time; waiting lets a start that
     * follows background work still be caught.
     */
    private static Intent next(Activity screen) throws InterruptedException {
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void cloudTargetOpensItsAppOrAsksToInstallIt() throws Exception {
        // With nothing on the device able to take a PDF send, target 0 shows a dialog titled with
        // the target's name instead of starting anything.
        cloud(0);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Dropbox".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        assertEquals("Dropbox", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // Registering a resolver for ACTION_SEND_MULTIPLE with the PDF type makes the same
        // target's app appear installed.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.dropbox.android";
        info.activityInfo.name = "com.dropbox.android.Upload";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND_MULTIPLE).setType("application/pdf"), info);
        // The started intent carries the actual send in EXTRA_INTENT, and that inner intent is
        // addressed to the registered package.
        assertEquals("com.dropbox.android", ((Intent) next(cloud(0)).getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());
    }

    @Test
    public void defaultCloudScreenChangesTheListedTargets() throws Exception {
        // Target id 9 sends nothing; it opens the screen that picks which targets appear.
        Activity_selectListPhotos screen = cloud(9);
        assertEquals(DefulatCloud_Activity.class.getName(), next(screen).getComponent().getClassName());
        DefulatCloud_Activity choose = Robolectric.buildActivity(DefulatCloud_Activity.class).setup().get();
        // The chooser's list is the only child of its content frame, so it is found by position
        // rather than by id.
        ListView list = (ListView) ((android.view.ViewGroup) choose.findViewById(android.R.id.content)).getChildAt(0);
        shadowOf(list).performItemClick(0);
        // If target 0 is still found, cloud clicks it and returns, and the IllegalStateException,
        // not being an AssertionError, escapes the catch and fails the test; only the "not listed"
        // AssertionError passes.
        try {
            cloud(0);
            throw new IllegalStateException("Dropbox still listed");
        } catch (AssertionError expected) {
            assertTrue(expected.getMessage().contains("not listed"));
        }
        // Target 2 must still be listed, or cloud throws and the test fails.
        cloud(2);
    }

    @Test
    public void wifiTransferServesTheDocumentsOverWebDav() throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // Target id 6 starts the help screen and the server, which the test waits for through
        // getSs.
        Activity_selectListPhotos screen = cloud(6);
        Intent help = next(screen);
        assertEquals(Activity_WifiHelp.class.getName(), help.getComponent().getClassName());
        await(() -> mapp.getSs() != null);
        try {
            Activity_WifiHelp helpScreen = Robolectric.buildActivity(Activity_WifiHelp.class, help).setup().get();
            String shown = ((TextView) ((android.view.ViewGroup) helpScreen.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
            // The help text shows the loopback URL with the server's port on its own line and ends
            // with the user and password lines.
            assertTrue(shown, shown.contains("http://127.0.0.1:" + mapp.getPort() + "\n"));
            assertTrue(shown, shown.endsWith("User: scan\nPassword: " + mapp.getWifiPassword()));

            String base = "http://127.0.0.1:" + mapp.getPort() + "/";
            // A request without credentials is refused with 401.
            assertEquals(401, ((HttpURLConnection) new URL(base + "Documents/").openConnection()).getResponseCode());
            // Basic authentication sends "scan:<password>" encoded in Base64.
            String login = "Basic " + Base64.getEncoder().encodeToString(("scan:" + mapp.getWifiPassword()).getBytes());
            HttpURLConnection list = (HttpURLConnection) new URL(base + "Documents/").openConnection();
            list.setRequestProperty("Authorization", login);
            String listing;
            try (InputStream in = list.getInputStream()) {
                listing = new String(in.readAllBytes());
            }
            // The Documents listing names the Invoice folder, and a page is then fetched by its
            // file name under Documents/Invoice/.
            assertTrue(listing, listing.contains("Invoice"));
            URLConnection fetch = new URL(base + "Documents/Invoice/" + page(doc, 1).getName()).openConnection();
            fetch.setRequestProperty("Authorization", login);
            try (InputStream in = fetch.getInputStream()) {
                assertArrayEquals(bytes(page(doc, 1)), in.readAllBytes());
            }
        } finally {
            // The server is stopped even when an assertion fails, so it does not outlive this
            // test.
            mapp.getSs().stop();
        }
    }

    /** Deletes the document's first page on its screen and, once the delete is done, presses Back. */
    private Activity_selectListPhotos deleteAPageAndGoBack() throws Exception {
        Activity_selectListPhotos screen = DocumentScreenTest.open();
        // Long-pressing grid item 0 enters selection mode with the first page selected.
        longPress(screen.findViewById(R.id.select_listphoto_grid), 0);
        screen.findViewById(R.id.select_listphoto_onlong_delete_relativelayout).performClick();
        confirm();
        // The delete's worker ends by leaving selection mode, which hides the long-press bar.
        View bar = screen.findViewById(R.id.select_listphoto_onlong_linearlayout);
        // Back is pressed only when the page file is gone and the bar is hidden, so the Back
        // handling sees the finished delete rather than racing the worker.
        await(() -> !page(doc, 0).exists() && bar.getVisibility() == View.GONE);
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        return screen;
    }

    @Test
    public void backAfterAChangeRebuildsTheDocumentPdf() throws Exception {
        // Writing a JPEG at index 2 gives the document a third page, so after one delete the
        // rebuilt PDF should hold 2 pages.
        Docs.jpeg(page(doc, 2), 100, 120, 160);
        Activity_selectListPhotos screen = deleteAPageAndGoBack();
        // The finish is waited for because the PDF is written before the screen closes.
        await(screen::isFinishing);
        assertTrue(screen.isFinishing());
        // The PDF sits in the document folder under the document's name.
        assertEquals(2, new PdfReader(new File(doc, "Invoice.pdf").getPath()).getNumberOfPages());
    }

    @Test
    public void backWhenThePdfCannotBeWrittenSaysSoAndStays() throws Exception {
        // With a 252-character name, "<name>.pdf" is longer than a file name may be.
        doc = Docs.make(app, "N".repeat(252), 2);
        Docs.open(app, doc);
        Activity_selectListPhotos screen = deleteAPageAndGoBack();
        // The delete itself succeeds; only the PDF write on Back fails, which shows the exportfail
        // toast and keeps the screen open.
        await(() -> app.getString(R.string.exportfail).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(app.getString(R.string.exportfail), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void addPagesByCameraComesBackToTheDocument() throws Exception {
        // External storage is reported as mounted before the camera button is pressed.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        Activity_selectListPhotos screen = DocumentScreenTest.open();
        screen.findViewById(R.id.select_listphoto_button_camera_relativelayout).performClick();
        Intent start = shadowOf(screen).getNextStartedActivity();
        assertEquals(Activity_CameraPreview.class.getName(), start.getComponent().getClassName());
        Activity_CameraPreview camera = Robolectric.buildActivity(Activity_CameraPreview.class, start).setup().get();
        // The camera screen asks another activity for the capture; the test writes a JPEG to the
        // file in its private photo field and then answers that request with RESULT_OK.
        Intent take = shadowOf(camera).getNextStartedActivityForResult().intent;
        File photo = ReflectionHelpers.getField(camera, "photo");
        Docs.jpeg(photo, 200, 300, 400);
        shadowOf(camera).receiveResult(take, Activity.RESULT_OK, new Intent());

        // After the capture the camera screen starts the batch screen with the new photo.
        Intent batch = shadowOf(camera).getNextStartedActivity();
        Activity_MoreProcess1 process = Robolectric.buildActivity(Activity_MoreProcess1.class, batch).setup().get();
        // The batch screen works while isRunning is true; Save is pressed only after it clears.
        await(() -> !(boolean) ReflectionHelpers.getField(process, "isRunning"));
        process.findViewById(R.id.moreprocess_save).performClick();
        Intent back = shadowOf(process).getNextStartedActivity();
        assertEquals(Activity_selectListPhotos.class.getName(), back.getComponent().getClassName());
        // Page files are named by 18 digits and ".jpg": the two made in setUp plus the one from
        // the camera give 3.
        List<String> pages = List.of(doc.list((d, n) -> n.matches("[0-9]{18}\\.jpg")));
        assertEquals(pages.toString(), 3, pages.size());
        assertTrue(camera.isFinishing());
    }

    @Test
    public void privacyPagesLoadThePolicy() {
        // Both screens must load the same privacy policy address into their webView.
        for (Class<? extends Activity> screen : List.of(WebViewActivity.class, SelfdefinedNameActivity.class)) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            WebView web = activity.findViewById(R.id.webView);
            assertEquals("http://www.scanner-site.example/scannerprivacy/", shadowOf(web).getLastLoadedUrl());
        }
    }
}
