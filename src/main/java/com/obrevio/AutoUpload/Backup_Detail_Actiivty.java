/*
 * Backup and restore screen for scanned documents, using Google Drive as the backup store. The
 * three switches write their settings straight to the "TinyScanPro" preferences. "Back up now"
 * checks the network and then starts BackUpZIPFileService. Restore is a chain of steps that hand
 * off through background threads: list the backup zips on Drive, let the user pick one and choose
 * whether to keep local data, check free space, download the zip into the Download folder, and
 * unzip it into the app's external files directory. Every step reports to the UI by posting
 * numbered messages to mHandler. googleDriveService must be built first, either at startup from
 * the last signed-in account or after a sign-in, before any Drive call.
 */
package com.obrevio.AutoUpload;

import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.obrevio.tinyscan.R;
import com.obrevio.tinyscanfree.BaseActivity;
import com.obrevio.tinyscanfree.MyApplication;
import com.obrevio.tools.FileOperator;
import com.obrevio.tools.FileToZip;
import com.obrevio.tools.Util;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.media.MediaHttpDownloader;
import com.google.api.client.googleapis.media.MediaHttpDownloaderProgressListener;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

/**
 * Each clickable settings row and action button registers this activity as its listener, so all
 * their taps arrive in onClick and are told apart by view id.
 */
public class Backup_Detail_Actiivty extends BaseActivity implements OnClickListener{
	/**
	 * context and mActivity both hold this activity; the callbacks use them to reach it from
	 * inside anonymous classes.
	 */
	private Context context;
	private Backup_Detail_Actiivty mActivity;
	private MyApplication mApp;
	private Toolbar backupdetail_toolbar;
	private static final String TAG = "AutoBackup_Actiivty";
	private ConnectivityManager mConnectivityManager;
	private Editor editor;
	private SharedPreferences preferences;
	private RelativeLayout backupdetail_antubackup_relativelayout;
	private RelativeLayout backupdetail_original_pictures_relativelayout;
	private RelativeLayout backupdetail_wifionly_relativelayout;
	private Switch backupdetail_antubackup_checkbox;
	private Switch backupdetail_original_pictures_checkbox;
	private Switch backupdetail_wifionly_checkbox;
	private TextView lastbackup_date_textview;
	private LinearLayout backdetail_backnow_linearlayout;
	private LinearLayout backdetail_restore_linearlayout;
	/**
	 * Set to false before each sign-in request; no other code on this screen reads it.
	 */
	private boolean is_click_drivelogin = false;
	
	//Google Drive
	private static final int REQUEST_CODE_SIGN_IN = 1;
	/**
	 * Built by initializeGoogleDriveClient or handleSignInResult. It stays null until one of them
	 * runs, so the listing and download steps need a signed-in account first.
	 */
	private Drive googleDriveService;
	/**
	 * Holds the folder the downloaded "TinyScanner_backup.zip" is written to and later deleted
	 * from, under the app's external files directory.
	 */
	private String root_Path2;
	/**
	 * Holds the local documents folder that a "replace all data" restore deletes before unzipping.
	 */
	private String root_Path;
	/**
	 * Holds the Drive backup zips found by the last listing. The picker adapter reads it, and the
	 * chosen position indexes it for the free-space check and the download.
	 */
	private ArrayList<File> googledrive_filelist = new ArrayList<>();

	/**
	 * The spinner-style dialog for listing and short waits; each failure or finish message
	 * dismisses it and sets it to null.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Number of entries in the downloaded zip; it is the maximum of the decompression bar in
	 * messages 10 and 19.
	 */
	private int totalfilecount = 0;
	/**
	 * The horizontal progress-bar dialog owned by Showprogress, used for download and unzip
	 * progress.
	 */
	private ProgressDialog progressDialog1;

	/**
	 * Created while the activity is being built, so it is bound to the main thread's looper. The
	 * worker threads post here, and every dialog and toast change therefore runs on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Each message code stands for one step or outcome. Codes that end a step dismiss the
			// dialog they own and set it to null, so the next step creates a fresh one.
			switch (msg.what) {
				case 1:
					// Codes 1 and 2 show a spinner whose text carries msg.obj as a string. An
					// existing spinner has only its text updated while it is still showing.
					if (progressDialog == null) {
						progressDialog = ProgressDialog.show(context, null, getResources().getString(R.string.processing)+" (" + (String) msg.obj + ")");
					} else if (progressDialog.isShowing()) {
						progressDialog.setMessage(getResources().getString(R.string.processing)+" (" + (String) msg.obj + ")");
					}
					break;
				case 2:
					if (progressDialog == null) {
						progressDialog = ProgressDialog.show(context, null, getResources().getString(R.string.backingup)+" (" + (String) msg.obj + ")");
					} else if (progressDialog.isShowing()) {
						progressDialog.setMessage(getResources().getString(R.string.backingup)+" (" + (String) msg.obj + ")");
					}
					break;
				// The Drive listing failed.
				case 5:
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					progressDialog = null;
					Toast.makeText(context, getResources().getString(R.string.restorefail), Toast.LENGTH_LONG).show();
					break;
				case 6:
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					progressDialog = null;
					// With exactly one backup there is nothing to choose, so the flow goes
					// straight to the keep-or-replace warning for index 0.
					if (googledrive_filelist.size() == 1) {
						showRestoreWrining(0);
					}else {
						// Builds a picker dialog listing every found backup through
						// GoogleDrive_FilelistAdapter; picking a row closes it and passes that
						// row's index on.
						View linearLayout = mActivity.getLayoutInflater().inflate(R.layout.restore_file_listview, null);
						final ListView restore_listview = (ListView) linearLayout.findViewById(R.id.restore_listview);
						restore_listview.setAdapter(new GoogleDrive_FilelistAdapter());
						android.app.AlertDialog restorefile_filelistDialog = new android.app.AlertDialog.Builder(mActivity).setTitle(getResources().getString(R.string.selectbackup)).setView(linearLayout)
								.setPositiveButton(mActivity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.cancel();
									}
								}).create();
						// A dialog cannot be shown for a finishing activity, so showing it is
						// skipped in that case.
						if (!mActivity.isFinishing()) {
							restorefile_filelistDialog.show();
						}
						restore_listview.setOnItemClickListener(new OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
								restorefile_filelistDialog.cancel();
                                showRestoreWrining(position);
							}
							
						});
						
					}
					break;
				// Posted by unZIPfile once the archive has been extracted and the zip deleted.
				case 9:
					if (progressDialog1 != null && progressDialog1.isShowing()) {
						progressDialog1.dismiss();
					}
					progressDialog1 = null;
					Toast.makeText(context, getResources().getString(R.string.restorecomplete), Toast.LENGTH_LONG).show();
					break;
				case 10://解压进度
					Showprogress("",getResources().getString(R.string.decompressing)+ "...", (Integer) msg.obj,totalfilecount);
					
					break;
				case 12://not enough local storage for the backup
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					progressDialog = null;
					Toast.makeText(mActivity, mActivity.getResources().getString(R.string.notenough), Toast.LENGTH_LONG).show();
					break;
				// No Google account is signed in, so the listing was not attempted.
				case 55:
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					progressDialog = null;
					Toast.makeText(context, getResources().getString(R.string.accountexpired), Toast.LENGTH_LONG).show();
					break;
				// Drive has no zip whose name contains "TinyScanner_backup".
				case 56:
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					progressDialog = null;
					Toast.makeText(context, getResources().getString(R.string.nobackupfile), Toast.LENGTH_LONG).show();
					break;
				// Codes 16, 23 and 36 only take down the spinner, with no message to the user.
				case 16:
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					progressDialog = null;
					break;
				// Codes 13 and 17 are failures that may come during either download or unzip, so
				// both dialogs are closed.
				case 13:
				case 17:
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					progressDialog = null;
					if (progressDialog1 != null && progressDialog1.isShowing()) {
						progressDialog1.dismiss();
					}
					progressDialog1 = null;
					Toast.makeText(context, getResources().getString(R.string.restorefail), Toast.LENGTH_LONG).show();
					break;
				// Codes 222 and 18 show a percentage in msg.obj on a bar out of 100.
				case 222:
					Showprogress("",getResources().getString(R.string.processing)+ "...", (Integer) msg.obj,100);

					break;
				case 18:
					Showprogress("",getResources().getString(R.string.processing)+ "...", (Integer) msg.obj,100);

					break;
				// Starts the decompression bar at 0, with the entry count unZIPfile stored just
				// before posting this.
				case 19:
					Showprogress("",getResources().getString(R.string.decompressing)+ "...", 0,totalfilecount);

					break;
				case 20:
					if (progressDialog1 != null && progressDialog1.isShowing()) {
						progressDialog1.dismiss();
					}
					progressDialog1 = null;
					Toast.makeText(context, getResources().getString(R.string.restorecomplete), Toast.LENGTH_LONG).show();
					break;
				// Download progress: msg.obj is a whole percentage from CustomProgressListener.
				case 21:
					Showprogress("",getResources().getString(R.string.restoring1), (Integer) msg.obj,100);
					break;
				// The first step of unZIPfile; it shows an empty bar while local data is being
				// deleted and counted.
				case 22:
					Showprogress("",getResources().getString(R.string.processing)+ "...", 0,100);
					break;
				case 23:
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					progressDialog = null;
					break;
				case 26:
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					progressDialog = null;
					Toast.makeText(context, getResources().getString(R.string.restorefail), Toast.LENGTH_LONG).show();
					break;
				// Besides reporting completion, it records the "newUser_2.3.1_45_root_Path"
				// preference flag as true.
				case 34:
					if (progressDialog1 != null && progressDialog1.isShowing()) {
						progressDialog1.dismiss();
					}
					progressDialog1 = null;
					editor.putBoolean("newUser_2.3.1_45_root_Path", true);
					editor.commit();
					Toast.makeText(context, getResources().getString(R.string.restorecomplete), Toast.LENGTH_LONG).show();
					break;
				case 36:
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					progressDialog = null;
					break;
				// A failure whose text comes in msg.obj as a string; both dialogs are closed
				// first.
				case 38:
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					progressDialog = null;
					if (progressDialog1 != null && progressDialog1.isShowing()) {
						progressDialog1.dismiss();
					}
					progressDialog1 = null;
					Toast.makeText(context, (String)msg.obj, Toast.LENGTH_LONG).show();
					break;
				default:
					break;
			}
			// Passes the message on to the base handler after the switch.
			super.handleMessage(msg);
		};
	};

	/**
	 * Running total for getDirFile_count. The recursive walk in getFilecount adds to this field
	 * instead of summing return values.
	 */
	private long totalfilecount11 = 0;

	/**
	 * Sets up paths, the toolbar and preferences, then initView. initView may immediately start
	 * Google sign-in when no provider is recorded.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
		mActivity = this;
		mApp = MyApplication.getApplication(context);
		// Phones are locked to portrait; tablets keep free rotation.
		if (!mApp.isPad()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.backup_detail_activity);
		// Both paths end with a slash, so file names are appended directly, as in root_Path2 +
		// "TinyScanner_backup.zip".
		root_Path2 = context.getExternalFilesDir("") + "/Download/";
		root_Path = context.getExternalFilesDir("") + "/MyTinyScan/";
		// NotificationChannel exists only from API 26, so older devices skip creating it.
		if (Build.VERSION.SDK_INT >= 26) {
			createNotificationChannel("TinyScanPro", "Backup service notification", 4);
		}
		backupdetail_toolbar = (Toolbar) findViewById(R.id.backupdetail_toolbar);
		setSupportActionBar(backupdetail_toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(getResources().getString(R.string.backupandrestore));
		// Every setting on this screen lives in the "TinyScanPro" preferences; editor is reused
		// for all writes, each followed by commit.
		preferences = context.getSharedPreferences("TinyScanPro", MODE_PRIVATE);
		editor = preferences.edit();
		// This screen is the backup offer: once it has been seen, saving a document schedules the
		// backup reminder.
		editor.putBoolean("hasshowbackdialog", true).commit();
		mConnectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		// The first visit ever stores the entry time under
		// "lastbackups_date_jinru_bacuupdetail_time". The flag then turns false, so later visits
		// keep that first time.
		if (preferences.getBoolean("is_one_tiemsss", true)) {
			editor.putString("lastbackups_date_jinru_bacuupdetail_time", getDateTostr1());
			editor.putBoolean("is_one_tiemsss", false);
			editor.commit();
		}
		initView();
	}

	/**
	 * Registers a channel with the given id, name and importance; calling it again with the same
	 * id on each onCreate is allowed by the platform.
	 */
	private void createNotificationChannel(String id, String name, int importance) {
		NotificationChannel channel = new NotificationChannel(id, name, importance);
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// 创建通知渠道
		manager.createNotificationChannel(channel);
	}
	/**
	 * Formats the current time as month/day/year with 24-hour hours, minutes and seconds, using US
	 * digits and separators.
	 */
	final SimpleDateFormat format1 = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
	public String getDateTostr1() {
		return format1.format(new Date());
	}

	public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.backupdetile_menu, menu);
        // "googledrive_onedrive_dropbox" records the signed-in provider. 0 hides the logout item
        // and 1, 2 or 3 show it; any other value leaves the item as the menu resource defines it.
        if (preferences.getInt("googledrive_onedrive_dropbox", 0) == 0) {
	    	backupdetail_toolbar.getMenu().findItem(R.id.backupdetail_changetologout).setVisible(false);
		}else {
			if (preferences.getInt("googledrive_onedrive_dropbox", 0) == 1) {
				backupdetail_toolbar.getMenu().findItem(R.id.backupdetail_changetologout).setVisible(true);
			}else if (preferences.getInt("googledrive_onedrive_dropbox", 0) == 2) {
				backupdetail_toolbar.getMenu().findItem(R.id.backupdetail_changetologout).setVisible(true);
			}else if (preferences.getInt("googledrive_onedrive_dropbox", 0) == 3) {
				backupdetail_toolbar.getMenu().findItem(R.id.backupdetail_changetologout).setVisible(true);
			}
		}		 
	    return true;
	}
		
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
	    	finish();
	    }else if (item.getItemId() == R.id.backupdetail_changetologout) {
			// After confirmation, ExsitAccount(0) clears the provider and signs out; argument 0
			// makes it close this screen once sign-out completes.
			new android.app.AlertDialog.Builder(context).setTitle("").setMessage(getResources().getString(R.string.doyouwangtlogoout)).setNegativeButton(getResources().getString(R.string.cancel), null).setPositiveButton(getResources().getString(R.string.logout), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					ExsitAccount(0);
				}
			}).create().show();
			
		}	    
	    return super.onOptionsItemSelected(item);
	}

	/**
	 * Binds the views, loads the switch states from preferences, and either builds the Drive
	 * client and shows the last backup date, or asks the user to sign in.
	 */
	private void initView() {
		backupdetail_antubackup_relativelayout = (RelativeLayout) findViewById(R.id.backupdetail_antubackup_relativelayout);
		backupdetail_antubackup_relativelayout.setOnClickListener(mActivity);
		backupdetail_wifionly_relativelayout = (RelativeLayout) findViewById(R.id.backupdetail_wifionly_relativelayout);
		backupdetail_wifionly_relativelayout.setOnClickListener(mActivity);
		backupdetail_original_pictures_relativelayout = (RelativeLayout) findViewById(R.id.backupdetail_original_pictures_relativelayout);
		backupdetail_original_pictures_relativelayout.setOnClickListener(mActivity);
		
		backupdetail_original_pictures_checkbox = (Switch) findViewById(R.id.backupdetail_original_pictures_checkbox);
		backupdetail_antubackup_checkbox = (Switch) findViewById(R.id.backupdetail_antubackup_checkbox);
		backupdetail_wifionly_checkbox = (Switch) findViewById(R.id.backupdetail_wifionly_checkbox);
		// The defaults differ: auto backup and original pictures start off, while "Wi-Fi only"
		// starts on when never set.
		if (preferences.getBoolean("_is_autobackup", false)) {
			backupdetail_antubackup_checkbox.setChecked(true);
		}else {
			backupdetail_antubackup_checkbox.setChecked(false);
		}
		if (preferences.getBoolean("is_backupwifionly", true)) {
			backupdetail_wifionly_checkbox.setChecked(true);
		}else {
			backupdetail_wifionly_checkbox.setChecked(false);
		}
		if (preferences.getBoolean("is_save_original_pictures", false)) {
			backupdetail_original_pictures_checkbox.setChecked(true);
		}else {
			backupdetail_original_pictures_checkbox.setChecked(false);
		}
		lastbackup_date_textview = (TextView) findViewById(R.id.lastbackup_date_textview);
		// Each switch writes its own preference as soon as it is toggled, whether by touch or by
		// setChecked from the row handler.
		backupdetail_antubackup_checkbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					editor.putBoolean("_is_autobackup", true);
					editor.commit();
				}else {
					editor.putBoolean("_is_autobackup", false);
					editor.commit();
				}
			}
		});
		backupdetail_wifionly_checkbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					editor.putBoolean("is_backupwifionly", true);
					editor.commit();
				}else {
					editor.putBoolean("is_backupwifionly", false);
					editor.commit();
				}
			}
		});
		backupdetail_original_pictures_checkbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					editor.putBoolean("is_save_original_pictures", true);
					editor.commit();
				}else {
					editor.putBoolean("is_save_original_pictures", false);
					editor.commit();
				}
			}
		});
		backdetail_backnow_linearlayout = (LinearLayout) findViewById(R.id.backdetail_backnow_linearlayout);
		backdetail_restore_linearlayout = (LinearLayout) findViewById(R.id.backdetail_restore_linearlayout);
		backdetail_backnow_linearlayout.setOnClickListener(mActivity);
		backdetail_restore_linearlayout.setOnClickListener(mActivity);
		// Only provider 1 builds a Drive client here. Providers 2 and 3 only show their
		// last-backup date, read from "lastbackups_date2" or "lastbackups_date3".
		if (preferences.getInt("googledrive_onedrive_dropbox", 0) == 1) {
		    GoogleSignInAccount googleAccount = GoogleSignIn.getLastSignedInAccount(this);
                Log.i("TAG", "==========11111");
                if (googleAccount != null) {
                    Log.i("TAG", "==========22222");
                    initializeGoogleDriveClient(googleAccount);
                }
		    // An empty stored date hides the label entirely; the ": null" text is set but never
		    // visible.
		    if (!"".equals(preferences.getString("lastbackups_date1", ""))) {
                lastbackup_date_textview.setText(getResources().getString(R.string.lastbackup)+": "+preferences.getString("lastbackups_date1", ""));
                lastbackup_date_textview.setVisibility(View.VISIBLE);
            }else {
                lastbackup_date_textview.setText(getResources().getString(R.string.lastbackup)+": null");
                lastbackup_date_textview.setVisibility(View.GONE);
            }
		}else if(preferences.getInt("googledrive_onedrive_dropbox", 0) == 2){
            if (!"".equals(preferences.getString("lastbackups_date2", ""))) {
                lastbackup_date_textview.setText(getResources().getString(R.string.lastbackup)+": "+preferences.getString("lastbackups_date2", ""));
                lastbackup_date_textview.setVisibility(View.VISIBLE);
            }else {
                lastbackup_date_textview.setText(getResources().getString(R.string.lastbackup)+": null");
                lastbackup_date_textview.setVisibility(View.GONE);
            }
		}else if(preferences.getInt("googledrive_onedrive_dropbox", 0) == 3){
            if (!"".equals(preferences.getString("lastbackups_date3", ""))) {
                lastbackup_date_textview.setText(getResources().getString(R.string.lastbackup)+": "+preferences.getString("lastbackups_date3", ""));
                lastbackup_date_textview.setVisibility(View.VISIBLE);
            }else {
                lastbackup_date_textview.setText(getResources().getString(R.string.lastbackup)+": null");
                lastbackup_date_textview.setVisibility(View.GONE);
            }
		}else {
			// With no provider recorded, sign-in is requested as soon as the screen opens.
			is_click_drivelogin = false;
    		requestGoogleDrveSignIn();
		}
		
	}

    /**
     * Creates the Drive service for the given account with only the DRIVE_FILE scope, so it sees
     * files this app created or opened.
     */
    private void initializeGoogleDriveClient(GoogleSignInAccount account) {
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(Backup_Detail_Actiivty.this.context, Collections.singleton(DriveScopes.DRIVE_FILE));
        credential.setSelectedAccount(account.getAccount());
        // The endpoint can be overridden through the "drive_root_url" preference and falls back to
        // Drive.DEFAULT_ROOT_URL.
        googleDriveService = new Drive.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(), credential).setApplicationName("Drive API Migration").setRootUrl(preferences.getString("drive_root_url", Drive.DEFAULT_ROOT_URL)).build();
    }

	protected void onResume() {
		super.onResume();
		
	}



	/**
	 * Row taps flip the matching switch; the two action buttons start backup or restore, or
	 * sign-in when no provider is recorded.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backupdetail_antubackup_relativelayout:
			// setChecked also fires the switch's change listener, which commits the same value
			// again.
			if (backupdetail_antubackup_checkbox.isChecked()) {
				backupdetail_antubackup_checkbox.setChecked(false);
				editor.putBoolean("_is_autobackup", false);
				editor.commit();
			}else {
				backupdetail_antubackup_checkbox.setChecked(true);
				editor.putBoolean("_is_autobackup", true);
				editor.commit();
			}
			break;
		case R.id.backupdetail_wifionly_relativelayout:
			if (backupdetail_wifionly_checkbox.isChecked()) {
				backupdetail_wifionly_checkbox.setChecked(false);
				editor.putBoolean("is_backupwifionly", false);
				editor.commit();
			}else {
				backupdetail_wifionly_checkbox.setChecked(true);
				editor.putBoolean("is_backupwifionly", true);
				editor.commit();
			}
			break;
		case R.id.backupdetail_original_pictures_relativelayout:
			if (backupdetail_original_pictures_checkbox.isChecked()) {
				backupdetail_original_pictures_checkbox.setChecked(false);
				editor.putBoolean("is_save_original_pictures", false);
				editor.commit();
			}else {
				backupdetail_original_pictures_checkbox.setChecked(true);
				editor.putBoolean("is_save_original_pictures", true);
				editor.commit();
			}
			break;
		// Backup is blocked while the application object reports an upload in progress, and also
		// when there is no connected network.
		case R.id.backdetail_backnow_linearlayout:
			if (preferences.getInt("googledrive_onedrive_dropbox", 0) == 0) {
				is_click_drivelogin = false;
				requestGoogleDrveSignIn();
			}else {
				if (!mApp.getIs_uploadBackUpFile()) {
					NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
					NetworkInfo wifiInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					if (networkInfo == null || !networkInfo.isConnected()) {
						Toast.makeText(context, getResources().getString(R.string.networkisnotconnected), Toast.LENGTH_SHORT).show();
					}else {
						// Any connection that is not Wi-Fi needs confirmation before backing up,
						// whatever the "Wi-Fi only" setting says.
						if (!wifiInfo.isConnected()) {
							android.app.AlertDialog networkDialog = new android.app.AlertDialog.Builder(mActivity).setTitle("").setMessage(getResources().getString(R.string.youareusingmobilenetwork)).setPositiveButton(mActivity.getResources().getString(R.string.backup), new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
									backupMethod();
								}
							}).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							}).create();
							if (!mActivity.isFinishing()) {
								networkDialog.show();	
                            }
						}else {
							backupMethod();
						}
					}
				}else {
					Toast.makeText(context, getResources().getString(R.string.uploadingbackupfile), Toast.LENGTH_SHORT).show();
				}
            }
			break;
		case R.id.backdetail_restore_linearlayout:
			if (preferences.getInt("googledrive_onedrive_dropbox", 0) == 0) {
				is_click_drivelogin = false;
				requestGoogleDrveSignIn();
			}else {           
				restoreBackupMethod();
            }
			break;
		default:
			break;
		}
	}

    
    /**
     * Logs the "Scan_Backup" analytics event, tells the user the backup runs in the background,
     * and starts the service.
     */
    private void backupMethod() {
		mApp.mFirebaseAnalytics.logEvent("Scan_Backup", null);
		Toast.makeText(mActivity, getResources().getString(R.string.backingupthebackground), Toast.LENGTH_SHORT).show();
		// The activity is handed to the application object before the service starts.
		mApp.setServiceActivity(mActivity);
		Intent intent1 = new Intent(context,BackUpZIPFileService.class);
		Backup_Detail_Actiivty.this.startService(intent1);
	}

	/**
	 * Checks for a connection, shows the spinner, then lists backups off the UI thread; the
	 * outcome returns as message 5, 6, 55 or 56.
	 */
	private void restoreBackupMethod() {
		NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
		NetworkInfo wifiInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (networkInfo == null || !networkInfo.isConnected()) {
			Toast.makeText(context, getResources().getString(R.string.networkisnotconnected), Toast.LENGTH_SHORT).show();
		}else {			
					if (!mActivity.isFinishing()) {
						progressDialog = ProgressDialog.show(context, null, getResources().getString(R.string.processing));	
					}
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							// Only provider 1 (Google Drive) has a restore path.
							if (preferences.getInt("googledrive_onedrive_dropbox", 0) == 1) {
								downloadGoogleDriverBakcupfile();
							}
							
						}
					}).start();
			
		}
	}
	/**
	 * Refills googledrive_filelist from Drive, then posts 6 when at least one backup was found, 56
	 * when none, 5 on failure or 55 when no account is signed in.
	 */
	private void downloadGoogleDriverBakcupfile() {
		mApp.mFirebaseAnalytics.logEvent("Scan_Restore", null);
		// Cleared first so a repeated restore does not append to the previous listing.
		googledrive_filelist.clear();
		if (GoogleSignIn.getLastSignedInAccount(this) != null) {
			// The blocking Drive request runs on its own single-thread executor; its result comes
			// back to the success or failure listener.
			Tasks.call(Executors.newSingleThreadExecutor(), new Callable<FileList>() {
				@Override
				public FileList call() throws Exception {
					// Only zip files are requested, with size and modifiedTime included. The
					// free-space check and the picker's date line need these two fields.
					FileList result = googleDriveService.files().list().setQ("mimeType='application/zip'").setSpaces("drive").setFields("files(id, name, mimeType, size, description, createdTime, modifiedTime)").execute();
					return result;
				}
			
			}).addOnSuccessListener(new OnSuccessListener<FileList>() {

				@Override
				public void onSuccess(FileList result) {
					// The name must contain "TinyScanner_backup" and the MIME type is checked
					// again; for example "DeviceA_TinyScanner_backup.zip" is kept and "notes.zip"
					// is skipped.
					for (File file : result.getFiles()) {
						if (file.getName().contains("TinyScanner_backup")) {
							if (file.getMimeType().equals("application/zip")) {
								googledrive_filelist.add(file);
							}
						}
					}
					if (googledrive_filelist.size() == 0) {
						Message message = new Message();
						message.what = 56;
						mHandler.sendMessage(message);
					}else {
						Message message = new Message();
						message.what = 6;
						mHandler.sendMessage(message);
					}
				}
			}).addOnFailureListener(new OnFailureListener() {
				
				@Override
				public void onFailure(Exception e) {
					Message message = new Message();
					message.what = 5;
					mHandler.sendMessage(message);
				}
			});
		}else {
			Message message = new Message();
			message.what = 55;
			mHandler.sendMessage(message);
		}
		
	}

	/**
	 * Backs the restore picker; each row shows one entry of googledrive_filelist by position.
	 */
	class GoogleDrive_FilelistAdapter extends BaseAdapter {
		/**
		 * The holder for the row currently being bound; each recycled view keeps its own holder in
		 * its tag.
		 */
		private ListItemView listItemView;
		public int getCount() {
			return googledrive_filelist.size();
		}

		public Object getItem(int position) {
			return googledrive_filelist.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a row only when no recycled view is given; otherwise it reuses the views saved
		 * in the tag.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				listItemView = new ListItemView();
                convertView = mActivity.getLayoutInflater()
					.inflate(R.layout.restory_backupfile_listitem, null);
				listItemView.restory_backup_filesname_textview = (TextView)convertView.findViewById(R.id.restory_backup_filesname_textview);
				listItemView.restory_backup_filesname_textview1 = (TextView) convertView.findViewById(R.id.restory_backup_filesname_textview1);
				convertView.setTag(listItemView);
			}else {
				listItemView = (ListItemView) convertView.getTag();
			}
			File dfile = googledrive_filelist.get(position);
			String name = dfile.getName();
			// Shows the text before the first underscore, so "DeviceA_TinyScanner_backup.zip"
			// appears as "DeviceA"; a name without underscores is shown whole.
			String[] nameParts = name.split("_");
			String name22 = nameParts.length > 0 ? nameParts[0] : name;
			// Marks backups whose name part contains this device's Build.MODEL.
			if (name22.contains(android.os.Build.MODEL)) {
				name22 = name22+ " (this device)";
			}
			listItemView.restory_backup_filesname_textview.setText(name22);
			// The modified time is in epoch milliseconds; Util.getDateTostr1 turns it into the
			// display string.
			listItemView.restory_backup_filesname_textview1.setText("Updated on: "+Util.getDateTostr1(new Date(dfile.getModifiedTime().getValue())));
			
			return convertView;
		}

		/**
		 * Holds the two text views of one row so getView does not search for them on each bind.
		 */
		public final class ListItemView { // 自定义控件集合
			public TextView restory_backup_filesname_textview;
			public TextView restory_backup_filesname_textview1;
		}
	}
	/**
	 * Runs on a new thread: it optionally wipes local data, counts and extracts the downloaded
	 * zip, deletes it, and posts 9, or 13 on any exception.
	 */
	private void unZIPfile() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Message message1 = new Message();
					message1.what = 22;
					mHandler.sendMessage(message1);
					// isDeletelocalData was set by the user's keep-or-replace choice. When true,
					// the whole local documents folder is deleted before extraction.
					if (isDeletelocalData) {
						root_Path = context.getExternalFilesDir("") + "/MyTinyScan/";
						FileOperator.deleteFile(new java.io.File(root_Path));
					}
					mApp.clearMemCache();
					// The count is stored before message 19 is posted, so the bar's maximum is
					// known when it appears.
					totalfilecount = FileToZip.UnZipFolder_filecount(root_Path2+"TinyScanner_backup.zip");
					Message message22 = new Message();
					message22.what = 19;
					mHandler.sendMessage(message22);
					// Extracts into the external files root, so the archive's own folders decide
					// where files land. The handler and the replace flag are passed along.
					FileToZip.UnZipFolder(root_Path2+"TinyScanner_backup.zip", context.getExternalFilesDir("")+"", mHandler,isDeletelocalData);
					// The downloaded archive is removed once extraction returns.
					java.io.File file = new java.io.File(root_Path2+"TinyScanner_backup.zip");
					if (file.exists()) {
						file.delete();
					}
					Message message = new Message();
					message.what = 9;
					mHandler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
					Message message = new Message();
					message.what = 13;
					mHandler.sendMessage(message);

				}
			}
		}).start();
	}
	/**
	 * Shows the download bar, then on a new thread replaces any old local zip with the selected
	 * Drive file. Progress and completion arrive through CustomProgressListener.
	 */
	private void retrieveContents(final File file) {
		Showprogress("",getResources().getString(R.string.restoring1),0,100);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					java.io.File file24 = new java.io.File(root_Path2);
					if (!file24.exists()) {
						file24.mkdirs();
					}
					// Any earlier zip at this path is deleted so the download starts from an empty
					// file.
					java.io.File file2 = new java.io.File(root_Path2+"TinyScanner_backup.zip");
					if (file2.exists()) {
						file2.delete();
					}
					OutputStream  outputStream = new FileOutputStream(file2);
					Drive.Files.Get request = googleDriveService.files().get(file.getId());
					// The file is fetched in 12 MiB chunks; the listener is told after each chunk.
					request.getMediaHttpDownloader().setChunkSize(12*1024*1024).setProgressListener(new CustomProgressListener());
					// Blocks this thread until the download finishes; an exception posts 13.
					request.executeMediaAndDownloadTo(outputStream);
					outputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
					Message message = new Message();
					message.what = 13;
					mHandler.sendMessage(message);
				}
				
			}
		}).start();
	}

	/**
	 * Called from the download thread: a running download posts progress as message 21, and
	 * completion starts unZIPfile.
	 */
	class CustomProgressListener implements MediaHttpDownloaderProgressListener {

	    public void progressChanged(MediaHttpDownloader downloader) {
	      switch (downloader.getDownloadState()) {
	        case MEDIA_IN_PROGRESS:
				Message message = new Message();
				message.what = 21;
				// The fraction becomes a whole percent by truncation; for example 0.437 gives 43.
				message.obj = (int) (downloader.getProgress()*100);
				mHandler.sendMessage(message);
	          break;
	        // The unzip is started from here, on the downloader's callback, rather than after the
	        // stream is closed in retrieveContents.
	        case MEDIA_COMPLETE:
	        	unZIPfile();
	          break;
			default:
				break;
	      }
	    }

        
	  }

	/**
	 * Updates the bar if it is showing, or else creates it. s1 is the title, s2 the message, i the
	 * progress and maxnum the maximum.
	 */
	public void Showprogress(String s1, String s2, int i,int maxnum) {
		if (progressDialog1 != null && progressDialog1.isShowing()) {
			progressDialog1.setProgress(i);
			progressDialog1.setTitle(s1);
			progressDialog1.setMessage(s2);
			progressDialog1.setMax(maxnum);
		} else {
			// The bar can't be dismissed by touching outside it or by pressing Back; only the
			// handler's finish and failure codes close it.
			progressDialog1 = new ProgressDialog(mActivity);
			progressDialog1.setTitle(s1);
			progressDialog1.setMessage(s2);
			progressDialog1.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog1.setMax(maxnum);
			progressDialog1.setProgress(i);
			progressDialog1.setCanceledOnTouchOutside(false);
			if (!mActivity.isFinishing())
			{
				progressDialog1.show();
			}
			// Consumes the Back key-down event so the dialog stays up; every other key passes
			// through.
			progressDialog1.setOnKeyListener(new OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						if (keyCode == KeyEvent.KEYCODE_BACK) 
							return true;
						else 
							return false;
					} else {
						return false;
					}
				}
			});
		}
	}

	/**
	 * Acts only when Google Drive (1) is the recorded provider: it resets it to 0 and signs the
	 * Google client out.
	 */
	private void ExsitAccount(final int i) {
		if (preferences.getInt("googledrive_onedrive_dropbox", 0) == 1) {
			editor.putInt("googledrive_onedrive_dropbox",0);
			editor.commit();

			GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(this, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestScopes(new Scope(DriveScopes.DRIVE_FILE)).requestEmail().build());
            googleSignInClient.signOut().addOnCompleteListener(new OnCompleteListener<Void>() {
                public void onComplete(@NonNull Task<Void> task) {
                    // 0 closes this screen once sign-out completes; 1, used after a new sign-in,
                    // keeps it open.
                    if (i == 0) {
                        Backup_Detail_Actiivty.this.finish();
                    }
                }
            });
		}
	}

	/**
	 * Opens the Google sign-in screen asking for email and the DRIVE_FILE scope; the answer comes
	 * back in onActivityResult under REQUEST_CODE_SIGN_IN.
	 */
	private void requestGoogleDrveSignIn() {
        GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(this, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().requestScopes(new Scope(DriveScopes.DRIVE_FILE)).build());
        Intent signInIntent = googleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, REQUEST_CODE_SIGN_IN);
    }

	/**
	 * Counts the files under path. A plain file counts as 1, and with isher false any name
	 * containing "original_" is left out.
	 */
	public long getDirFile_count(String path,boolean isher){
		java.io.File f = new java.io.File(path);
        // Reset here because getFilecount only adds to it. An exception is caught and the count
        // reached so far is returned.
        totalfilecount11 = 0;
		try {
	        if (f.isDirectory()) {
	            totalfilecount11 = getFilecount(f,isher);
	        } else {
				if (isher) {
					totalfilecount11 = 1;
				}else {
					if (!f.getName().contains("original_")) {
						totalfilecount11 = 1;
					}
				}	           
	        }	        
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
		return totalfilecount11;	 
	}

    /**
     * Walks subfolders depth-first, adding to totalfilecount11. For a folder with a.jpg,
     * original_a.jpg and sub/b.jpg, isher true gives 3 and false gives 2.
     */
    private  long getFilecount(java.io.File f,boolean isher) throws Exception {
        java.io.File[] flist = f.listFiles();
        for (int i = 0; i < flist.length; i++) {
            if (flist[i].isDirectory()) {
                // The recursive return value is ignored because the shared field already holds the
                // running total.
                getFilecount(flist[i],isher);
            } else {
				if (isher) {
					totalfilecount11++;
				}else {
					if (!flist[i].getName().contains("original_")) {
						totalfilecount11++;
					}
				}
            }
        }
        return totalfilecount11;
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQUEST_CODE_SIGN_IN:
                // A cancelled sign-in or a missing result intent is ignored, so nothing changes.
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        handleSignInResult(data);
                    }
                }
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

    //登陆并构建服务
    private void handleSignInResult(Intent data) {
        // On a successful sign-in it records Google Drive as the provider, refreshes the date
        // label and logout item, and builds googleDriveService the same way as
        // initializeGoogleDriveClient.
        GoogleSignIn.getSignedInAccountFromIntent(data).addOnSuccessListener(new OnSuccessListener<GoogleSignInAccount>() {
            @Override
            public void onSuccess(GoogleSignInAccount googleAccount) {
                // Argument 1 keeps the screen open; the call does anything only if provider 1 was
                // already recorded.
                ExsitAccount(1);
                editor.putInt("googledrive_onedrive_dropbox", 1);
                editor.commit();
				Toast.makeText(mActivity, getResources().getString(R.string.loginsuccessful), Toast.LENGTH_LONG).show();
                if (!"".equals(preferences.getString("lastbackups_date1", ""))) {
                    lastbackup_date_textview.setText(getResources().getString(R.string.lastbackup)+": "+preferences.getString("lastbackups_date1", ""));
                    lastbackup_date_textview.setVisibility(View.VISIBLE);
                }else {
                    lastbackup_date_textview.setText(getResources().getString(R.string.lastbackup)+": null");
                    lastbackup_date_textview.setVisibility(View.GONE);
                }
                backupdetail_toolbar.getMenu().findItem(R.id.backupdetail_changetologout).setVisible(true);
				// The credential is tied to the account just returned, so later listing and
				// download calls use it.
				GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(context, Collections.singleton(DriveScopes.DRIVE_FILE));
				credential.setSelectedAccount(googleAccount.getAccount());
				googleDriveService = new Drive.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(), credential).setApplicationName("Drive API Migration").setRootUrl(preferences.getString("drive_root_url", Drive.DEFAULT_ROOT_URL)).build();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
				exception.printStackTrace();
				Toast.makeText(mActivity, getResources().getString(R.string.loginfailed), Toast.LENGTH_LONG).show();
            }
        });
    }

	/**
	 * Decides whether the restore keeps or replaces local data, then starts the download of the
	 * backup at position.
	 */
	private void showRestoreWrining(final int position) {
		// The choice is offered only when "is_exsit_data" is true; otherwise nothing local is kept
		// and replace is used directly.
		if (preferences.getBoolean("is_exsit_data", false)) {
			View view = getLayoutInflater().inflate(R.layout.retsore_warning_dialog, null);
			final android.app.AlertDialog mDialog = new android.app.AlertDialog.Builder(context).setView(view).create();
			mDialog.show();
			TextView keepalldata_textview = (TextView) view.findViewById(R.id.restore_warning_keepalldata_textview);
			TextView replacealldata_textview = (TextView) view.findViewById(R.id.restore_warning_replacealldata_textview);
			TextView cancel_textview = (TextView) view.findViewById(R.id.restore_warning_cancel_textview);
			cancel_textview.setText(getResources().getString(R.string.cancel).toUpperCase());
			keepalldata_textview.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mDialog.cancel();
					// Keep: the backup is extracted over the existing documents without deleting
					// them first.
					isDeletelocalData = false;
					if (preferences.getInt("googledrive_onedrive_dropbox", 0) == 1) {
						restore_downloadGoogleDriveFile(position);
					}
				}
			});
			replacealldata_textview.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mDialog.cancel();
					isDeletelocalData = true;
					if (preferences.getInt("googledrive_onedrive_dropbox", 0) == 1) {
						restore_downloadGoogleDriveFile(position);
					}
				}
			});
			cancel_textview.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mDialog.cancel();
					
				}
			});
        }else {
			// With no local data recorded, replacing loses nothing, so the wipe goes ahead without
			// asking.
			isDeletelocalData = true;
			if (preferences.getInt("googledrive_onedrive_dropbox", 0) == 1) {
				restore_downloadGoogleDriveFile(position);
			}
        }
	}

	/**
	 * Written on the UI thread by the warning dialog and read by the unzip thread; it defaults to
	 * replace.
	 */
	private boolean isDeletelocalData = true;
	private void restore_downloadGoogleDriveFile(final int position) {
		// Requires the size of the chosen backup plus 10 MiB to be free. For example, a 50 MiB zip
		// needs 60 MiB available, or message 12 is sent.
		if ((googledrive_filelist.get(position).getSize()+10*1024*1024) > Util.getAvailableExternalMemorySize()) {
			Message message = new Message();
			message.what =12;
			mHandler.sendMessage(message); 		
		}else {
			// The chosen File carries the Drive id that retrieveContents downloads.
			retrieveContents(googledrive_filelist.get(position));
		}
	}
}
