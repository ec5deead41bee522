/*
 * Zips the app's scan folder into one archive and, when the stored cloud choice selects it,
 * uploads that archive to Google Drive while showing progress notifications. onStartCommand does
 * the work on a new thread: it clears the old archive and the temporary and picture folders,
 * counts files for the zip progress, and zips. It then hands over to the upload path, which lists
 * Drive, finds or creates a "TinyScanner" folder and either updates the existing backup or creates
 * a new one. CustomProgressListener reports upload bytes and, on completion, deletes the local zip
 * and records the backup in preferences. Result notifications go through sendServiceMsg, which
 * also stops the service; onDestroy clears the application's upload flag.
 */
package com.obrevio.AutoUpload;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.obrevio.db.MyDbHelper;
import com.obrevio.tinyscan.R;
import com.obrevio.tinyscanfree.MyApplication;
import com.obrevio.tools.BackupAlarm;
import com.obrevio.tools.FileOperator;
import com.obrevio.tools.FileToZip;
import com.obrevio.tools.Util;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.googleapis.media.MediaHttpUploaderProgressListener;
import com.google.api.client.http.FileContent;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

public class BackUpZIPFileService  extends Service {

    /**
     * Running counter shared by getDirFile_count and the recursive getFilecount; it is reset at
     * the start of each count.
     */
    private long totalfilecount11 =0;
    private  MyDbHelper mDbHelper;
    private  SQLiteDatabase db;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    /**
     * The service itself, kept so anonymous listeners and tasks can pass it where a Context is
     * needed.
     */
    private BackUpZIPFileService context;
    private MyApplication myapp ;
    /**
     * Taken from the application object and used only to look up the last signed-in Google
     * account.
     */
    private Activity mActivity;
    /**
     * root_Path is the folder that gets zipped; root_Path2 is where the archive is written and
     * later read back for upload and size display.
     */
    private String root_Path;
    private String root_Path2;
    private Drive googleDriveService;
    /**
     * Latest Drive listing, set in the list task's success callback; getIsExsitFile searches it,
     * so it may only be called after that callback has run.
     */
    List<File> file11;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("TAG","=======auto_BackUpZIPFileService");
        mDbHelper = MyDbHelper.getHelper(this);
        db = mDbHelper.getWritableDatabase();
        context=this;
        preferences = getSharedPreferences("TinyScanPro", Activity.MODE_PRIVATE);
        editor=preferences.edit();
        myapp = MyApplication.getApplication(this);
        mActivity=myapp.getServiceActivity();
        root_Path = this.getExternalFilesDir("")+"/MyTinyScan/";
        root_Path2 = this.getExternalFilesDir("")+"/Download/";

        // On API 26 and later, startForeground posts a bare notification on the same "TinyScanPro"
        // channel used by every other notification here.
        if (Build.VERSION.SDK_INT >= 26){
            Notification notification = new NotificationCompat.Builder(this, "TinyScanPro")
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true).build();
            startForeground(1, notification);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The upload runs on until the service stops, so the flag is cleared only then.
        myapp.setIs_uploadBackUpFile(false);
    }

    /**
     * A directory is walked recursively; a single path counts as 1, or as 0 when originals are not
     * kept and its name contains "original_". Example: a.jpg, original_a.jpg and sub/b.jpg give 3
     * with isoriginal true and 2 with false. A missing path is not a directory, so it takes the
     * single-file branch.
     */
    public long getDirFile_count(String mRootPath, boolean isoriginal) {
        java.io.File file = new java.io.File(mRootPath);
        totalfilecount11 = 0;
        try {
            if(file.isDirectory()) {
                totalfilecount11 = getFilecount(file,isoriginal);
            }else {
                if(isoriginal){
                    totalfilecount11 =1;
                }else {
                    if(!file.getName().contains("original_")){
                        totalfilecount11 = 1;
                    }
                }
            }
        } catch (Exception e) {
            // If the walk throws, the assignment at the call is skipped, but the increments
            // already made to the field stay, so a partial count is returned.
            e.printStackTrace();
        }
        return totalfilecount11;
    }

    // Recursively counts files, skipping "original_" pictures unless they are kept
    private long getFilecount(java.io.File file,boolean isoriginal)
            throws Exception {
        // listFiles returns null for an unreadable directory, and the resulting exception reaches
        // getDirFile_count's catch.
        java.io.File flist[] = file.listFiles();
        for (int i = 0; i < flist.length; i++) {
            // The recursive result is ignored because every level adds straight into the shared
            // field; the value returned at the end is that same field.
            if (flist[i].isDirectory())
                getFilecount(flist[i],isoriginal);
            else {
                if(isoriginal){
                    totalfilecount11++;
                }else {
                    if(!flist[i].getName().contains("original_")){
                        totalfilecount11++;
                    }
                }
            }
        }
        return totalfilecount11;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Zipping and the network calls run off the main thread, where onStartCommand is called
        // and where network access would be refused.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    // Set before any work starts; it is cleared only in onDestroy.
                    myapp.setIs_uploadBackUpFile(true);
                    java.io.File filePath1 = new java.io.File(root_Path2);
                    if(!filePath1.exists()){
                        filePath1.mkdirs();
                    }

                    // Any archive left from an earlier run is removed so the new zip starts from
                    // nothing.
                    java.io.File file2= new java.io.File(root_Path2+"TinyScanner_backup.zip");
                    if(file2.exists()) {
                        file2.delete();
                    }

                    // The temporary and picture folders under the scan root are deleted before
                    // zipping, so they are neither counted nor archived.
                    FileOperator.deleteFile(new java.io.File(BackUpZIPFileService.this.getExternalFilesDir("")+"/MyTinyScan/"+"temporary/"));
                    FileOperator.deleteFile(new java.io.File(BackUpZIPFileService.this.getExternalFilesDir("")+"/MyTinyScan/"+"picture/"));

                    // The same "is_save_original_pictures" setting drives both the count and the
                    // zip call, so the progress total is computed under the same original-picture
                    // rule; mHandler receives the progress messages.
                    FileToZip.fileToZip(root_Path,root_Path2,"TinyScanner_backup",mHandler,getDirFile_count(root_Path,preferences.getBoolean("is_save_original_pictures",false)),preferences.getBoolean("is_save_original_pictures",false));

                    // what 2 makes the handler cancel the compression notification (id 999) before
                    // the upload begins.
                    Message msg = new Message();
                    msg.what= 2;
                    mHandler.sendMessage(msg);

                    uploadBackupFileMethod();

                } catch (Exception e) {
                    // Any exception during cleanup, zipping or the upload hand-off ends in a
                    // failure notification, which also stops the service.
                    e.printStackTrace();
                    sendServiceMsg(getResources().getString(R.string.googledrive), getResources().getString(R.string.backupfail));
                }
            }
        }).start();

        return super.onStartCommand(intent, flags, startId);
    }

    private void uploadBackupFileMethod() {
        Log.i("TAG","=======auto_BackUpZIPFileService===="+preferences.getInt("googledrive_onedrive_dropbox",0));
        // Only value 1 leads to the Drive upload. Any other value skips it and stops the service.
        if(preferences.getInt("googledrive_onedrive_dropbox",0)==1){
            Uploading_backupdata();
        }else {
            stopSelf();
        }
    }

    /**
     * Builds a Drive client for the last signed-in account, then lists files asynchronously and
     * chooses between creating the folder, creating the backup file and updating it. Without an
     * account it reports failure at once.
     */
    private  void Uploading_backupdata() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(mActivity);
        if(account!=null){
            Log.i("TAG","========6666");
            // With the DRIVE_FILE scope, Drive only exposes files this app created or opened, so
            // the listing below contains only those.
            GoogleAccountCredential credential =
                    GoogleAccountCredential.usingOAuth2(context, Collections.singleton(DriveScopes.DRIVE_FILE));
            credential.setSelectedAccount(account.getAccount());
            // The API root can be overridden through the "drive_root_url" preference; otherwise
            // the library default is used.
            googleDriveService =
                    new Drive.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(), credential)
                            .setApplicationName("Drive API Migration").setRootUrl(preferences.getString("drive_root_url", Drive.DEFAULT_ROOT_URL))
                            .build();

             // The listing runs on its own single-thread executor; the listeners attached below
             // run on the main thread, and the create and update calls they make start their own
             // executors.
             final Task<FileList> fileListTask = Tasks.call(Executors.newSingleThreadExecutor(), new Callable<FileList>(){
                @Override
                public FileList call() throws Exception {
                    FileList fileList = googleDriveService.files().list().setSpaces("drive").execute();
                    return fileList;
                }
            });

            fileListTask.addOnSuccessListener(new OnSuccessListener<FileList>() {
                @Override
                public void onSuccess(FileList fileList) {
                    file11 = fileList.getFiles();

                    // An empty listing means no folder yet: createFolder makes it and then chains
                    // into createFile.
                    if(file11.size()==0){
                        createFolder();
                    }else {
                        boolean hasFolder = false;
                        for (File file : file11) {
                            // The folder is recognised by its exact name and the Drive folder MIME
                            // type; a zip with the same name is not taken for it.
                            if(file.getName().equals("TinyScanner")&&file.getMimeType()
                                    .equals("application/vnd.google-apps.folder")){
                                hasFolder = true;
                                // The backup is matched by model name plus zip type across the
                                // whole listing, not only inside this folder. Example: model
                                // "Pixel 7" looks for "Pixel 7_TinyScanner_backup". A match is
                                // updated in place under its existing id; otherwise a new file is
                                // created under this folder.
                                String id =getIsExsitFile(Build.MODEL+"_TinyScanner_backup","application/zip");
                                if(!"".equals(id)){
                                    updateFile(id,Build.MODEL+"_TinyScanner_backup",root_Path2+"TinyScanner_backup.zip");
                                }else {
                                    createFile(file.getId());
                                }

                            }
                        }
                        // Other files but no backup folder: the folder is made as for an empty
                        // listing.
                        if (!hasFolder) {
                            createFolder();
                        }
                    }


                }
            });

            fileListTask.addOnFailureListener(new OnFailureListener(){

                @Override
                public void onFailure(@NonNull Exception e) {
                    Log.i("TAG","========77777");
                    sendServiceMsg(getResources().getString(R.string.googledrive), getResources().getString(R.string.backupfail));
                }
            });

        }else {
            Log.i("TAG","========5555");
            sendServiceMsg(getResources().getString(R.string.googledrive), getResources().getString(R.string.backupfail));
        }

    }
    /**
     * Returns the id of the last entry matching both name and MIME type, or "" when none does; the
     * caller treats "" as not found.
     */
    private String getIsExsitFile(String filename,String textfile){
        String id = "";
        for (File file : file11) {
            if(filename.equals(file.getName())&&textfile.equals(file.getMimeType())){
                id = file.getId();
            }
        }
        return id;
    }

    /**
     * Attached to the media uploader of both create and update. It shows uploaded bytes over the
     * local zip size in notification 10001 and, on completion, finishes the backup bookkeeping.
     */
    class CustomProgressListener implements MediaHttpUploaderProgressListener {
        @Override
        public void progressChanged(MediaHttpUploader uploader) throws IOException {
            switch (uploader.getUploadState()) {
                case MEDIA_IN_PROGRESS:
                    sendServiceMsg_process(getResources().getString(R.string.googledrive), getResources().getString(R.string.backup)+"... ("+ Util.FormetFileSize(uploader.getNumBytesUploaded())+"/"+Util.FormetFileSize(new java.io.File(root_Path2+"TinyScanner_backup.zip").length()) +")", 10001, false);
                    break;
                case MEDIA_COMPLETE:
                    // Passing true cancels the progress notification instead of updating it.
                    sendServiceMsg_process(getResources().getString(R.string.googledrive), getResources().getString(R.string.backup)+"... ("+ Util.FormetFileSize(uploader.getNumBytesUploaded())+"/"+Util.FormetFileSize(new java.io.File(root_Path2+"TinyScanner_backup.zip").length()) +")", 10001, true);
                    // This posts the completion message and requests stopSelf; the file deletion
                    // and preference writes below still run afterwards on the upload thread.
                    sendServiceMsg(getResources().getString(R.string.googledrive), getResources().getString(R.string.backupcomplete));
                    java.io.File file= new java.io.File(root_Path2+"TinyScanner_backup.zip");
                    if(file.exists()) {
                        file.delete();
                    }
                    editor.putBoolean("changedataafterbackup",false);
                    // Stored as month/day/year with 24-hour time, formatted with the US locale.
                    editor.putString("lastbackups_date1", getDateTostr1());
                    // When "hasalarm" is false, the scheduled backup alarm is removed.
                    if(!preferences.getBoolean("hasalarm",false)){
                        BackupAlarm.delete(context);
                    }
                    // commit writes the changes synchronously, before this listener call returns.
                    editor.commit();
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Uploads the local zip as a new Drive file named after the device model, with the given
     * folder as its parent. It returns the new id; failures, including a null response, post the
     * failure notification.
     */
    public Task<String> createFile(String folderid) {
        return Tasks.call(Executors.newSingleThreadExecutor(), new Callable<String>() {
            @Override
            public String call() throws Exception {
                File metadata = new File()
                        .setName(Build.MODEL+"_TinyScanner_backup")
                        .setParents(Collections.singletonList(folderid));

               java.io.File File_1= new java.io.File(root_Path2+"TinyScanner_backup.zip");

                FileContent mediaContent = new FileContent("application/zip", File_1);

                Drive.Files.Create createcall=googleDriveService.files().create(metadata, mediaContent)
                        .setFields("id, parents");

                // Progress and completion handling happen in the listener, not in a success
                // callback.
                createcall.getMediaHttpUploader().setProgressListener(new CustomProgressListener());
                File googleFile = createcall.execute();

                if (googleFile == null) {
                    throw new IOException("Null result when requesting file creation.");
                }

                return googleFile.getId();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                sendServiceMsg(getResources().getString(R.string.googledrive), getResources().getString(R.string.backupfail));
            }
        });
    }


    /**
     * Replaces the content and name of an existing Drive file by id; its parents are not changed.
     * Completion is handled by the progress listener, so the success callback is empty.
     */
    public Task<String> updateFile(String googleFileId, String name, String filePath) {
        return Tasks.call(Executors.newSingleThreadExecutor(), new Callable<String>() {
            @Override
            public String call() throws Exception {
                File metadata = new File()
                        .setName(name);

                java.io.File File_1= new java.io.File(filePath);

                FileContent mediaContent = new FileContent("application/zip", File_1);

                Drive.Files.Update update=googleDriveService.files().update(googleFileId, metadata, mediaContent);

                update.getMediaHttpUploader().setProgressListener(new CustomProgressListener());

                File googleFile = update.execute();

                if (googleFile == null) {
                    throw new IOException("Null result when requesting file creation.");
                }

                return googleFile.getId();
            }
        }).addOnSuccessListener(new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String s) {

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                sendServiceMsg(getResources().getString(R.string.googledrive), getResources().getString(R.string.backupfail));
            }
        });
    }

    /**
     * Holds the id of the folder just created; the success callback reads this field rather than
     * its parameter, which carries the same value.
     */
    private String folderid_bScannerner="";
    public Task<String> createFolder() {

        return Tasks.call(Executors.newSingleThreadExecutor(), new Callable<String>(){

            @Override
            public String call() throws Exception {

                // "root" is Drive's alias for the top of My Drive, so the folder is made there.
                File fileMetadata = new File()
                        .setParents(Collections.singletonList("root"))
                        .setMimeType("application/vnd.google-apps.folder")
                        .setName("TinyScanner");

                File googleFile = googleDriveService.files().create(fileMetadata).execute();

                if (googleFile == null) {
                    throw new IOException("Null result when requesting file creation.");
                }
                folderid_bScannerner=googleFile.getId();
                return folderid_bScannerner;
            }
        }).addOnSuccessListener(new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String s) {
                createFile(folderid_bScannerner);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                sendServiceMsg(getResources().getString(R.string.googledrive), getResources().getString(R.string.backupfail));
            }
        });

    }

    public  String getDateTostr1(){
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
        String str = sdf.format(new Date());

        return str;
    }

    /**
     * Id for result notifications; it starts at 0 and increases on each call, so earlier results
     * are not replaced.
     */
    private  int  i=0;
    /**
     * Posts a one-off notification with the given text, then stops the service. Success and
     * failure both end here.
     */
    public  void  sendServiceMsg(String title,String contents){
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE) ;
        Notification notification;
        notification = new NotificationCompat.Builder(this, "TinyScanPro")
                .setTicker(getResources().getString(top.zibin.luban.R.string.app_name))
                .setContentText(contents)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(com.obrevio.milton.R.drawable.logo)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .build();

        notificationManager.notify(i, notification);
        i++;
        stopSelf();
    }

    /**
     * Uses a fixed id so each progress update replaces the same notification; setOnlyAlertOnce
     * keeps repeated updates from alerting again, and isremove cancels the notification instead.
     */
    public  void  sendServiceMsg_process(String title,String contents,int id,boolean isremove){
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE) ;

        if(isremove){
            notificationManager.cancel(id);
        }else {
            Notification notification;
            notification = new NotificationCompat.Builder(this, "TinyScanPro")
                    .setTicker(getResources().getString(top.zibin.luban.R.string.app_name))
                    .setContentText(contents)
                    .setOnlyAlertOnce(true)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(com.obrevio.milton.R.drawable.logo)
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .build();

            notificationManager.notify(id, notification);
        }
    }

    /**
     * Created while the service is constructed on the main thread, so it handles messages on the
     * main looper even when they are sent from the zip thread. what 1 carries the progress text as
     * a String in obj; what 2 removes the notification.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    sendServiceMsg_process(getResources().getString(R.string.googledrive), getResources().getString(R.string.compressing)+"... ("+(String) msg.obj+")", 999, false);
                    break;
                case 2:
                    sendServiceMsg_process(getResources().getString(R.string.googledrive), getResources().getString(R.string.compressing)+"...", 999, true);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * The service is only started, never bound, so binding returns null.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
