/*
 * Checks restore from Drive under Robolectric and holds the helpers BackupTest also uses: signedIn
 * answers the screen's sign-in, idle runs the main looper, and await polls a condition. Each test
 * starts a DriveStandIn over a temporary folder and writes its root URL under drive_root_url in
 * TinyScanPro. It then uploads any backup zip through a real Drive client built on that URL,
 * clicks restore, and waits for the toast that reports the outcome.
 */
package com.obrevio.AutoUpload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.google.api.client.http.FileContent;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.obrevio.tinyscan.R;
import com.obrevio.tools.FileToZip;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import standin.DriveStandIn;

@RunWith(RobolectricTestRunner.class)
public class RestoreTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private DriveStandIn drive;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        drive = new DriveStandIn(0, tmp.newFolder("drive")).start();
        app.getSharedPreferences("TinyScanPro", Context.MODE_PRIVATE).edit()
                .putString("drive_root_url", drive.rootUrl()).commit();
        // Non-zero StatFs counts for external storage let free-space queries on that path see
        // room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
    }

    @After
    public void tearDown() {
        drive.stop();
    }

    /** Opens the backup screen with no account and answers its sign-in as the user would. */
    static Backup_Detail_Actiivty signedIn(String account) {
        // With no account, the screen starts a sign-in activity for result. The helper takes that
        // intent, returns RESULT_OK carrying the account name under KEY_ACCOUNT_NAME, and idles so
        // the result is handled before the activity is returned.
        Backup_Detail_Actiivty activity = Robolectric.buildActivity(Backup_Detail_Actiivty.class).setup().get();
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account));
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Runs every main-looper task that is due now.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 200 times with 50 ms sleeps, about 10 seconds in all; it does not fail on
     * timeout, so callers assert afterwards. The last idle runs whatever the final step posted
     * before the caller checks.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void restoreBringsBackTheBackedUpDocument() throws Exception {
        // The tree sits under a phone folder, and that folder is passed to FileToZip as the source
        // root, so entries start at MyTinyScan as they would on the device.
        File tree = new File(tmp.getRoot(), "phone/MyTinyScan/Documents/Invoice");
        tree.mkdirs();
        Files.write(new File(tree, "202601010101011000.jpg").toPath(), "page one".getBytes());
        File zipDir = tmp.newFolder("zip");
        FileToZip.fileToZip(tree.getParentFile().getParent() + "/", zipDir.getPath() + "/", "TinyScanner_backup", null, 1, false);
        // Every request carries a fixed Bearer header, and the client talks to the server's root
        // URL.
        Drive client = new Drive.Builder(new NetHttpTransport(), new GsonFactory(),
                request -> request.getHeaders().setAuthorization("Bearer test")).setRootUrl(drive.rootUrl()).build();
        // The name ends in _TinyScanner_backup, the suffix BackupTest expects after Build.MODEL.
        com.google.api.services.drive.model.File meta = new com.google.api.services.drive.model.File()
                .setName("Pixel_TinyScanner_backup");
        client.files().create(meta, new FileContent("application/zip", new File(zipDir, "TinyScanner_backup.zip"))).execute();

        app.getSharedPreferences("TinyScanPro", Context.MODE_PRIVATE).edit().putBoolean("is_exsit_data", true).commit();
        Robolectric.buildActivity(com.obrevio.tinyscanfree.Activity_Main.class).setup();
        Backup_Detail_Actiivty activity = signedIn("ann@example.org");
        activity.findViewById(R.id.backdetail_restore_linearlayout).performClick();
        File page = new File(activity.getExternalFilesDir(""), "MyTinyScan/Documents/Invoice/202601010101011000.jpg");
        // Waits for the restored page, then for the restorecomplete toast.
        await(page::exists);
        assertEquals("page one", new String(Files.readAllBytes(page.toPath())));
        await(() -> activity.getString(R.string.restorecomplete).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(activity.getString(R.string.restorecomplete), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void restoreOfACutOffBackupSaysItFailed() throws Exception {
        // 20000 seeded random bytes barely compress, so cutting the zip to its first 10000 bytes
        // ends it inside the entry data and leaves no central directory.
        java.io.ByteArrayOutputStream zip = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(zip)) {
            out.putNextEntry(new java.util.zip.ZipEntry("MyTinyScan/Documents/Invoice/202601010101011000.jpg"));
            byte[] page = new byte[20000];
            new java.util.Random(1).nextBytes(page);
            out.write(page);
        }
        File cut = tmp.newFile("cut.zip");
        Files.write(cut.toPath(), java.util.Arrays.copyOf(zip.toByteArray(), 10000));
        Drive client = new Drive.Builder(new NetHttpTransport(), new GsonFactory(),
                request -> request.getHeaders().setAuthorization("Bearer test")).setRootUrl(drive.rootUrl()).build();
        client.files().create(new com.google.api.services.drive.model.File().setName("Pixel_TinyScanner_backup"),
                new FileContent("application/zip", cut)).execute();

        Backup_Detail_Actiivty activity = signedIn("ann@example.org");
        activity.findViewById(R.id.backdetail_restore_linearlayout).performClick();
        String message = activity.getString(R.string.restorefail);
        await(() -> message.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void restoreWithNoBackupSaysSo() throws Exception {
        // With nothing uploaded, restore must toast nobackupfile and must not create the Documents
        // folder.
        Backup_Detail_Actiivty activity = signedIn("ann@example.org");
        activity.findViewById(R.id.backdetail_restore_linearlayout).performClick();
        String message = activity.getString(R.string.nobackupfile);
        await(() -> message.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertFalse(new File(activity.getExternalFilesDir(""), "MyTinyScan/Documents").exists());
    }
}
