/*
 * Turns a batch of picked or shared images into one new scanned document folder. Pictures come
 * from the application's picture list; for a multiple-image share they are first copied into a
 * temporary folder, and the main handler then starts processing. runMethod builds placeholder grid
 * entries and creates the target folder through makefolder. It then starts a thread that decodes,
 * resizes, rotates and filters each image, and save writes each processed page plus a full-quality
 * ".original_" copy under sequential names. saveDocument names or renames the folder and renumbers
 * pages through setMoveMethed, while the back key discards everything; the path field, list,
 * namelist and isRunning are shared across these steps.
 */
package com.obrevio.tinyscanfree;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.obrevio.data.AlbumFile;
import com.obrevio.db.MyDbHelper;
import com.obrevio.drawViews.MoreDragGridAdapter;
import com.obrevio.drawViews.MoreDragGridView;
import com.obrevio.entity.Recycler_PhotoDao;
import com.obrevio.tinyscan.R;
import com.obrevio.tools.BackupAlarm;
import com.obrevio.tools.BitmapTools;
import com.obrevio.tools.RecyclingBitmapDrawable;
import com.obrevio.tools.SPHelper;
import com.obrevio.tools.SoftKeyBroadManager;
import com.obrevio.tools.Util;
import com.obrevio.tools.Utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import jp.co.cyberagent.android.gpuimage.extension.GPUImageWrapper;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;

/**
 * Implements OnClickListener so the six date-token text views can share one click handler that
 * inserts date parts into the file name.
 */
public class Activity_MoreProcess1 extends BaseActivity implements OnClickListener {
	private Toolbar more_process_toolbar;
	private ImageView moreprocess_text_delete, moreprocess_save;
	private TextView moreprocess_xian;
	private EditText moreprocess_text5;
	private ArrayList<Recycler_PhotoDao> list;
	private MoreDragGridView more_drag_grid;
	private ArrayList<HashMap<String, Object>> mlist;
	private HashMap<String, Object> hm;
	private Intent intent;
	/**
	 * Drawable ids for the page sizes, parallel to sizes2 by index; the index is the same one
	 * stored under "pagesize" and used as the size digit in page file names.
	 */
	private int[] sizes;// 定义图片数组
	private String[] sizes2;
	private String path;
	private ArrayList<String> namelist;
	private int id;
	/**
	 * process_id selects the filter in the worker thread: 0 document colour, 2 adaptive threshold,
	 * 3 grayscale, and any other value leaves the bitmap unfiltered. initprocess_id is derived
	 * from it in onCreate and stored in every Recycler_PhotoDao.
	 */
	private int process_id, lastid, initprocess_id;
	private HorizontalScrollView default_filename_horizontalscrollview;
	private TextView default_filename_year_textview, default_filename_month_textview,
			default_filename_day_textview, default_filename_hours_textview,
			default_filename_minutes_textview, default_filename_seconds_textview;
	private File cacheLocation;
	private MyDbHelper mDbHelper;
	private SQLiteDatabase db;
	private SharedPreferences.Editor editor;
	private Activity_MoreProcess1 mActivity;

	private ProgressDialog progressDialog;
	/**
	 * Set while shared images are being copied, so onCreate skips runMethod; the handler calls it
	 * once message 77 reports that the copy has finished.
	 */
	private boolean isRun_multipleJog = false;
	private SPHelper spHelper;

	/**
	 * Deletes depth first, because File.delete fails on a directory that still has children. Each
	 * child is removed before its parent, and failed deletes are ignored.
	 */
	public void clearFile(File file){
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (File f : files) {
					clearFile(f);
				}
			}
		}
		file.delete();
	}
	private SoftKeyBroadManager softKeyBroadManager;
	/**
	 * When the keyboard closes, the date-token bar is hidden; opening the keyboard does nothing
	 * here.
	 */
	private SoftKeyBroadManager.SoftKeyboardStateListener softKeyboardStateListener = new SoftKeyBroadManager.SoftKeyboardStateListener() {
		@Override
		public void onSoftKeyboardOpened(int keyboardHeightInPx) {

		}

		@Override
		public void onSoftKeyboardClosed() {
			default_filename_horizontalscrollview.setVisibility(View.GONE);

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = Activity_MoreProcess1.this;
		mapp = MyApplication.getApplication(context);
		// initDebug loads the bundled OpenCV libraries in-process, so on success the callback is
		// invoked directly with SUCCESS instead of waiting for a manager service.
		if (OpenCVLoader.initDebug()) {
			mLoaderCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
		}
		mActivity = this;
		mDbHelper = MyDbHelper.getHelper(context);
		// This one writable handle serves getShowName and both saveNameToDb overloads, and it is
		// closed in onDestroy.
		db = mDbHelper.getWritableDatabase();
		if (!mapp.isPad()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 强制屏幕在竖屏模式下
		}
		spHelper = SPHelper.getInstance(context);
		setContentView(R.layout.activity_more_process);
		// Provisional value only; makefolder replaces path with the document folder before any
		// page is saved.
		path = this.getExternalFilesDir("")+ "/MyTinyScan/Documents";

		more_process_toolbar = (Toolbar) findViewById(R.id.more_process_toolbar);
		setSupportActionBar(more_process_toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		mlist = new ArrayList<HashMap<String, Object>>();
		preferences = getSharedPreferences("TinyScanPro", MODE_PRIVATE);
		editor = preferences.edit();
		// The value 4 means "derive from the stored process value". For example, process 0 gives
		// 1, 6 gives 3, any value below 6 other than 0 gives 2, and values above 6 give 0.
		process_id = preferences.getInt("processid", 2);
		if (process_id==4) {
			lastid =preferences.getInt("process", 3);
			if (lastid==0) {
				process_id=1;
			}else if (lastid==6) {
				process_id=3;
			}else if (lastid<6) {
				process_id=2;
			}else {
				process_id=0;
			}
		}

		// Maps the filter mode to the initial process id kept in each page entry. Modes outside 0
		// to 3 leave initprocess_id at its default of 0.
		switch (process_id) {
			case 0:
				initprocess_id=9;
				break;
			case 1:
				initprocess_id=0;
				break;
			case 2:
				initprocess_id=3;
				break;
			case 3:
				initprocess_id=6;
				break;
			default:
				break;
		}

		moreprocess_text_delete = (ImageView) findViewById(R.id.moreprocess_text_delete);
		moreprocess_xian = (TextView) findViewById(R.id.moreprocess_xian);
		moreprocess_text5 = (EditText) findViewById(R.id.moreprocess_text5); // 文件名
		// Selecting all on focus lets the user overwrite the suggested folder name with a single
		// keystroke.
		moreprocess_text5.setSelectAllOnFocus(true);
		moreprocess_save = (ImageView) findViewById(R.id.moreprocess_save);
		moreprocess_text_delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				moreprocess_text5.setText("");
			}
		});
		// Keeps the clear button visible only while the name field has text.
		moreprocess_text5.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// An empty field hides the button with INVISIBLE rather than GONE, so the layout
				// does not shift.
				if ("".equals(arg0.toString())) {
					moreprocess_text_delete.setVisibility(View.INVISIBLE);

				} else {

					moreprocess_text_delete.setVisibility(View.VISIBLE);
				}
			}
		});

		more_drag_grid = (MoreDragGridView) findViewById(R.id.more_drag_grid);
		// Reordering stays locked until save re-enables it after the last page has been processed.
		more_drag_grid.setIsMovementProhibition(true);
		// 去掉拖动时GridView的上色状态
		more_drag_grid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// Column width is the screen width minus a margin in dp, divided by the column count. For
		// example, a portrait tablet 1536 px wide at density 2 gives (1536 - 120) / 3 = 472 px.
		if (mapp.isPad()) {
			if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				DisplayMetrics outMetrics = new DisplayMetrics();
				this.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
				mapp.setDisplaywidth(outMetrics.widthPixels);
				mapp.setDispalyheight(outMetrics.heightPixels);
				more_drag_grid.setColumnWidth((mapp.getDisplaywidth() - dip2px(60)) / 3);
				more_drag_grid.setNumColumns(3);
			} else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				DisplayMetrics outMetrics = new DisplayMetrics();
				this.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
				mapp.setDisplaywidth(outMetrics.widthPixels);
				mapp.setDispalyheight(outMetrics.heightPixels);
				more_drag_grid.setColumnWidth((mapp.getDisplaywidth() - dip2px(90)) / 5);
				more_drag_grid.setNumColumns(5);
			}
		} else {
			// Phones are locked to portrait, so the screen size is measured only the first time
			// and then reused from the application object.
			if (mapp.getDisplaywidth() == 0) {
				DisplayMetrics outMetrics = new DisplayMetrics();
				this.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
				mapp.setDisplaywidth(outMetrics.widthPixels);
				mapp.setDispalyheight(outMetrics.heightPixels);
			}
			// Example: a width of 1080 px at density 3 gives dip2px(32) = 96, so (1080 - 96) / 3 =
			// 328 px per column.
			more_drag_grid.setColumnWidth((mapp.getDisplaywidth() - dip2px(32)) / 3);
			more_drag_grid.setNumColumns(3);
		}

		moreprocess_save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Saving is refused while the worker thread is still writing pages, because
				// setMoveMethed renames those files.
				if (isRunning){
					Toast.makeText(context, getResources().getString(R.string.pleasewait), Toast.LENGTH_SHORT).show();
				}else {
					saveDocument();
				}

			}
		});

		intent = getIntent();
		// For a share of several items, the streams are copied to local files on a background
		// thread while a progress dialog blocks the screen.
		if (intent != null && Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction()) && intent.getType() != null) {
			if (!isFinishing()) {
				showProgressDialog("", getResources().getString(R.string.processing)+"...");
			}
			isRun_multipleJog = true;
			new Thread(new Runnable() {
				public void run() {
					// Only image MIME types are copied; for any other type nothing is posted to
					// the handler.
					if (intent.getType().startsWith("image/")) {
						// Setting "where" to false makes makefolder create a freshly named folder
						// instead of reusing the save path as the document.
						editor.putBoolean("where", false);
						editor.commit();
						// The trailing slash matters because makefolder appends the file name to
						// the save path directly.
						String rootPath = Activity_MoreProcess1.this.getExternalFilesDir("")+ "/MyTinyScan/Documents/";

						mapp.setSavePath(rootPath);
						// The temporary picture folder is emptied, or created if missing, so only
						// this share's copies end up in it.
						File file = new File(Activity_MoreProcess1.this.getExternalFilesDir("")+ "/MyTinyScan/temporary/picture/");
						if (file.exists()) {
							File[] files = file.listFiles();
							if (files != null) {
								for (File f : files) {
									clearFile(f);
								}
							}
						}else {
							file.mkdirs();
						}
						ArrayList<Uri> arrayList = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
						if (arrayList != null) {
							ArrayList<AlbumFile> albumFileArrayList = new ArrayList<>();
							for (int j = 0; j < arrayList.size(); j++) {
								if (arrayList.get(j)!=null) {
									InputStream inputStream = null;
									File file2 = null;
									OutputStream outputStream = null;
									try {
										inputStream = context.getContentResolver().openInputStream(arrayList.get(j));
										Timestamp timestamp = new Timestamp(System.currentTimeMillis());
										String call_name = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(timestamp);
										// The name is a 14-digit timestamp followed by the item
										// index j. Copies made within the same second therefore
										// get distinct names, for example the stamp followed by 0,
										// 1, 2.
										file2 = new File(Activity_MoreProcess1.this.getExternalFilesDir("")+ "/MyTinyScan/temporary/picture/" + call_name + j +".jpg");
										outputStream = new FileOutputStream(file2);
										// The stream is copied in 1 MiB chunks until read returns
										// -1 at the end of the stream.
										byte[] byteBuf = new byte[1024*1024];
										int readLen;
										while((readLen = inputStream.read(byteBuf)) != -1) {
											outputStream.write(byteBuf, 0, readLen);
										}
										outputStream.flush();
										outputStream.close();
									} catch (Exception e) {
										e.printStackTrace();
										if (outputStream != null) {
											try {
												outputStream.close();
											} catch (IOException e1) {
												e1.printStackTrace();
											}
										}

									}
									if (file2 != null) {
										String path = file2.getPath();
										AlbumFile albumFile = new AlbumFile();
										// The orientation comes from the EXIF data of the copied
										// file, because later decoding paths may rotate by this
										// stored value.
										albumFile.setOrientation(getImageOrientation(path));
										albumFile.setPath(path);
										albumFileArrayList.add(albumFile);
									}else {
										Message message = new Message();
										message.what = 78;
										handler.sendMessage(message);
									}

								}

							}
							// This replaces the application's picture list with the local copies,
							// and message 77 starts runMethod on the main thread.
							mapp.setPicturepath(albumFileArrayList);
							Message message = new Message();
							message.what = 77;
							handler.sendMessage(message);
						}else {
							Message message = new Message();
							message.what = 78;
							handler.sendMessage(message);
						}
					}

				}
			}).start();
		}
		default_filename_horizontalscrollview = (HorizontalScrollView) findViewById(R.id.default_filename_horizontalscrollview);
		default_filename_horizontalscrollview.setVisibility(View.GONE);
		default_filename_year_textview = (TextView) findViewById(R.id.default_filename_year_textview);
		default_filename_month_textview = (TextView) findViewById(R.id.default_filename_month_textview);
		default_filename_day_textview = (TextView) findViewById(R.id.default_filename_day_textview);
		default_filename_hours_textview = (TextView) findViewById(R.id.default_filename_hours_textview);
		default_filename_minutes_textview = (TextView) findViewById(R.id.default_filename_minutes_textview);
		default_filename_seconds_textview = (TextView) findViewById(R.id.default_filename_seconds_textview);
		default_filename_year_textview.setOnClickListener(mActivity);
		default_filename_month_textview.setOnClickListener(mActivity);
		default_filename_day_textview.setOnClickListener(mActivity);
		default_filename_hours_textview.setOnClickListener(mActivity);
		default_filename_minutes_textview.setOnClickListener(mActivity);
		default_filename_seconds_textview.setOnClickListener(mActivity);
		// The manager watches the layout for keyboard changes and reports them to the listener
		// above.
		softKeyBroadManager = new SoftKeyBroadManager(default_filename_horizontalscrollview);
		softKeyBroadManager.addSoftKeyboardStateListener(softKeyboardStateListener);
		// Without a share in progress, processing starts at once from the picture list already
		// held by the application.
		if (!isRun_multipleJog) {
			runMethod();
		}
	}

	@Override
	public void onClick(View v) {
		// Each token inserts one date part, with codes 1 to 6 for year through seconds, at the
		// start of the current selection. Any selected text is kept, and the token goes in front
		// of it.
		switch (v.getId()) {
			case R.id.default_filename_year_textview:
				moreprocess_text5.getText().insert(moreprocess_text5.getSelectionStart(), Util.dateToString_year(new Date(), 1));
				break;
			case R.id.default_filename_month_textview:
				moreprocess_text5.getText().insert(moreprocess_text5.getSelectionStart(), Util.dateToString_year(new Date(), 2));
				break;
			case R.id.default_filename_day_textview:
				moreprocess_text5.getText().insert(moreprocess_text5.getSelectionStart(), Util.dateToString_year(new Date(), 3));
				break;
			case R.id.default_filename_hours_textview:
				moreprocess_text5.getText().insert(moreprocess_text5.getSelectionStart(), Util.dateToString_year(new Date(), 4));
				break;
			case R.id.default_filename_minutes_textview:
				moreprocess_text5.getText().insert(moreprocess_text5.getSelectionStart(), Util.dateToString_year(new Date(), 5));
				break;
			case R.id.default_filename_seconds_textview:
				moreprocess_text5.getText().insert(moreprocess_text5.getSelectionStart(), Util.dateToString_year(new Date(), 6));
				break;
			default:
				break;
		}
	}

	private MoreDragGridAdapter adapter;
	private boolean isRunning; //正在处理数据的开关
	/**
	 * Builds one placeholder entry per picture, sets up the adapter and target folder, and then
	 * processes every picture on mThread. Only entry 0 gets the fourth flag as true; save moves
	 * that flag to the next entry as each page finishes.
	 */
	private void runMethod() {
		list = new ArrayList<Recycler_PhotoDao>();
		for (int i = 0; i < mapp.getPicturepath().size(); i++) {
			Recycler_PhotoDao dao;
			if(i==0) {
				dao = new Recycler_PhotoDao(i, "",mapp.getPicturepath().get(i).getPath(), true, new int[]{}, initprocess_id, mapp.getPicturepath().get(i).getOrientation(), false, true);
			}else {
				dao = new Recycler_PhotoDao(i, "", mapp.getPicturepath().get(i).getPath(), false, new int[]{}, initprocess_id, mapp.getPicturepath().get(i).getOrientation(), false, true);
			}
			list.add(dao);
		}
		// The page-size index defaults to 1, which is "A4" in sizes2, and save writes it into
		// every page name.
		id = preferences.getInt("pagesize", 1);
		mapp.setSizeid(id);
		sizes = new int[]{R.drawable.size_letter, R.drawable.size_a4, R.drawable.size_legal, R.drawable.size_a3, R.drawable.size_a5, R.drawable.size_business};
		sizes2 = new String[]{"Letter", "A4", "Legal", "A3", "A5", "Business Card"};
		// Each map pairs a size icon with its label and marks only the stored index as selected.
		for (int i = 0; i < sizes.length; i++) {
			hm = new HashMap<String, Object>();
			hm.put("image", sizes[i]);
			hm.put("size", sizes2[i]);
			if (i == mapp.getSizeid()) {
				hm.put("selected", true);
			} else {
				hm.put("selected", false);
			}
			mlist.add(hm);
		}
		DisplayMetrics outMetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		// The adapter is given the current screen size in pixels.
		adapter = new MoreDragGridAdapter(context,list,outMetrics.widthPixels,outMetrics.heightPixels);
		more_drag_grid.setAdapter(adapter);
		// Must run before the worker starts, because save writes into the path that makefolder
		// sets.
		makefolder();
		adapter.setOnItemClickListener(new MoreDragGridAdapter.OnItemClickListener() {

			@Override
			public void onClick(View v,final int position) {
				if (isRunning){
					Toast.makeText(context, getResources().getString(R.string.pleasewait), Toast.LENGTH_SHORT).show();
				}else {
					// Deleting is confirmed first; the position is captured when the item is
					// clicked and applied to the list as it is at confirmation time.
					new AlertDialog.Builder(context)
							.setMessage(getResources().getString(R.string.deletecurrentdocument))
							.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The page and its ".original_" copy are removed; the list
									// position shifts every later entry down by one.
									File file = new File(list.get(position).getPath());
									if (file.exists()) {
										file.delete();
									}
									new File(file.getParent(), ".original_" + file.getName()).delete();
									// Grid thumbnails are cached under the "More" prefix plus the
									// page path, so the entry is evicted to keep a stale bitmap
									// from showing.
									mapp.getmMemoryCache().remove("More" + list.get(position).getPath());
									list.remove(position);
									adapter.notifyDataSetChanged();

								}

							}).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).create().show();
				}

			}

			@Override
			public void onItemClick(View view, int position) {

				// A page can be opened only after save has marked it finished. Its entry and
				// position are passed so that onResume can apply the result back to the same slot.
				if (!list.get(position).isProgress_finish()){
					Toast.makeText(context, getResources().getString(R.string.pleasewait), Toast.LENGTH_SHORT).show();
				}else{
					Intent intent2 = new Intent(context, Activity_SingleProcessImage.class);
					intent2.putExtra("recycler_PhotoDao", (Serializable) list.get(position));
					intent2.putExtra("recycler_PhotoDao_position", position);
					startActivity(intent2);
				}

			}
		});

		// For each picture: decode, fit to the memory budget and rotate, filter by process_id,
		// then save at index i. A picture that fails to decode is skipped and keeps its
		// placeholder entry.
		mThread = new Thread(new Runnable() {
			public void run() {
				isRunning =true;
				for (int i = 0 ; i < mapp.getPicturepath().size() ; i++) {

					Bitmap bitmap = null;
					try {
						String path = mapp.getPicturepath().get(i).getPath();
						if (Util.getisuri(path)) {
							// Content URIs have no file path for EXIF, so the orientation recorded
							// with the picture is used instead.
							bitmap = BitmapFactory.decodeStream(context.getContentResolver().openInputStream(Uri.parse(path)));
							bitmap = getRightSize(bitmap, mapp.getPicturepath().get(i).getOrientation());
						}else {
							bitmap = BitmapFactory.decodeStream(new FileInputStream(new File(mapp.getPicturepath().get(i).getPath())));
							bitmap = getRightSize(bitmap, getImageOrientation(mapp.getPicturepath().get(i).getPath()));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					if(bitmap!=null){
						if (process_id == 0) {

							bitmap = GPUImageWrapper.processFastDocument(context, GPUImageWrapper.eBlurSize.BLURSIZE_BASE, bitmap);/*处理彩色*/
						} else if (process_id == 2) {

							bitmap = GPUImageWrapper.processFastAdaptiveThreshold(context, GPUImageWrapper.eBlurSize.BLURSIZE_BASE, bitmap);/*处理黑白*/

						} else if (process_id == 3) {

							bitmap = GPUImageWrapper.processGrayscale(context, bitmap);/*处理灰色*/

						}
						save(bitmap, i);
						// save has already compressed the bitmap, so it can be recycled right away
						// to free memory before the next picture is decoded.
						bitmap.recycle();
					}

				}
				// Sets the application's update and add flags after the loop; back-key discard
				// sets both back to false.
				mapp.setUpdate(true);
				mapp.setAdd(true);
				isRunning =false;
			}
		});
		mThread.start();

	}


	/**
	 * Codes: 1 refreshes the grid after each saved page; 77 means shared images were copied, so
	 * processing starts; 78 reports a failed or empty share.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message message) {
			switch (message.what) {
				case 1:
					adapter.notifyDataSetChanged();
					break;
				case 77:
					hideProgressDialog();
					runMethod();
					break;
				case 78:
					hideProgressDialog();
					Toast.makeText(context, "Image error!", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
			}
			super.handleMessage(message);
		}

	};
	private Thread mThread;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed in every case: it shows a wait toast while processing, or a discard
		// dialog otherwise.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isRunning){
				Toast.makeText(context, getResources().getString(R.string.pleasewait), Toast.LENGTH_SHORT).show();
			}else {
				new AlertDialog.Builder(context)
						.setTitle(getResources().getString(R.string.discard))
						.setMessage(getResources().getString(R.string.areyousureyouwanttodiscardall))
						.setNegativeButton(getResources().getString(R.string.cancel), null)
						.setNeutralButton(getResources().getString(R.string.discard_more), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								// Removes every page with its ".original_" copy and evicts both
								// cache keys used for the page.
								for (int j = 0; j < list.size(); j++) {
									File file = new File(list.get(j).getPath());
									new File(file.getParent(), ".original_" + file.getName()).delete();
									if (file.exists()) {
										file.delete();
										mapp.getmMemoryCache().remove("select" + file.getPath());
										mapp.getmMemoryCache().remove("More" + file.getPath());
									}
								}
								String str[] = new File(path).list();
								namelist = new ArrayList<String>();
								// The pattern keeps names made of 18 digits, any one character,
								// then "jpg". This matches page files but not ".original_" copies
								// or ".temp" files.
								for (int i = 0; i < str.length; i++) {
									if (str[i].matches("[0-9]{18}.jpg")) {
										namelist.add(str[i]);
									}
								}

								// The folder is deleted only when no page names remain, and
								// File.delete removes only an empty directory anyway.
								if (namelist.size() == 0) {
									File file = new File(path);
									if (file.exists()) {
										file.delete();
									}
								}
								mapp.setUpdate(false);
								mapp.setAdd(false);

								// Sends the ExitApp broadcast before this screen finishes.
								Intent intent = new Intent();
								intent.setAction("ExitApp");
								sendBroadcast(intent);
								finish();
							}
						}).create().show();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only tablets can rotate, so only they recompute the grid. For example, landscape 2560 px
		// at density 2 gives (2560 - 180) / 5 = 476 px per column.
		if (mapp.isPad()) {
			if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				DisplayMetrics outMetrics = new DisplayMetrics();
				this.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
				mapp.setDisplaywidth(outMetrics.widthPixels);
				mapp.setDispalyheight(outMetrics.heightPixels);
				more_drag_grid.setColumnWidth((mapp.getDisplaywidth() - dip2px(60)) / 3);
				more_drag_grid.setNumColumns(3);
			} else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				DisplayMetrics outMetrics = new DisplayMetrics();
				this.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
				mapp.setDisplaywidth(outMetrics.widthPixels);
				mapp.setDispalyheight(outMetrics.heightPixels);
				more_drag_grid.setColumnWidth((mapp.getDisplaywidth() - dip2px(90)) / 5);
				more_drag_grid.setNumColumns(5);
			}
			if(adapter!=null){
				adapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * Orders page names by the three characters before ".jpg", which is the zero-padded sequence
	 * number. For example, a name ending in "007.jpg" sorts as "007", so string order matches
	 * numeric order up to 999.
	 */
	Comparator<String> comparator3 = new Comparator<String>() {

		@Override
		public int compare(String arg0, String arg1) {
			String string0 = arg0.substring(arg0.length()-7,arg0.length()-4);
			String string1 = arg1.substring(arg1.length()-7,arg1.length()-4);
			return  string0.compareTo(string1);
		}
	};


	@Override
	protected void onResume() {
		super.onResume();
		// Applies the result handed back by the single-page editor through the application object.
		// The entry is either removed or replaced at the recorded index, and the hand-off slot is
		// cleared so it is applied only once.
		if (mapp.getRecycler_photoDao()!=null){
			if (mapp.getIsDelete_Recycler_photoDao()){
				list.remove(mapp.getreceycledao_index());
				adapter.notifyDataSetChanged();
				mapp.setRecycler_photoDao(null);
				mapp.setIsDelete_Recycler_photoDao(false);
			}else {
				list.set(mapp.getreceycledao_index(),mapp.getRecycler_photoDao());
				adapter.notifyDataSetChanged();
				mapp.setRecycler_photoDao(null);
			}
		}
	}


	private void saveDocument() {
		// The keyboard is hidden first, which also hides the date-token bar through the keyboard
		// listener.
		if (getCurrentFocus() != null) {
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
		if(moreprocess_text5.getText().toString().trim().equals("")) {
			Toast.makeText(context, getResources().getString(R.string.filenameisrequired), Toast.LENGTH_SHORT).show();
			moreprocess_text5.setFocusable(true);
		}else {
			if (ExistSDCard()) {
				// Three cases follow: the name equals the current folder name, so nothing is
				// renamed; the name is already used by another document; or the folder is renamed
				// to the typed name, sanitised when needed.
				String showname = moreprocess_text5.getText().toString().trim();
				String realname = moreprocess_text5.getText().toString().trim();
				boolean flag = checkFilename(showname);
				// folderpath here is the last path segment, which is the current folder's name.
				String folderpath = path.substring(path.lastIndexOf("/") + 1, path.length());
				if (folderpath.equals(showname)) {
					editor.putString("folder_path", path);
					editor.putString("folder_name", showname);
					editor.commit();
					// folder_path must be committed before setMoveMethed, because that method
					// finds the pages through this preference.
					setMoveMethed();
					spHelper.setChangedataafterbackup(true);
					// When the backup dialog has been shown and no alarm is set yet, an alarm is
					// scheduled from the last backup date.
					if (spHelper.isHasshowbackdialog()&&!spHelper.isHasalarm()) {
						BackupAlarm.setalarm(context,spHelper.getLastbackups_date());

					}
					startJumpActivity();
				} else {
					// checkFilename compares display names, so a name shown for a sanitised folder
					// also counts as taken.
					if (flag) {
						Toast.makeText(context, getResources().getString(R.string.filealreadyexists), Toast.LENGTH_SHORT).show();
					}else {
						if (checkName(showname)) {
							folderpath = path.substring(0, path.lastIndexOf("/") + 1) + showname;
							File oldfile = new File(path);
							// On a failed rename the method returns before any preference is
							// written, so the document keeps its old folder.
							if (oldfile.exists() && !oldfile.renameTo(new File(folderpath))) {
								Toast.makeText(context, getResources().getString(R.string.renamefail), Toast.LENGTH_SHORT).show();
								return;
							}
							editor.putString("folder_path", path.substring(0, path.lastIndexOf("/") + 1) + showname);
							editor.putString("folder_name", showname);
							editor.commit();
							setMoveMethed();
							spHelper.setChangedataafterbackup(true);
							if (spHelper.isHasshowbackdialog()&&!spHelper.isHasalarm()) {
								BackupAlarm.setalarm(context,spHelper.getLastbackups_date());
							}
							startJumpActivity();
						} else {
							// Forbidden characters become '-' and a 14-digit timestamp is
							// appended. For example, "a/b" becomes "a-b-" followed by the stamp,
							// and NameMaps keeps "a/b" as the name shown for it.
							Timestamp timestamp = new Timestamp(System.currentTimeMillis());
							String name_time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(timestamp);
							String oldname = realname.replaceAll("([*/\\\\\"?|:<>])", "-");
							realname = oldname + "-" + name_time;
							saveNameToDb(realname, showname);
							folderpath = path.substring(0, path.lastIndexOf("/") + 1) + realname;
							File oldfile = new File(path);
							if (oldfile.exists() && !oldfile.renameTo(new File(folderpath))) {
								Toast.makeText(context, getResources().getString(R.string.renamefail), Toast.LENGTH_SHORT).show();
								return;
							}
							editor.putString("folder_path", path.substring(0, path.lastIndexOf("/") + 1) + realname);
							editor.putString("folder_name", realname);
							editor.commit();
							setMoveMethed();
							spHelper.setChangedataafterbackup(true);
							if (spHelper.isHasshowbackdialog()&&!spHelper.isHasalarm()) {
								BackupAlarm.setalarm(context,spHelper.getLastbackups_date());
							}
							startJumpActivity();
						}
					}
				}
			} else {
				Toast.makeText(context, getResources().getString(R.string.sdcardnotready), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Runs only when the application reports a changed page order, and renumbers the pages in that
	 * order. The first pass moves every page and its original to a ".temp" name, so the second
	 * pass can reuse any number without clashing with a file that has not been moved yet.
	 */
	private void setMoveMethed() {

		if (mapp.isIslistchanged()) {
			mapp.setIslistchanged(false);
			for (int m = 0; m < list.size(); m++) {
				// The pages are looked up in folder_path, where saveDocument may have just renamed
				// the folder to.
				File file = new File(preferences.getString("folder_path", ""), new File(list.get(m).getPath()).getName());
				mapp.getmMemoryCache().remove(list.get(m).getPath());
				file.renameTo(new File(file.getPath()+ ".temp"));
				new File(file.getParent(), ".original_" + file.getName()).renameTo(new File(file.getParent(), ".original_" + file.getName() + ".temp"));
			}
			mapp.clearReuseData();
			for (int i = 0; i < list.size(); i++) {

				// The numbering continues after the highest sequence in namelist as last built by
				// save or by the discard path, or starts at 0 when that list is empty.
				File file3 = new File(preferences.getString("folder_path", ""), new File(list.get(i).getPath()).getName() + ".temp");
				int move= 0;
				if (namelist.size() > 0) {
					Collections.sort(namelist,comparator3);
					move= Integer.parseInt(namelist.get(namelist.size() - 1).substring(15, 18))+1;
				}
				// Example: highest listed sequence "005" gives move = 6, so entry i = 0 becomes
				// 006 and i = 1 becomes 007.
				int carryChar = move+i;
				String divisionBit;
				if (carryChar < 10) {
					divisionBit = "00";
				} else if (carryChar < 100) {
					divisionBit = "0";
				} else {
					divisionBit = "";
				}
				// The first 15 characters are the 14-digit stamp plus the size digit, so only the
				// 3-digit sequence changes.
				String renamestr = file3.getName().substring(0, 15) +divisionBit  + carryChar + ".jpg";
				File file2 = new File(preferences.getString("folder_path", "")+ "/" +renamestr);
				file3.renameTo(file2);
				// file3's name still ends in ".temp", which matches the name the first pass gave
				// the original copy.
				new File(file3.getParent(), ".original_" + file3.getName()).renameTo(new File(file3.getParent(), ".original_" + renamestr));
				// A 300 by 400 thumbnail is decoded and cached under the new path, after
				// clearReuseData has been called.
				Bitmap bitmap = BitmapTools.getPhoto2(file2.getPath(), 300, 400);
				BitmapDrawable d = null;
				if (Utils.hasHoneycomb()) {
					d = new BitmapDrawable(context.getResources(), bitmap);

				} else {
					d = new RecyclingBitmapDrawable(context.getResources(), bitmap);
				}
				mapp.addBitmapToMemoryCache(file2.getPath(),d);
			}

		}
	}

	/**
	 * Sends the ExitApp broadcast, finishes any live camera screen, and opens either the edit
	 * screen or the list screen with CLEAR_TOP before closing itself.
	 */
	private void startJumpActivity(){
		Intent intent = new Intent();
		intent.setAction("ExitApp");
		sendBroadcast(intent);
		if (Activity_CameraPreview.instance != null && !Activity_CameraPreview.instance.isFinishing()) {
			Activity_CameraPreview.instance.finish();
		}
		if (Activity_PadCamera.instance != null && !Activity_PadCamera.instance.isFinishing()) {
			Activity_PadCamera.instance.finish();
		}
		if (mapp.getIs_editActivity_or_selectAcitiivty()){
			Intent intent2 = new Intent(context, Activity_EditPhoto.class);
			intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent2);
		}else{
			// The list screen is told not to show its rename field.
			editor.putBoolean("show_rename_edittext", false).commit();
			Intent intent2 = new Intent(context, Activity_selectListPhotos.class);
			intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent2);
		}
		finish();
	}

	/**
	 * Returns false if the name contains any of * / \ " ? | : < >, the same set that saveDocument
	 * replaces with '-'.
	 */
	public boolean checkName(String name) {
		boolean flag = true;
		if (name.contains("*") || name.contains("/") || name.contains("\\") || name.contains("\"") || name.contains("?") || name.contains("|") || name.contains(":") || name.contains("<") || name.contains(">")) {
			flag = false;
		}
		return flag;
	}

	/**
	 * Maps every entry in the save folder to its display name and reports whether any equals name.
	 * A save path that is not a readable directory yields false.
	 */
	public boolean checkFilename(String name) {
		boolean flag = false;
		String str = "";
		File file = new File(mapp.getSavePath());
		File[] files = file.listFiles();
		if (files == null || file.listFiles().length == 0) {
		} else {
			File[] files2 = file.listFiles();
			for (File file2 : files2) {
				str = getShowName(file2.getName());
				if (str.equals(name)) {
					flag = true;
				}
			}
		}
		return flag;
	}

	public String getShowName(String realname) {
		String showname = realname;
		// Rows are ordered by id descending, so the newest mapping for a real name wins; with no
		// row, the real name is returned unchanged.
		Cursor crs = db.query("NameMaps", new String[]{"id","realname","showname"}, "realname = ?", new String[]{realname}, null, null, "id DESC");
		if (crs.moveToFirst()){
			showname = crs.getString(crs.getColumnIndex("showname"));
		}
		crs.close();
		return showname;
	}

	/**
	 * Sets path to the document folder. When "where" is true, the save path itself is reused;
	 * otherwise a new folder is created under it with a default name, and the name field shows the
	 * folder's last segment.
	 */
	public void makefolder() {
		if(Util.isExistSDCard()){
			// The PDF picture folder goes on external storage when it is available and in internal
			// files otherwise.
			cacheLocation = new File(Activity_MoreProcess1.this.getExternalFilesDir("")+ "/MyTinyScan_PDF/picture");
		} else {
			cacheLocation = new File(Activity_MoreProcess1.this.getFilesDir()+ "/MyTinyScan_PDF/picture");
		}
		cacheLocation.mkdirs();
		path = mapp.getSavePath();
		Log.i("TAG", "path============="+path);
		if (preferences.getBoolean("where", false)) {
			path = mapp.getSavePath();
			moreprocess_text5.setText(path.substring(path.lastIndexOf("/")+1, path.length()));
			moreprocess_text5.setSelection(moreprocess_text5.getText().toString().trim().length());
		}else {
			String filename = "Doc "+ Util.dateToString(new Date());
			// A non-empty "defulatfilename" template is expanded by Util; an empty template falls
			// back to "Doc " plus the current date.
			if (!preferences.getString("defulatfilename", "Doc " + context.getResources().getString(R.string.month)+" "+context.getResources().getString(R.string.day)+" "+context.getResources().getString(R.string.year)).equals("")) {
				filename = Util.getDefulatStringName(preferences.getString("defulatfilename", "Doc " + context.getResources().getString(R.string.month)+" "+context.getResources().getString(R.string.day)+" "+context.getResources().getString(R.string.year)),context);
			}
			// Relies on the save path ending with a separator, because the name is appended
			// without one.
			File file = new File(path + filename);
			if (!file.exists()) {
				path = path + filename;
			} else {
				// Finds the first free suffix. For example, if "Doc X" and "Doc X(1)" exist, the
				// new folder is "Doc X(2)".
				int i = 1;
				while (findFile(filename + "(" + i + ")") != -1) {
					i++;
				}
				filename = filename + "(" + i + ")";
				path = path + filename;
			}
			file = new File(path);
			file.mkdirs();
			moreprocess_text5.setText(path.substring(path.lastIndexOf("/")+1, path.length()));
			moreprocess_text5.setSelection(moreprocess_text5.getText().toString().trim().length());
		}
	}

	/**
	 * Fits the bitmap to a pixel budget and rotates it. The budget is the large memory class times
	 * maxperm / 8, capped at max. Below the budget only rotation is applied; otherwise both sides
	 * are scaled by sqrt(budget / area), for example about 0.577 for a 12,000,000-pixel image
	 * under a 4,000,000 budget, keeping the aspect ratio.
	 */
	public  Bitmap getRightSize(Bitmap bitmap, int orientation) {
		Bitmap bitmap2 = null;
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		int limit = am.getLargeMemoryClass();
		limit = limit * mapp.maxperm/8;
		if (limit > mapp.max) {
			limit = mapp.max;
		}
		float orgS = bitmap.getWidth()*bitmap.getHeight();
		float limit2 = limit;
		if (orgS < limit) {
			Matrix matrix = new Matrix();
			matrix.postRotate(orientation);
			bitmap2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		} else {
			float bili = (float) Math.sqrt(limit2 / orgS);
			Matrix matrix = new Matrix();
			matrix.postScale(bili, bili); // 长和宽放大缩小的比例
			matrix.postRotate(orientation);
			bitmap2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}
		return bitmap2;
	}

	/**
	 * Converts the EXIF orientation tag to degrees. Only the three plain rotations are mapped;
	 * normal, flipped or missing tags and read errors give 0.
	 */
	public int getImageOrientation(String path) {
		ExifInterface exifInterface = null;
		int orientation = 0;
		try {
			exifInterface = new ExifInterface(path);
			int attribute = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (attribute) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					orientation = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					orientation = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					orientation = 270;

					break;
				default:
					break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return orientation;
	}

	private boolean ExistSDCard() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Writes page i as a filtered JPEG plus an unfiltered ".original_" copy. It records the source
	 * in PicturePath and updates the grid entries for i and i + 1. It runs on the worker thread,
	 * once per successfully decoded picture.
	 */
	public void save(Bitmap bitmap, int i) {
		if (ExistSDCard()) {
			// Re-lists the folder on every call, so namelist always reflects the pages already
			// written.
			String str[] = new File(path).list();
			namelist = new ArrayList<String>();
			for (int j = 0; j < str.length; j++) {
				if (str[j].matches("[0-9]{18}.jpg")) {
					namelist.add(str[j]);
				}
			}
			String name = "";
			if (namelist.size() > 0) {
				Collections.sort(namelist,comparator3);
				// Example: with pages ending "1000.jpg" and "1001.jpg", the highest sequence is 1,
				// so the next is 2 and the name becomes the first stamp, then the size digit, then
				// "002.jpg".
				int carryChar= Integer.parseInt(namelist.get(namelist.size()-1).substring(15, 18))+1;
				// The stamp comes from the first name after sorting by sequence, so all pages of
				// one document share the first page's timestamp.
				name = namelist.get(0).substring(0, 14);
				if (carryChar < 10) {
					name = name.substring(0, 14)+mapp.getSizeid()+"00" + carryChar + ".jpg";
				} else if (carryChar < 100) {
					name = name.substring(0, 14)+mapp.getSizeid()+"0" + carryChar + ".jpg";
				} else {
					name = name.substring(0, 14)+mapp.getSizeid() + carryChar + ".jpg";
				}
			} else {
				Timestamp timestamp = new Timestamp(System.currentTimeMillis());
				String name_time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(timestamp);
				// The first page gets a fresh 14-digit stamp, the size digit and sequence 000,
				// which is 18 digits before ".jpg".
				name = name_time.substring(0, 14)+mapp.getSizeid()+"000.jpg";
			}
			String storePath = path + "/" + name;
			File myCaptureFile = new File(storePath);
			// The PicturePath row is inserted before the file is written.
			saveNameToDb(mapp.getPicturepath().get(i).getPath(), storePath, mapp.getProcessstype(), false);
			try {
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
				// Processed pages are stored at JPEG quality 85; the original copy below uses
				// quality 100.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 85, bos);
				bos.flush();
				bos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			String orgin = path + "/.original_" + name;
			File myCaptureFile2 = new File(orgin);
			Bitmap originBitmap = null;
			try {
				int orientation;
				// The source is decoded again so the original copy gets the same budget and
				// rotation as getRightSize but without a filter.
				String path = mapp.getPicturepath().get(i).getPath();
				if (Util.getisuri(path)) {
					originBitmap = BitmapFactory.decodeStream(context.getContentResolver().openInputStream(Uri.parse(path)));
				}else {
					originBitmap = BitmapFactory.decodeStream(new FileInputStream(new File(mapp.getPicturepath().get(i).getPath())));
				}
				ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
				int limit = am.getLargeMemoryClass();
				limit = limit * mapp.maxperm/8;
				if (limit > mapp.max) {
					limit = mapp.max;
				}
				int orgS = originBitmap.getWidth()*originBitmap.getHeight();
				if (Util.getisuri(path)) {
					orientation = mapp.getPicturepath().get(i).getOrientation();
				}else {
					orientation = getImageOrientation(mapp.getPicturepath().get(i).getPath());
				}

				if (orgS < limit) {
					Matrix matrix = new Matrix();
					matrix.postRotate(orientation);
					originBitmap = Bitmap.createBitmap(originBitmap, 0, 0, originBitmap.getWidth(), originBitmap.getHeight(), matrix, true);
				} else {
					// Same budget formula as getRightSize; the 1.0f keeps the division in floating
					// point.
					float bili = (float) Math.sqrt(limit/(orgS*1.0f));
					Matrix matrix = new Matrix();
					matrix.postScale(bili, bili); // 长和宽放大缩小的比例
					matrix.postRotate(orientation);
					originBitmap = Bitmap.createBitmap(originBitmap, 0, 0, originBitmap.getWidth(), originBitmap.getHeight(), matrix, true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile2));
				originBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				bos.flush();
				bos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// The original bitmap is always recycled here, even after a failed write.
				if (originBitmap != null && !originBitmap.isRecycled()) {
					originBitmap.recycle();
				}
				originBitmap = null;
			}

			// Orientation is stored as 0 because the saved pixels are already rotated. The entry
			// is marked finished so it can be opened, and the next entry takes the in-progress
			// flag.
			list.set(i, new Recycler_PhotoDao(i, storePath, mapp.getPicturepath().get(i).getPath(), false, new int[]{}, initprocess_id, 0.0f, true, false));
			if (list.size()>(i+1)) {
				list.set(i+1, new Recycler_PhotoDao(i+1, "", mapp.getPicturepath().get(i+1).getPath(), true, new int[]{}, initprocess_id, 0.0f, false, false));
			}else {
				// After the last page, drag reordering is unlocked.
				more_drag_grid.setIsMovementProhibition(false);
			}

			// Grid refreshes go through the handler so notifyDataSetChanged runs on the handler's
			// thread rather than the worker.
			Message ms = new Message();
			ms.what = 1;
			handler.sendMessage(ms);


		} else {
			Toast.makeText(context, getResources().getString(R.string.sdcardnotready), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * One PicturePath row per saved page, linking the source path to the stored path with the
	 * process type and a flag.
	 */
	public void saveNameToDb(String startpath, String endpath, int processtype, boolean ish) {
		ContentValues values = new ContentValues();
		values.put("startpath", startpath);
		values.put("endpath", endpath);
		values.put("processtype", processtype);
		values.put("flag", ish);
		db.insert("PicturePath", null, values);
	}

	/**
	 * "id" is passed as the null-column hack, and getShowName reads the newest row for a given
	 * realname.
	 */
	public void saveNameToDb(String realname, String showname){
		ContentValues values = new ContentValues();
		values.put("realname", realname);
		values.put("showname", showname);
		db.insert("NameMaps", "id",values);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (db != null) {
			db.close();
		}
	}

	/**
	 * Returns 1 when an entry with exactly this name exists in the current path, and -1 otherwise.
	 */
	private int findFile(String str) {
		String[] s = new File(path).list();
		for (int i = 0; i < s.length; i++) {
			if (s[i].equals(str)) {
				return 1;
			}
		}
		return -1;
	}

	/**
	 * Rounds to the nearest pixel; for example, 32 dp at density 2.75 is 88.0 + 0.5, which
	 * truncates to 88 px.
	 */
	private int dip2px(float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	private int px2dip(float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * Adds nothing to the base callback; onCreate calls it once when the in-process OpenCV load
	 * succeeds.
	 */
	private BaseLoaderCallback mLoaderCallback = new BaseLoaderCallback(this) {

		@Override
		public void onManagerConnected(int status) {
			super.onManagerConnected(status);
		}
	};


	/**
	 * Creates one indeterminate, non-cancelable dialog and reuses it afterwards. The title and
	 * message are updated only while it is showing; a hidden dialog is shown again with its old
	 * text.
	 */
	public void showProgressDialog(String title, String msg) {
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(context, title, msg, true, false);
		} else if (progressDialog.isShowing()) {
			progressDialog.setTitle(title);
			progressDialog.setMessage(msg);
		}

		progressDialog.show();

	}

	/**
	 * Dismisses only a dialog that is currently showing, so calling it twice is harmless.
	 */
	public void hideProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}





}
