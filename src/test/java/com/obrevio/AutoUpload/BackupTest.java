/*
 * Exercises the backup screen end to end under Robolectric against a DriveStandIn serving a
 * temporary folder. setUp starts that server and writes its root URL to the TinyScanPro
 * preferences under drive_root_url before any screen is built. Tests sign in through
 * RestoreTest.signedIn, click views, and then read back preferences, notifications, alarms and the
 * server's files. backUp runs the service a click queues and waits for it to stop itself, while
 * storedZip lists what the server holds by reading its index.json. The wifi helper sets the shadow
 * connectivity state that decides whether a backup asks first.
 */
package com.obrevio.AutoUpload;

import static com.obrevio.AutoUpload.RestoreTest.await;
import static com.obrevio.AutoUpload.RestoreTest.signedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.widget.Switch;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obrevio.notification.BackUpReceiver;
import com.obrevio.tinyscan.R;
import com.obrevio.data.AlbumFile;
import com.obrevio.tinyscanfree.Activity_Main;
import com.obrevio.tinyscanfree.Activity_MoreProcess1;
import com.obrevio.tinyscanfree.MyApplication;
import com.obrevio.tools.BackupAlarm;
import com.obrevio.tools.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.Map;
import java.util.TreeSet;
import java.util.zip.ZipFile;

import standin.DriveStandIn;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    /**
     * Fresh for each test and deleted after it; it holds the server's folder and the reminder
     * test's photo.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("TinyScanPro", Context.MODE_PRIVATE);
    /**
     * Replaced mid-test by backUpWithOtherFilesButNoFolderMakesTheFolder, so tearDown stops
     * whichever instance is current.
     */
    private DriveStandIn drive;
    private File driveFolder;

    @Before
    public void setUp() throws Exception {
        driveFolder = tmp.newFolder("drive");
        drive = new DriveStandIn(0, driveFolder).start();
        // commit writes synchronously, so the URL is in place before any activity is built.
        prefs.edit().putString("drive_root_url", drive.rootUrl()).commit();
    }

    @After
    public void tearDown() {
        drive.stop();
    }

    /**
     * Sets both the active network (wifi or mobile) and the wifi slot's own state, so a check of
     * either one gets the same answer; wifi(false) leaves a connected mobile network and a
     * disconnected wifi.
     */
    private void wifi(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                on ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(network);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    @Test
    public void settingsPersistAndSignInAndOutWork() {
        // Signing in is expected to store 1 as the chosen provider.
        Backup_Detail_Actiivty screen = signedIn("ann@example.org");
        assertEquals(1, prefs.getInt("googledrive_onedrive_dropbox", 0));
        assertNotNull(GoogleSignIn.getLastSignedInAccount(app));
        // Clicking the row, not the switch, toggles auto backup; with false as the getBoolean
        // default, only a stored true passes.
        screen.findViewById(R.id.backupdetail_antubackup_relativelayout).performClick();
        assertTrue(prefs.getBoolean("_is_autobackup", false));
        ((Switch) screen.findViewById(R.id.backupdetail_original_pictures_checkbox)).setChecked(true);
        assertTrue(prefs.getBoolean("is_save_original_pictures", false));
        // The wifi-only row starts on, so one click stores false; with true as the default, the
        // assertion fails if nothing was written.
        screen.findViewById(R.id.backupdetail_wifionly_relativelayout).performClick();
        assertFalse(prefs.getBoolean("is_backupwifionly", true));

        // A stored last-backup stamp and a second screen built afterwards check that the label and
        // the auto-backup switch are read back from preferences; the label is the lastbackup
        // string, a colon and the stamp.
        prefs.edit().putString("lastbackups_date1", "03/07/2026 09:05:04").commit();
        Backup_Detail_Actiivty again = Robolectric.buildActivity(Backup_Detail_Actiivty.class).setup().get();
        assertEquals(again.getString(R.string.lastbackup) + ": 03/07/2026 09:05:04",
                ((android.widget.TextView) again.findViewById(R.id.lastbackup_date_textview)).getText().toString());
        assertTrue(((Switch) again.findViewById(R.id.backupdetail_antubackup_checkbox)).isChecked());

        // Logging out goes through a confirmation dialog, and its positive button is pressed
        // before anything is checked.
        shadowOf(again).clickMenuItem(R.id.backupdetail_changetologout);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work posted to the main looper so the sign-out has finished before the checks; the
        // -1 default means the provider must be explicitly stored as 0.
        RestoreTest.idle();
        assertNull(GoogleSignIn.getLastSignedInAccount(app));
        assertEquals(0, prefs.getInt("googledrive_onedrive_dropbox", -1));
        assertTrue(again.isFinishing());
    }

    /**
     * Lays out one document folder with a page and its hidden .original_ copy, so a backup's zip
     * shows whether originals were included.
     */
    private File makeData() throws Exception {
        File doc = new File(app.getExternalFilesDir(""), "MyTinyScan/Documents/Invoice");
        doc.mkdirs();
        Files.write(new File(doc, "202601010101011000.jpg").toPath(), "page".getBytes());
        Files.write(new File(doc, ".original_202601010101011000.jpg").toPath(), "orig".getBytes());
        return doc;
    }

    /**
     * Reads the server's index.json, a map from file id to metadata. For every entry of type
     * application/zip, it checks the name is Build.MODEL plus _TinyScanner_backup and adds the
     * entry names of its <id>.bin file. The TreeSet makes comparisons order-free; names from
     * several zips would be merged, which is why the backup test counts zips separately.
     */
    private TreeSet<String> storedZip() throws Exception {
        JsonObject index = JsonParser.parseString(Files.readString(new File(driveFolder, "index.json").toPath())).getAsJsonObject();
        TreeSet<String> entries = new TreeSet<>();
        for (Map.Entry<String, com.google.gson.JsonElement> e : index.entrySet()) {
            JsonObject f = e.getValue().getAsJsonObject();
            if (f.get("mimeType").getAsString().equals("application/zip")) {
                assertEquals(Build.MODEL + "_TinyScanner_backup", f.get("name").getAsString());
                try (ZipFile z = new ZipFile(new File(driveFolder, e.getKey() + ".bin"))) {
                    z.stream().forEach(x -> entries.add(x.getName()));
                }
            }
        }
        return entries;
    }

    /**
     * Clicks back-up-now and requires the next started service to be BackUpZIPFileService. It then
     * runs the service by hand with the captured intent, since Robolectric records started
     * services without running them.
     */
    private void backUp(Backup_Detail_Actiivty screen) throws Exception {
        screen.findViewById(R.id.backdetail_backnow_linearlayout).performClick();
        Intent start = shadowOf(screen).getNextStartedService();
        assertEquals(BackUpZIPFileService.class.getName(), start.getComponent().getClassName());
        // startCommand(0, 1) passes no flags and start id 1.
        org.robolectric.android.controller.ServiceController<BackUpZIPFileService> service =
                Robolectric.buildService(BackUpZIPFileService.class, start).create().startCommand(0, 1);
        // Waits until the service has called stopSelf; if it never does within the await limit,
        // the assertions below fail instead.
        await(() -> shadowOf(service.get()).isStoppedBySelf());
        // The upload flag stays true after stopSelf and clears only when the service is destroyed,
        // which the two assertions around destroy pin down.
        assertTrue(MyApplication.getApplication(app).getIs_uploadBackUpFile());
        service.destroy();
        assertFalse(MyApplication.getApplication(app).getIs_uploadBackUpFile());
    }

    @Test
    public void backUpNowZipsAndUploadsThenUpdatesTheSameFile() throws Exception {
        // First run, with originals off: the zip must hold only the page, the working zip under
        // Download must be gone, the stored stamp must be within a minute of now, and a
        // notification must report completion.
        makeData();
        wifi(true);
        Backup_Detail_Actiivty screen = signedIn("ann@example.org");
        backUp(screen);
        assertEquals(new TreeSet<>(java.util.List.of("MyTinyScan/Documents/Invoice/202601010101011000.jpg")), storedZip());
        assertFalse(new File(app.getExternalFilesDir(""), "Download/TinyScanner_backup.zip").exists());
        // stringToDate22 parses the stamp the service stored; 60_000 ms is the one-minute
        // tolerance.
        Date when = Util.stringToDate22(prefs.getString("lastbackups_date1", ""));
        assertTrue(Math.abs(when.getTime() - System.currentTimeMillis()) < 60_000);
        boolean complete = false;
        // Any posted notification may carry the completion text, so the loop ORs over all of them.
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            complete |= String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).contains(app.getString(R.string.backupcomplete));
        }
        assertTrue(complete);

        // Second run, with originals on and the stored stamp cleared.
        prefs.edit().putBoolean("is_save_original_pictures", true).putString("lastbackups_date1", "").commit();
        backUp(screen);
        TreeSet<String> entries = storedZip();
        assertTrue(entries.contains("MyTinyScan/Documents/Invoice/.original_202601010101011000.jpg"));
        // Exactly one zip entry in the index after two runs shows that the second upload updated
        // the first file instead of adding another.
        long zips = JsonParser.parseString(Files.readString(new File(driveFolder, "index.json").toPath())).getAsJsonObject()
                .entrySet().stream().filter(e -> e.getValue().getAsJsonObject().get("mimeType").getAsString().equals("application/zip")).count();
        assertEquals(1, zips);
    }

    @Test
    public void backUpWithOtherFilesButNoFolderMakesTheFolder() throws Exception {
        // The server is stopped, index.json is seeded with a single plain-text file under root and
        // no folder, and a new instance is started over the same folder; the URL is then written
        // again from that new instance.
        drive.stop();
        Files.writeString(new File(driveFolder, "index.json").toPath(),
                "{\"n1\":{\"id\":\"n1\",\"name\":\"Notes\",\"mimeType\":\"text/plain\",\"parents\":[\"root\"]}}");
        drive = new DriveStandIn(0, driveFolder).start();
        prefs.edit().putString("drive_root_url", drive.rootUrl()).commit();
        makeData();
        wifi(true);
        // The backup must still upload a zip holding the page.
        backUp(signedIn("ann@example.org"));
        assertEquals(new TreeSet<>(java.util.List.of("MyTinyScan/Documents/Invoice/202601010101011000.jpg")), storedZip());
    }

    @Test
    public void mobileNetworkAsksFirstAndARunningBackupSaysSo() {
        // On mobile data, back-up-now first shows the youareusingmobilenetwork question and starts
        // no service until its positive button is pressed.
        wifi(false);
        Backup_Detail_Actiivty screen = signedIn("ann@example.org");
        screen.findViewById(R.id.backdetail_backnow_linearlayout).performClick();
        assertEquals(app.getString(R.string.youareusingmobilenetwork),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(screen).getNextStartedService());
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the positive button's handling run before the started service is read.
        RestoreTest.idle();
        assertEquals(BackUpZIPFileService.class.getName(), shadowOf(screen).getNextStartedService().getComponent().getClassName());

        // With the upload flag set by hand, a click only shows the uploadingbackupfile toast.
        MyApplication.getApplication(app).setIs_uploadBackUpFile(true);
        screen.findViewById(R.id.backdetail_backnow_linearlayout).performClick();
        assertEquals(app.getString(R.string.uploadingbackupfile), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void restoreKeepsOrReplacesLocalData() throws Exception {
        File doc = makeData();
        wifi(true);
        // ShadowStatFs gives the external storage path non-zero block counts, so StatFs queries
        // there report free space.
        org.robolectric.shadows.ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        Backup_Detail_Actiivty screen = signedIn("ann@example.org");
        backUp(screen);
        // After the backup, the page is changed locally and a page that exists only locally is
        // added, so each restore mode shows what it keeps.
        Files.write(new File(doc, "202601010101011000.jpg").toPath(), "changed".getBytes());
        Files.write(new File(doc, "202601010101011001.jpg").toPath(), "local only".getBytes());
        Robolectric.buildActivity(Activity_Main.class).setup();

        screen.findViewById(R.id.backdetail_restore_linearlayout).performClick();
        // The restore dialog appears after asynchronous work, so the test polls until it exists
        // and offers the keep-all option.
        await(() -> ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().findViewById(R.id.restore_warning_keepalldata_textview) != null);
        ShadowAlertDialog.getLatestDialog().findViewById(R.id.restore_warning_keepalldata_textview).performClick();
        await(() -> screen.getString(R.string.restorecomplete).equals(ShadowToast.getTextOfLatestToast()));
        // Keep-all leaves the local edit and the local-only page in place.
        assertEquals("changed", Files.readString(new File(doc, "202601010101011000.jpg").toPath()));
        assertTrue(new File(doc, "202601010101011001.jpg").exists());

        // Clears the first restore's toast so the next wait cannot succeed on it.
        ShadowToast.reset();
        screen.findViewById(R.id.backdetail_restore_linearlayout).performClick();
        // isShowing is also required because the latest dialog may still be the first round's,
        // which has the same view.
        await(() -> ShadowAlertDialog.getLatestDialog().findViewById(R.id.restore_warning_replacealldata_textview) != null
                && ShadowAlertDialog.getLatestDialog().isShowing());
        ShadowAlertDialog.getLatestDialog().findViewById(R.id.restore_warning_replacealldata_textview).performClick();
        await(() -> screen.getString(R.string.restorecomplete).equals(ShadowToast.getTextOfLatestToast()));
        // Replace-all brings back the backed-up bytes and deletes the local-only page.
        assertEquals("page", Files.readString(new File(doc, "202601010101011000.jpg").toPath()));
        assertFalse(new File(doc, "202601010101011001.jpg").exists());
    }

    @Test
    public void reminderIsScheduledPostedAndCancelled() throws Exception {
        // The stored last-backup stamp is the base of the reminder time.
        prefs.edit().putString("lastbackups_date1", "03/07/2026 09:05:04").putBoolean("where", false).commit();
        Robolectric.buildActivity(Backup_Detail_Actiivty.class).setup();
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A real 300 by 400 JPEG is written so the processing screen has a decodable picture.
        File photo = new File(tmp.getRoot(), "photo.jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(300, 400, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        AlbumFile picture = new AlbumFile();
        picture.setPath(photo.getPath());
        MyApplication mapp = MyApplication.getApplication(app);
        mapp.setPicturepath(new java.util.ArrayList<>(java.util.List.of(picture)));
        mapp.setSavePath(app.getExternalFilesDir("") + "/MyTinyScan/Documents/");
        Activity_MoreProcess1 process = Robolectric.buildActivity(Activity_MoreProcess1.class).setup().get();
        // isRunning is private, so it is read by reflection; save is pressed only after that
        // background work has finished.
        await(() -> !(boolean) ReflectionHelpers.getField(process, "isRunning"));
        process.findViewById(R.id.moreprocess_save).performClick();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // The alarm fires three days after the stored stamp: 3 × 24 × 3600 × 1000 = 259,200,000 ms
        // added to its epoch time.
        assertEquals(Util.stringToDate22("03/07/2026 09:05:04").getTime() + 3L * 24 * 3600 * 1000, alarm.getTriggerAtMs());
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(BackUpReceiver.class.getName(), fired.getComponent().getClassName());

        // With Drive chosen and auto backup on, the receiver posts no notification.
        prefs.edit().putInt("googledrive_onedrive_dropbox", 1).putBoolean("_is_autobackup", true).commit();
        new BackUpReceiver().onReceive(app, fired);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).getAllNotifications().size());

        prefs.edit().putBoolean("_is_autobackup", false).commit();
        // With auto backup off, the receiver sets hasalarm and posts notification 99 with the
        // backuptipnotification text, whose tap intent opens the backup screen.
        new BackUpReceiver().onReceive(app, fired);
        assertTrue(prefs.getBoolean("hasalarm", false));
        Notification reminder = shadowOf(nm).getNotification(99);
        assertEquals(app.getString(R.string.backuptipnotification), String.valueOf(reminder.extras.getCharSequence(Notification.EXTRA_TEXT)));
        Intent opens = shadowOf(reminder.contentIntent).getSavedIntent();
        assertEquals(Backup_Detail_Actiivty.class.getName(), opens.getComponent().getClassName());

        // BackupAlarm.delete must cancel the scheduled alarm.
        BackupAlarm.delete(app);
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }
}
