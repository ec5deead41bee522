/*
 * Shows one scanned page and lets the user re-filter, rotate, re-crop, delete or save it. On
 * start, message 41 shows the saved processed image, and getImage then works on a background
 * thread. It orients, crops and sizes the original into process_src and filters it for a quick
 * preview, while getImagebig filters the full-size original for saving. In parallel, getCropImage
 * detects page corners to prepare the crop screen. Workers report to the main thread through the
 * Handler by message code and share fields such as curryid, saveBitmap, degree and the
 * soft-reference imageCache. Save writes the full-size result for curryid as a JPEG over the
 * page's processed path and publishes the page through the application object.
 */
package com.obrevio.tinyscanfree;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.obrevio.adpter.PageSizeAdapter;
import com.obrevio.entity.Recycler_PhotoDao;
import com.obrevio.tinyscan.R;
import com.obrevio.tools.BitmapTools;
import com.obrevio.tools.LibImgFun;
import com.obrevio.tools.MyApp;
import com.obrevio.tools.Util;
import com.obrevio.views.CropImageView3;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import jp.co.cyberagent.android.gpuimage.extension.GPUImageWrapper;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.utils.Converters;

/**
 * Keeps two pipelines side by side: a preview-size one whose result shows quickly, and a full-size
 * one whose result is cached and saved; curryid names the selected output in both.
 */
public class Activity_SingleProcessImage extends BaseActivity {

	/**
	 * Holds the most recently created instance; onCreate sets it and onDestroy leaves it as is.
	 */
	public static Activity_SingleProcessImage instance = null;

	private Context context;
	private MyApplication mapp;
	private Recycler_PhotoDao recycler_PhotoDao;

	private File cacheLocation;
	private Dialog progressDialog;
	private Dialog saveprogressDialog;

	/**
	 * Factor from nowBitmap pixels to the crop view's bitmap, chosen in message 100; detect-save
	 * divides the crop points by it. It stays at 1.0 when the original already fits the screen.
	 */
	private float scale1 = 1.0f;
	/**
	 * Tracks which point layout the full button last applied to the crop view; it picks the icon
	 * and the CropImageView3 call on the next click.
	 */
	private boolean isfull = false;
	/**
	 * False until a crop is saved; while false, getImage shows no progress dialog and messages 0
	 * and 5 leave the view on whatever it already shows.
	 */
	private boolean isShowRunImage = false;

	private Thread mThread;
	/**
	 * Full-size original for the crop screen, turned by its stored orientation and shrunk to the
	 * memory cap in getCropImage; replaced by the warped crop on detect-save and recycled in
	 * onDestroy.
	 */
	private Bitmap nowBitmap;

	/**
	 * Eight ints: x,y of the top-left, top-right, bottom-right and bottom-left corners, first in
	 * nowBitmap pixels, then scaled to the crop view in message 100.
	 */
	private int[] data;
	private Point topLeft, topRight, bottomRight, bottomLeft;

	/**
	 * Clockwise turn applied in this session, kept at 0, 90, 180 or 270 by the rotate button;
	 * every filter path turns its output by it, and save folds it into the page's stored angle.
	 */
	private int degree = 0;

	/**
	 * Decoded from getPath, the page as last saved; shown first by message 41, and again after a
	 * re-crop until new results arrive.
	 */
	private Bitmap new_oldprocess;
	/**
	 * Full-size result written by the save button; the full-size worker sets it and nulls it on
	 * OutOfMemoryError, and photo mode sets it to the turned original.
	 */
	private Bitmap oldsavebitmap;

	/**
	 * Stages of the corner-detection pipeline in getCropImage: resized image, RGB closing,
	 * sharpened, Canny edges.
	 */
	private Bitmap bm;
	private Bitmap bm2;
	private Bitmap bm3;
	private Bitmap bm4;

	/**
	 * Target size for results, taken from the zoom view's measured size or, before layout, from
	 * the screen width and the image's aspect ratio.
	 */
	private int mwidth;
	private int mheight;


	private Toolbar more_singleprocessimage_toolbar;

	private MyApp mApp;

	private RelativeLayout singleprocessimage_process_relativelayout;
	private RelativeLayout singleprocessimage_crop_relativelayout;

	private ImageViewTouch singleprocessimage_image;
	/**
	 * Bitmap currently shown in the zoom view; handler messages swap in the cached full-size
	 * result for curryid whenever one is still alive.
	 */
	private Bitmap saveBitmap;
	/**
	 * Original decoded from getOldPath; getImage turns, scales, crops and rotates it in place,
	 * after which it feeds the full-size worker and photo mode.
	 */
	private Bitmap oldprocess;
	/**
	 * Thumbnail drawables, plain in mid and selected in mid2, indexed by oldid: 0 to 4 are the
	 * five levels, 5 is photo, 6 is grayscale.
	 */
	private int[] mid;
	private int[] mid2;
	private Bitmap bitmap;
	private Thread mbigThread;
	/**
	 * Set by a preview worker when it starts and cleared by handler messages 0, 1 and 5; while it
	 * is set, the bw, color, gray and level buttons drop clicks.
	 */
	private boolean isRunning = false;
	/**
	 * True while the full-size worker loops; volatile because the save button polls it from the
	 * main thread.
	 */
	private volatile boolean isbigRunning = false;
	/**
	 * Saved processing code of the page, in the same scheme as curryid; id is derived from it.
	 */
	int lastid;
	/**
	 * Requests for the full-size worker. Only emptiness matters: the worker reads curryid when it
	 * runs and clears the list, so several requests collapse into one for the latest selection.
	 */
	ArrayList<Integer> idlist;

	/**
	 * iscolorShow marks the color document filter and isbwShow the adaptive threshold; both false
	 * means photo or grayscale. isbwShow also decides which filter the full-size worker uses for
	 * codes 1 to 5 and 7 to 11.
	 */
	private boolean iscolorShow = false;
	private boolean isbwShow = false;
	
	/**
	 * Copy of oldprocess sized to mwidth by mheight; preview filters run on this smaller copy.
	 */
	private Bitmap process_src;

	/**
	 * Full-size results keyed by name[code-1]. Soft references let the VM reclaim them under
	 * memory pressure, so every read checks get() for null. The cache is cleared on rotate and
	 * after a re-crop because old entries no longer match.
	 */
	private HashMap<String,SoftReference<Bitmap>> imageCache;
	/**
	 * Id of the last chosen mode; mListener ignores clicks whose view id equals it.
	 */
	private int oldimageid;
	private LinearLayout singleprocessimage_rl;
	private LinearLayout singleprocessimage_picrl;

	private ImageView singleprocessimage_color;
	private ImageView singleprocessimage_bw;
	private ImageView singleprocessimage_gray;
	private ImageView singleprocessimage_picture;
	private ImageView singleprocessimage_grayscale;
	private ImageView singleprocessimage_rotate;
	/**
	 * Thumbnail currently drawn as selected; mListener2 ignores clicks on it, and each selection
	 * change first resets it to mid[oldid].
	 */
	private ImageView oldimageview;
	private ImageView singleprocessimage_save;

	private ImageView singleprocessimage_bw1;
	private ImageView singleprocessimage_bw2;
	private ImageView singleprocessimage_bw3;
	private ImageView singleprocessimage_bw4;
	private ImageView singleprocessimage_bw5;
	/**
	 * Index into mid and mid2 for oldimageview.
	 */
	private int oldid=2;
	/**
	 * Cache keys for codes 1 to 11; code n uses name[n-1], so code 0 (photo) is never cached.
	 */
	String[] name={"1","2","3","4","5","6","7","8","9","10","11"};
	private LinearLayout singleprocessimage_detect_image_layout;

	private ImageView singleprocessimage_detect_full;
	private ImageView singleprocessimage_detect_save;
	private TextView singleprocessimage_detect_sizeText;

	/**
	 * Rows for the page-size dialog, each holding an image, a size label and a selected flag.
	 */
	private ArrayList<HashMap<String, Object>> mlist;
	private int pagesize_id;
	private SharedPreferences preferences;
	private int[] sizes;
	private HashMap<String, Object> hm;
	private String[] sizes2;

	private SharedPreferences.Editor editor;

	private CropImageView3 mCropImage;

	/**
	 * Page position from the intent; the title shows it plus one.
	 */
	private int index;
	/**
	 * Main mode after initViewAndListener: 0 color, 1 photo, 2 black and white, 3 grayscale.
	 * Before that it briefly holds the page's saved process code.
	 */
	private int id;
	/**
	 * Corner result of LibImgFun.ImgFunInt on the edge image; message 100 treats null or all zeros
	 * as no corners found.
	 */
	private int[] srcData;
	/**
	 * Selected output code: 0 photo, 1 to 5 black-and-white levels, 6 grayscale, 7 to 11 color
	 * levels (level plus 6). Save stores it in preferences and on the page.
	 */
	int curryid=1;
	/**
	 * Orientation of the original in degrees, from EXIF or MediaStore; read in getCropImage and
	 * used by message 1010.
	 */
	float dgree1=0.0f;


	/**
	 * Reads the page from the intent, decodes its saved and original bitmaps, then builds the
	 * screen.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because a window rejects feature requests once content
		// has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
		instance = this;
		idlist=new ArrayList<>();
		imageCache=new HashMap<>();
		mapp = MyApplication.getApplication(context);
		// Phones are locked to portrait, while tablets may rotate.
		if (!mapp.isPad()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.activity_singleprocessimage);
		more_singleprocessimage_toolbar = (Toolbar) findViewById(R.id.more_singleprocessimage_toolbar);
		setSupportActionBar(more_singleprocessimage_toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		recycler_PhotoDao = null;
		if (getIntent().getExtras() == null) {
			finish();
		}
		index = getIntent().getExtras().getInt("recycler_PhotoDao_position");
		recycler_PhotoDao = (Recycler_PhotoDao) getIntent().getExtras().getSerializable("recycler_PhotoDao");
		if (recycler_PhotoDao == null) {
			finish();
		}
		try {
			// Here id holds the saved process code; initViewAndListener copies it to lastid and
			// turns it into a mode.
			id = recycler_PhotoDao.getProcess_id();
			getSupportActionBar().setTitle(getResources().getString(R.string.page) + "  " + (index + 1));

			// Each path may be a content URI or a file path, so every decode picks the content
			// resolver or a file stream. getPath is the saved processed page, getOldPath the
			// original.
			if (Util.getisuri(recycler_PhotoDao.getPath())) {
				new_oldprocess = BitmapFactory.decodeStream(context.getContentResolver().openInputStream(Uri.parse(recycler_PhotoDao.getPath())));
			} else {
				new_oldprocess = BitmapFactory.decodeStream(new FileInputStream(new File(recycler_PhotoDao.getPath())));
			}
			
			if (Util.getisuri(recycler_PhotoDao.getOldPath())) {
				oldprocess = BitmapFactory.decodeStream(context.getContentResolver().openInputStream(Uri.parse(recycler_PhotoDao.getOldPath())));
			} else {
				oldprocess = BitmapFactory.decodeStream(new FileInputStream(new File(recycler_PhotoDao.getOldPath())));
			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}

		initViewAndListener();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.more_singleprocessimage_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Up leaves with the shared page set to null, as the back key does.
		if (item.getItemId() == android.R.id.home) {
			mapp.setRecycler_photoDao(null);
			finish();
		}else if(item.getItemId() == R.id.action_more_singleprocess_clipping){
    		// Re-crop recomputes the selection from preferences. A processid of 4 follows the last
    		// saved code in "process", mapped to a mode as in initViewAndListener; 0 to 3 pick a
    		// mode with its default code: color 9, photo 0, black and white 3, grayscale 6.
    		id = preferences.getInt("processid", 2);
    		if(id == 4){
    			lastid = preferences.getInt("process", 3);
    			if(lastid == 0){
    				id = 1;
    			}else if(lastid == 6){
    				id = 3;
    			}else if(lastid < 6){
    				id = 2;
    			}else{
    				id = 0;
    			}
    		}else if(id ==0){
    			lastid = 9;
    		}else if(id ==1){
    			lastid = 0;
    		}else if(id ==2){
    			lastid = 3;
    		}else if(id ==3){
    			lastid = 6;
    		}
    		curryid = lastid;
    		// For codes 3 and 9 this gives 2, the third thumbnail; for 0 and 6 it gives -1, which
    		// initImageResouce replaces with 5 or 6.
    		oldid=lastid%6-1;
    		if(id==0){
    			iscolorShow=true;
    			isbwShow=false;
    		}else if(id==2){
    			iscolorShow=false;
    			isbwShow=true;
    		}
    		initImageResouce();
			
    		// Clipping and delete stay hidden while the crop screen is up; message 20 shows them
    		// again once a crop is saved.
    		more_singleprocessimage_toolbar.getMenu().findItem(R.id.action_more_singleprocess_clipping).setVisible(false);
			more_singleprocessimage_toolbar.getMenu().findItem(R.id.action_more_singleprocess_delete).setVisible(false);


			// Swaps between the processing screen and the crop screen.
			if (singleprocessimage_process_relativelayout.getVisibility() == View.VISIBLE) {

				singleprocessimage_process_relativelayout.setVisibility(View.GONE);
				singleprocessimage_crop_relativelayout.setVisibility(View.VISIBLE);
			} else {
				singleprocessimage_process_relativelayout.setVisibility(View.VISIBLE);
				singleprocessimage_crop_relativelayout.setVisibility(View.GONE);
			}

		}else if (item.getItemId() == R.id.action_more_singleprocess_delete) {

			// Delete asks for confirmation. It then removes the processed file and the
			// ".original_" copy beside it, evicts the page's memory-cache entry, and reports the
			// page, its index and a delete flag through the application object before finishing.
			new AlertDialog.Builder(context).setMessage(getResources().getString(R.string.deletecurrentdocument)).setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 核心的删除操作
					File f = new File(recycler_PhotoDao.getPath());
					if (f.exists()) {
						f.delete();
					}
					// The sibling is removed even when the main file was missing; if the sibling
					// does not exist, delete() just returns false.
					new File(f.getParent(), ".original_" + f.getName()).delete();

					mapp.getmMemoryCache().remove("More" + recycler_PhotoDao.getPath());

					mapp.setRecycler_photoDao(recycler_PhotoDao);
					mapp.setreceycledao_index(index);
					mapp.setIsDelete_Recycler_photoDao(true);

					finish();

				}
			}).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).create().show();

		}
		return super.onOptionsItemSelected(item);
	}

	private void initViewAndListener() {

		mApp = MyApp.getApp();
		if (mapp.isPad()) {
			// mid and mid2 must stay index-aligned with oldid: five level thumbnails, then photo,
			// then grayscale.
			mid = new int[] { R.drawable.process_bw1, R.drawable.process_bw2, R.drawable.process_bw3, R.drawable.process_bw4, R.drawable.process_bw5,R.drawable.process_photo, R.drawable.process_gray};
			mid2 = new int[] { R.drawable.process_bw1_sel, R.drawable.process_bw2_sel, R.drawable.process_bw3_sel, R.drawable.process_bw4_sel, R.drawable.process_bw5_sel, R.drawable.process_photo_sel, R.drawable.process_gray_sel};

		} else {
			mid = new int[] { R.drawable.process_bw1, R.drawable.process_bw2, R.drawable.process_bw3, R.drawable.process_bw4, R.drawable.process_bw5,R.drawable.process_photo, R.drawable.process_gray };
			mid2 = new int[] { R.drawable.process_bw1_sel, R.drawable.process_bw2_sel, R.drawable.process_bw3_sel, R.drawable.process_bw4_sel, R.drawable.process_bw5_sel, R.drawable.process_photo_sel, R.drawable.process_gray_sel};
		}
		// Preferences hold the page size ("pagesize") and the last processing choice ("process",
		// "processid").
		preferences = getSharedPreferences("TinyScanPro", Context.MODE_PRIVATE);
		editor = preferences.edit();
		// Must run before getCropImage writes its temp file into cacheLocation.
		makefolder();

		singleprocessimage_process_relativelayout = (RelativeLayout) findViewById(R.id.singleprocessimage_process_relativelayout);

		singleprocessimage_rl = (LinearLayout) findViewById(R.id.singleprocessimage_bwlayout);
		singleprocessimage_picrl = (LinearLayout) findViewById(R.id.singleprocessimage_picturelayout);
		
		singleprocessimage_rotate = (ImageView) findViewById(R.id.singleprocessimage_process_rotate);
		singleprocessimage_rotate.setOnClickListener(mListener);
		singleprocessimage_image = (ImageViewTouch) findViewById(R.id.singleprocessimage_process_image);
		singleprocessimage_image.setDisplayType(ImageViewTouchBase.DisplayType.FIT_IF_BIGGER);
		
		// Maps the saved code to a mode: 0 gives photo (id 1), 6 grayscale (id 3), 1 to 5 black
		// and white (id 2), and 7 to 11 color (id 0). Example: saved code 8 gives id 0, color at
		// level 2.
		lastid=id;
		if(lastid==0){
			id=1;
		}else if(lastid==6){
			id=3;
		}else if(lastid<6){
			id=2;
		}else{
			id=0;
		}
		
		if (id == 0) {
			iscolorShow=true;
		} else if (id == 2) {
			isbwShow = true;
		}
		// Message 41 is handled on the main looper only after this method and onCreate return. So
		// the views found below are already assigned when it shows new_oldprocess and starts
		// getImage.
		Message msg = new Message();
		msg.what = 41;
		handler.sendMessage(msg);


		singleprocessimage_color = (ImageView) findViewById(R.id.singleprocessimage_process_color);
		singleprocessimage_color.setOnClickListener(mListener);
		singleprocessimage_save = (ImageView) findViewById(R.id.singleprocessimage_process_save);
		singleprocessimage_save.setOnClickListener(mListener);
		// Saving stays disabled until getImage's worker posts message 21.
		singleprocessimage_save.setClickable(false);
		singleprocessimage_bw = (ImageView) findViewById(R.id.singleprocessimage_process_bw);
		singleprocessimage_bw.setOnClickListener(mListener);
		singleprocessimage_gray = (ImageView) findViewById(R.id.singleprocessimage_process_gray);
		singleprocessimage_gray.setOnClickListener(mListener);
		
		singleprocessimage_picture = (ImageView) singleprocessimage_picrl.findViewById(R.id.singleprocessimage_selectpicture);
		singleprocessimage_grayscale = (ImageView) singleprocessimage_picrl.findViewById(R.id.singleprocessimage_selectgrayscale);

		singleprocessimage_bw1 = (ImageView) singleprocessimage_rl.findViewById(R.id.singleprocessimage_bw1);
		singleprocessimage_bw2 = (ImageView) singleprocessimage_rl.findViewById(R.id.singleprocessimage_bw2);
		singleprocessimage_bw3 = (ImageView) singleprocessimage_rl.findViewById(R.id.singleprocessimage_bw3);
		singleprocessimage_bw4 = (ImageView) singleprocessimage_rl.findViewById(R.id.singleprocessimage_bw4);
		singleprocessimage_bw5 = (ImageView) singleprocessimage_rl.findViewById(R.id.singleprocessimage_bw5);
		
		singleprocessimage_picture.setOnClickListener(mListener2);
		singleprocessimage_grayscale.setOnClickListener(mListener2);
		singleprocessimage_bw1.setOnClickListener(mListener2);
		singleprocessimage_bw2.setOnClickListener(mListener2);
		singleprocessimage_bw3.setOnClickListener(mListener2);
		singleprocessimage_bw4.setOnClickListener(mListener2);
		singleprocessimage_bw5.setOnClickListener(mListener2);
		// Must follow the lookups above, since it sets images on those thumbnails.
		initImageResouce();


		singleprocessimage_crop_relativelayout = (RelativeLayout) findViewById(R.id.singleprocessimage_crop_relativelayout);
		singleprocessimage_detect_image_layout = (LinearLayout) findViewById(R.id.singleprocessimage_detect_image_layout);

		singleprocessimage_detect_full = (ImageView) findViewById(R.id.singleprocessimage_detect_full);
		singleprocessimage_detect_save = (ImageView) findViewById(R.id.singleprocessimage_detect_save);
		singleprocessimage_detect_sizeText = (TextView) findViewById(R.id.singleprocessimage_detect_sizeText);

		singleprocessimage_detect_full.setOnClickListener(mListener);
		singleprocessimage_detect_save.setOnClickListener(mListener);
		singleprocessimage_detect_sizeText.setOnClickListener(mListener);
		
		// Builds six page-size rows; the row matching the stored size id (default 1) starts
		// selected.
		mlist = new ArrayList<HashMap<String, Object>>();
		pagesize_id = preferences.getInt("pagesize", 1);
		mapp.setSizeid(pagesize_id);
		sizes = new int[] { R.drawable.size_letter, R.drawable.size_a4, R.drawable.size_legal, R.drawable.size_a3, R.drawable.size_a5, R.drawable.size_business };
		sizes2 = new String[] { "Letter", "A4", "Legal", "A3", "A5", "Business Card" };
		for (int i = 0; i < 6; i++) {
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
		// Allocated before getCropImage so that message 100 can fill it.
		data = new int[8];
		// Starts corner detection for the crop screen, running alongside the processing started by
		// message 41.
		getCropImage();

	}
	/**
	 * Redraws thumbnails and mode buttons for lastid and id. Every level thumbnail is reset; the
	 * one for lastid%6 (1 to 5) is marked and becomes oldimageview. The mode branch then sets the
	 * visible row, the flags and oldimageid. For photo and grayscale, lastid%6-1 is -1, so those
	 * branches override oldid with 5 or 6.
	 */
	private void initImageResouce() {
		if(mapp.isPad()){
			singleprocessimage_bw1.setImageResource(R.drawable.process_bw1);
			singleprocessimage_bw2.setImageResource(R.drawable.process_bw2);
			singleprocessimage_bw3.setImageResource(R.drawable.process_bw3);
			singleprocessimage_bw4.setImageResource(R.drawable.process_bw4);
			singleprocessimage_bw5.setImageResource(R.drawable.process_bw5);
			// Example: lastid 9 (color level 3) gives 9%6 = 3, so bw3 is marked.
			if(lastid%6==1){
				singleprocessimage_bw1.setImageResource(R.drawable.process_bw1_sel);
				oldimageview=singleprocessimage_bw1;
			}else if(lastid%6==2){
				singleprocessimage_bw2.setImageResource(R.drawable.process_bw2_sel);
				oldimageview=singleprocessimage_bw2;
			}else if(lastid%6==3){
				singleprocessimage_bw3.setImageResource(R.drawable.process_bw3_sel);
				oldimageview=singleprocessimage_bw3;
			}else if(lastid%6==4){
				singleprocessimage_bw4.setImageResource(R.drawable.process_bw4_sel);
				oldimageview=singleprocessimage_bw4;
			}else if(lastid%6==5){
				singleprocessimage_bw5.setImageResource(R.drawable.process_bw5_sel);
				oldimageview=singleprocessimage_bw5;
			}
		}else{
			singleprocessimage_bw1.setImageResource(R.drawable.process_bw1);
			singleprocessimage_bw2.setImageResource(R.drawable.process_bw2);
			singleprocessimage_bw3.setImageResource(R.drawable.process_bw3);
			singleprocessimage_bw4.setImageResource(R.drawable.process_bw4);
			singleprocessimage_bw5.setImageResource(R.drawable.process_bw5);
			if(lastid%6==1){
				singleprocessimage_bw1.setImageResource(R.drawable.process_bw1_sel);
				oldimageview=singleprocessimage_bw1;
			}else if(lastid%6==2){
				singleprocessimage_bw2.setImageResource(R.drawable.process_bw2_sel);
				oldimageview=singleprocessimage_bw2;
			}else if(lastid%6==3){
				singleprocessimage_bw3.setImageResource(R.drawable.process_bw3_sel);
				oldimageview=singleprocessimage_bw3;
			}else if(lastid%6==4){
				singleprocessimage_bw4.setImageResource(R.drawable.process_bw4_sel);
				oldimageview=singleprocessimage_bw4;
			}else if(lastid%6==5){
				singleprocessimage_bw5.setImageResource(R.drawable.process_bw5_sel);
				oldimageview=singleprocessimage_bw5;
			}
		}
		oldid=lastid%6-1;
		if (id == 0) {
			if(mapp.isPad()){
				singleprocessimage_bw.setImageResource(R.drawable.bw);
				singleprocessimage_color.setImageResource(R.drawable.color_sel);
				singleprocessimage_gray.setImageResource(R.drawable.picture);
			}else{
				singleprocessimage_bw.setImageResource(R.drawable.bw);
				singleprocessimage_color.setImageResource(R.drawable.color_sel);
				singleprocessimage_gray.setImageResource(R.drawable.picture);
			}

			singleprocessimage_rl.setVisibility(View.VISIBLE);
			singleprocessimage_picrl.setVisibility(View.INVISIBLE);

			isbwShow = false;
			iscolorShow = true;
			oldimageid = R.id.process_color;

			
		} else if (id == 1) {
			singleprocessimage_rl.setVisibility(View.INVISIBLE);
			singleprocessimage_picrl.setVisibility(View.VISIBLE);
			singleprocessimage_picture.setImageResource(mid2[5]);
			singleprocessimage_grayscale.setImageResource(mid[6]);
			oldimageid = R.id.process_gray;
			oldimageview = singleprocessimage_picture;
			oldid = 5;
			curryid = 0;
			if(mapp.isPad()){
				singleprocessimage_picture.setImageResource(R.drawable.process_photo_sel);
				singleprocessimage_grayscale.setImageResource(R.drawable.process_gray);
				singleprocessimage_gray.setImageResource(R.drawable.picture_sel);
				
				singleprocessimage_bw.setImageResource(R.drawable.bw);
				singleprocessimage_color.setImageResource(R.drawable.color);
			}else{
				singleprocessimage_picture.setImageResource(R.drawable.process_photo_sel);
				singleprocessimage_grayscale.setImageResource(R.drawable.process_gray);
				singleprocessimage_gray.setImageResource(R.drawable.picture_sel);
				
				singleprocessimage_bw.setImageResource(R.drawable.bw);
				singleprocessimage_color.setImageResource(R.drawable.color);
			}


		} else if (id == 2) {
			if(mapp.isPad()){
				singleprocessimage_bw.setImageResource(R.drawable.bw_sel);
				singleprocessimage_color.setImageResource(R.drawable.color);
				singleprocessimage_gray.setImageResource(R.drawable.picture);
			}else{
				singleprocessimage_bw.setImageResource(R.drawable.bw_sel);
				singleprocessimage_color.setImageResource(R.drawable.color);
				singleprocessimage_gray.setImageResource(R.drawable.picture);
			}


			singleprocessimage_rl.setVisibility(View.VISIBLE);
			singleprocessimage_picrl.setVisibility(View.INVISIBLE);
			isbwShow = true;
			iscolorShow = false;
			oldimageid = R.id.process_bw;
		} else {
			singleprocessimage_rl.setVisibility(View.INVISIBLE);
			singleprocessimage_picrl.setVisibility(View.VISIBLE);
			oldimageid = R.id.process_gray;
			oldimageview = singleprocessimage_grayscale;
			oldid = 6;
			if(mapp.isPad()){
				singleprocessimage_picture.setImageResource(R.drawable.process_photo);
				singleprocessimage_grayscale.setImageResource(R.drawable.process_gray_sel);
				singleprocessimage_gray.setImageResource(R.drawable.picture_sel);
				
				singleprocessimage_bw.setImageResource(R.drawable.bw);
				singleprocessimage_color.setImageResource(R.drawable.color);
			}else{
				singleprocessimage_picture.setImageResource(R.drawable.process_photo);
				singleprocessimage_grayscale.setImageResource(R.drawable.process_gray_sel);
				singleprocessimage_gray.setImageResource(R.drawable.picture_sel);
				
				singleprocessimage_bw.setImageResource(R.drawable.bw);
				singleprocessimage_color.setImageResource(R.drawable.color);
			}


		}
	}
	
	View.OnClickListener mListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Clicks on the view whose id is oldimageid do nothing.
			if(v.getId() != oldimageid ){
				switch (v.getId()) {
				case R.id.singleprocessimage_process_rotate:

					// Rotate runs off the main thread. It turns the shown bitmap by another 90
					// degrees and advances degree, e.g. 270 becomes 360 % 360 = 0. All cached
					// full-size results are dropped because they carry the old angle. The turned
					// bitmap is cached for the current code, so save writes it unless the VM
					// reclaims it first.
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								degree = degree + 90;
								degree = degree % 360;
								Matrix matrix = new Matrix();
								matrix.postRotate(90);
								saveBitmap = Bitmap.createBitmap(saveBitmap, 0, 0, saveBitmap.getWidth(), saveBitmap.getHeight(), matrix, true);
								
								imageCache.clear();
								if(curryid!=0){
									imageCache.put(name[curryid-1], new SoftReference<Bitmap>(saveBitmap));
								}
								Message msg = new Message();
								msg.what = 12;
								handler.sendMessage(msg);
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}).start();

					break;
				case R.id.singleprocessimage_process_bw:
					// A preview worker is still running, so the click is dropped.
					if(isRunning) break;
					singleprocessimage_picrl.setVisibility(View.INVISIBLE);
					oldimageid = R.id.process_bw;
					iscolorShow = false;
					// Already in black and white: only the row visibility and oldimageid change.
					if (isbwShow) {
						return;
					}
					// The current display matrix is reused so that zoom and pan survive the bitmap
					// swap.
					Matrix matrix1 = singleprocessimage_image.getDisplayMatrix();
					singleprocessimage_rl.setVisibility(View.VISIBLE);
					if(mapp.isPad()){
						singleprocessimage_bw.setImageResource(R.drawable.bw_sel);
						singleprocessimage_color.setImageResource(R.drawable.color);
						singleprocessimage_gray.setImageResource(R.drawable.picture);
					}else{
						singleprocessimage_bw.setImageResource(R.drawable.bw_sel);
						singleprocessimage_color.setImageResource(R.drawable.color);
						singleprocessimage_gray.setImageResource(R.drawable.picture);
					}

					isbwShow = true;
					// Switching mode restarts at level 3 (code 3), which pairs with BLURSIZE_BASE;
					// the current picture stays shown until the worker's message replaces it.
					oldimageview.setImageResource(mid[oldid]);
					singleprocessimage_bw3.setImageResource(mid2[2]);
					oldimageview=singleprocessimage_bw3;
					oldid=2;
					curryid=3;
					singleprocessimage_image.setImageBitmap(getViewBitmap(), matrix1, -1, -1);
					
					bw(GPUImageWrapper.eBlurSize.BLURSIZE_BASE);
					break;
				case R.id.singleprocessimage_process_color:
					if(isRunning) break;
					singleprocessimage_picrl.setVisibility(View.INVISIBLE);
					oldimageid = R.id.process_color;
					isbwShow = false;
					if (iscolorShow) {
						return;
					}
					Matrix matrix2 = singleprocessimage_image.getDisplayMatrix();
					singleprocessimage_rl.setVisibility(View.VISIBLE);
					if(mapp.isPad()){
						singleprocessimage_color.setImageResource(R.drawable.color_sel);
						singleprocessimage_bw.setImageResource(R.drawable.bw);
						singleprocessimage_gray.setImageResource(R.drawable.picture);
					}else{
						singleprocessimage_color.setImageResource(R.drawable.color_sel);
						singleprocessimage_bw.setImageResource(R.drawable.bw);
						singleprocessimage_gray.setImageResource(R.drawable.picture);
					}
					
					
					iscolorShow = true;
					oldimageview.setImageResource(mid[oldid]);
					singleprocessimage_bw3.setImageResource(mid2[2]);
					oldimageview=singleprocessimage_bw3;
					oldid=2;
					// Color level 3 is code 9, i.e. 3 plus 6.
					curryid=9;
					singleprocessimage_image.setImageBitmap(getViewBitmap(), matrix2, -1, -1);
					
					bw(GPUImageWrapper.eBlurSize.BLURSIZE_BASE);
					break;
				case R.id.singleprocessimage_process_gray:
					if(isRunning) break;
					isbwShow = false;
					iscolorShow = false;
					singleprocessimage_rl.setVisibility(View.INVISIBLE);
					singleprocessimage_picrl.setVisibility(View.VISIBLE);
					oldimageid = R.id.process_gray;
					// The previous thumbnail is reset before grayscale becomes the selected one;
					// grayScal then sets curryid to 6.
					oldimageview.setImageResource(mid[oldid]);
					
					oldimageview = singleprocessimage_grayscale;
					oldid = 6;
					if(mapp.isPad()){
						singleprocessimage_picture.setImageResource(R.drawable.process_photo);
						singleprocessimage_grayscale.setImageResource(R.drawable.process_gray_sel);
						singleprocessimage_gray.setImageResource(R.drawable.picture_sel);
						
						singleprocessimage_bw.setImageResource(R.drawable.bw);
						singleprocessimage_color.setImageResource(R.drawable.color);
					}else{
						singleprocessimage_picture.setImageResource(R.drawable.process_photo);
						singleprocessimage_grayscale.setImageResource(R.drawable.process_gray_sel);
						singleprocessimage_gray.setImageResource(R.drawable.picture_sel);
						
						singleprocessimage_bw.setImageResource(R.drawable.bw);
						singleprocessimage_color.setImageResource(R.drawable.color);
					}

					grayScal();
					break;
				case R.id.singleprocessimage_process_save:
					// The chosen code becomes the default stored under "process" and is also set
					// on the page.
					editor.putInt("process", curryid);
					editor.commit();
					recycler_PhotoDao.setProcess_id(curryid);
					// The processed file is replaced: its memory-cache entry (key "More"+path) is
					// evicted, and once there is a picture to write it is deleted and rewritten
					// below as a JPEG at quality 100.
					File f = new File(recycler_PhotoDao.getPath());
					mapp.getmMemoryCache().remove("More" + recycler_PhotoDao.getPath());
					recycler_PhotoDao.setDgree(recycler_PhotoDao.getDgree());
					// The wait runs on the main thread, so the screen does not update meanwhile.
					// The full-size worker puts its result into imageCache from its own thread, so
					// the loop can end without the handler running.
					if(curryid!=0){
						// wait until the full-size result for the current mode is cached
						while (curryid!=0&&(!imageCache.containsKey(name[curryid-1])||imageCache.get(name[curryid-1]).get()==null)) {
							// A result the VM reclaimed, or that no worker is making, is asked for again.
							if (!isbigRunning) {
								idlist.add(curryid);
								getImagebig();
							}
							try {
								Thread.currentThread();
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						if(imageCache.containsKey(name[curryid-1])&&imageCache.get(name[curryid-1]).get()!=null){
							oldsavebitmap=imageCache.get(name[curryid-1]).get();
							// The saved bitmap already carries degree, and the page's angle adds
							// it: e.g. an earlier 270 plus 180 now gives 450 % 360 = 90.
							recycler_PhotoDao.setDgree((degree+recycler_PhotoDao.getDgree())%360);
						}
					}else{
						// Photo mode saves saveBitmap, the original turned by degree, without
						// waiting for any worker.
						oldsavebitmap=saveBitmap;
					}
					// The page and index are published here, so they are set even when the write
					// below fails.
					mapp.setreceycledao_index(index);
					mapp.setRecycler_photoDao(recycler_PhotoDao);
					// oldsavebitmap is null when the worker ran out of memory or no result was
					// ever set; the activity then stays open.
					if (oldsavebitmap == null) {
						Toast.makeText(context, getResources().getString(R.string.savefail), Toast.LENGTH_SHORT).show();
						break;
					}
					try{
						if (f.exists()) {
							f.delete();
						}
						OutputStream out = new BufferedOutputStream(new FileOutputStream(f));
						oldsavebitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
						out.flush();
						out.close();
					}catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(context, getResources().getString(R.string.savefail), Toast.LENGTH_SHORT).show();
						break;
					}
					finish();
					break;
				// Flips between two point layouts of the crop view; the icon shows which one is in
				// effect.
				case R.id.singleprocessimage_detect_full:
					if (mCropImage == null) {
						break;
					}
					if (isfull) {
						if (mapp.isPad()) {
							singleprocessimage_detect_full.setImageResource(R.drawable.full_close);
						} else {
							singleprocessimage_detect_full.setImageResource(R.drawable.full_close);
						}
						mCropImage.initPoint2();
						isfull = false;
					} else {
						if (mapp.isPad()) {
							singleprocessimage_detect_full.setImageResource(R.drawable.full_open);
						} else {
							singleprocessimage_detect_full.setImageResource(R.drawable.full_open);
						}
						mCropImage.initPoint();
						isfull = true;
					}
					break;
				case R.id.singleprocessimage_detect_save:
					if (mCropImage == null) {
						break;
					}
					// Crop points come in crop-view pixels; dividing by scale1 maps them back to
					// nowBitmap pixels. Example: scale1 0.36 and x 360 give 1000.
					int[] temp = mCropImage.getPoint();
					for (int i = 0; i < temp.length; i++) {
						temp[i] = (int) (temp[i] / scale1);
					}
					
					progressDialog = GPUImageWrapper.createLoadingDialog(context, "sf");
					progressDialog.show();
					// The warp runs on the main thread behind the loading dialog. Its corners are
					// stored on the page so that getImage can repeat the same crop on oldprocess,
					// and the page angle resets to 0 for the new crop.
					nowBitmap = getCropBitmap(nowBitmap,temp);
					recycler_PhotoDao.setData(temp);
					recycler_PhotoDao.setDgree(0);
					
					// The thread only hands off to message 20, which reloads the page and reruns
					// getImage; degree is zeroed to match the page's reset angle.
					mThread = new Thread(new Runnable() {

						@Override
						public void run() {
							if (nowBitmap != null) {

								mapp.setRecycler_photoDao(recycler_PhotoDao);
								isShowRunImage=true;
								
								degree = 0;
								Message msg = new Message();
								msg.what = 20;
								handler.sendMessage(msg);
							}
						}
					});
					mThread.start();
					break;
				case R.id.singleprocessimage_detect_sizeText:
					// Page-size picker: choosing a row updates the label and the shared size id,
					// and moves the selected flag so that only that row has it.
					View dialogview = getLayoutInflater().inflate(R.layout.pagesize_dialog, null);
					final AlertDialog mdDialog = new AlertDialog.Builder(context).setTitle(getResources().getString(R.string.setpagesize)).setView(dialogview).setNegativeButton(getResources().getString(R.string.cancel), null).create();

					mdDialog.show();
					ListView pagesize_list = (ListView) dialogview.findViewById(R.id.pagesize_list);
					final PageSizeAdapter adapter = new PageSizeAdapter(context, mlist);
					pagesize_list.setAdapter(adapter);

					pagesize_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
							singleprocessimage_detect_sizeText.setText(sizes2[position]);
							mapp.setSizeid(position);
							for (int i = 0; i < 6; i++) {
								mlist.get(i).put("selected", false);
							}
							mlist.get(position).put("selected", true);
							adapter.notifyDataSetChanged();
							mdDialog.dismiss();
						}
					});
					break;
				}
			}
		}
	};
	View.OnClickListener mListener2 = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Clicks on the thumbnail that is already selected are ignored.
			if(v!=oldimageview){
				switch (v.getId()) {
				case R.id.singleprocessimage_selectgrayscale:
					curryid = 6;
					oldimageview.setImageResource(mid[oldid]);
					singleprocessimage_grayscale.setImageResource(mid2[6]);
					oldimageview = singleprocessimage_grayscale;
					oldid = 6;
					grayScal();
					break;
				case R.id.singleprocessimage_selectpicture:
					oldimageview.setImageResource(mid[oldid]);
					singleprocessimage_picture.setImageResource(mid2[5]);
					oldimageview = singleprocessimage_picture;
					oldid = 5;
					curryid = 0;
					Matrix matrix1 = new Matrix();
					// Photo shows oldprocess turned by degree with no filter. Because it is full
					// size, it is both shown and saved directly, and nothing is cached for code 0.
					matrix1.postRotate(degree);
					Bitmap oldsaveBitmap = Bitmap.createBitmap(oldprocess, 0,0, oldprocess.getWidth(), oldprocess.getHeight(), matrix1, true);
					Matrix matrix = singleprocessimage_image.getDisplayMatrix();
					oldsavebitmap=oldsaveBitmap;
					saveBitmap=oldsaveBitmap;
					singleprocessimage_image.setImageDrawable(getBitmapDrawable(oldsaveBitmap), matrix, -1, -1);
					break;
				// Levels 1 to 5 map to blur sizes 2, 1, BASE, 1M and 2M. Outside black-and-white
				// mode the code gets 6 added, e.g. level 4 in color is 10.
				case R.id.singleprocessimage_bw1:
					if(isRunning) break;
					oldimageview.setImageResource(mid[oldid]);
					singleprocessimage_bw1.setImageResource(mid2[0]);
					oldimageview = singleprocessimage_bw1;
					oldid = 0;
					curryid = 1;
					if(!isbwShow){
						curryid+=6;
					}
					bw(GPUImageWrapper.eBlurSize.BLURSIZE_2);
					break;
				case R.id.singleprocessimage_bw2:
					if(isRunning) break;
					oldimageview.setImageResource(mid[oldid]);
					singleprocessimage_bw2.setImageResource(mid2[1]);
					oldimageview = singleprocessimage_bw2;
					oldid = 1;
					curryid = 2;
					if(!isbwShow){
						curryid+=6;
					}
					bw(GPUImageWrapper.eBlurSize.BLURSIZE_1);
					break;
				case R.id.singleprocessimage_bw3:
					if(isRunning) break;
					oldimageview.setImageResource(mid[oldid]);
					singleprocessimage_bw3.setImageResource(mid2[2]);
					oldimageview = singleprocessimage_bw3;
					oldid = 2;
					curryid = 3;
					if(!isbwShow){
						curryid+=6;
					}
					bw(GPUImageWrapper.eBlurSize.BLURSIZE_BASE);
					break;
				case R.id.singleprocessimage_bw4:
					if(isRunning) break;
					oldimageview.setImageResource(mid[oldid]);
					singleprocessimage_bw4.setImageResource(mid2[3]);
					oldimageview = singleprocessimage_bw4;
					oldid = 3;
					curryid = 4;
					if(!isbwShow){
						curryid+=6;
					}
					bw(GPUImageWrapper.eBlurSize.BLURSIZE_1M);
					break;
				case R.id.singleprocessimage_bw5:
					if(isRunning) break;
					oldimageview.setImageResource(mid[oldid]);
					singleprocessimage_bw5.setImageResource(mid2[4]);
					oldimageview = singleprocessimage_bw5;
					oldid = 4;
					curryid = 5;
					if(!isbwShow){
						curryid+=6;
					}
					bw(GPUImageWrapper.eBlurSize.BLURSIZE_2M);
					break;
				default:
					break;
				}
			}
		}
	};

	/**
	 * Prepares the crop screen on a worker thread. It shows a quick preview through message 1010,
	 * then loads the full original into nowBitmap with its orientation and memory cap. Next it
	 * runs an edge pipeline whose JPEG goes to LibImgFun.ImgFunInt for corners, and finally it
	 * posts message 100, even after a failure.
	 */
	public void getCropImage() {
		mThread = new Thread(new Runnable() {

			@Override
			public void run() {
				if (mThread != null && !mThread.isInterrupted()) {
					try {
						if (recycler_PhotoDao.getOldPath() != null) {
							if (Util.getisuri(recycler_PhotoDao.getOldPath())) {
								dgree1 = getImageOrientation1(Uri.parse(recycler_PhotoDao.getOldPath()));
								Bitmap bitmap = BitmapTools.getPhoto2url(context, Uri.parse(recycler_PhotoDao.getOldPath()), 300, 400);
								// The small decode only serves as a check here; message 1010
								// decodes it again on the main thread to show it.
								if(bitmap!=null){
									Message msg = new Message();
									msg.what = 1010;
									handler.sendMessage(msg);
									nowBitmap = BitmapFactory.decodeStream(context.getContentResolver().openInputStream(Uri.parse(recycler_PhotoDao.getOldPath())));
								}
							} else {
								dgree1 = getImageOrientation(recycler_PhotoDao.getOldPath());
								
								Bitmap bitmap = BitmapTools.getPhoto2(recycler_PhotoDao.getOldPath(), 300, 400);
								if(bitmap!=null){
									Message msg = new Message();
									msg.what = 1010;
									handler.sendMessage(msg);
									nowBitmap = BitmapFactory.decodeStream(new FileInputStream(new File(recycler_PhotoDao.getOldPath())));
								}
							}
							// Memory cap in pixels: the large memory class times mapp.maxperm / 8,
							// but no more than mapp.max. Larger images are scaled by s = sqrt(max
							// / pixels) to hold about max pixels; e.g. 12,000,000 pixels with max
							// 3,000,000 give s = 0.5, leaving 3,000,000.
							ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
							int max = 0;
							int maxperm = activityManager.getLargeMemoryClass() * mapp.maxperm / 8;
							if (maxperm > mapp.max) {
								max = mapp.max;
							} else {
								max = maxperm;
							}
							if (nowBitmap.getWidth() * nowBitmap.getHeight() < max) {
								Matrix matrix = new Matrix();
								
								matrix.postRotate(dgree1);
								nowBitmap = Bitmap.createBitmap(nowBitmap, 0, 0, nowBitmap.getWidth(), nowBitmap.getHeight(), matrix, true);
							} else {
								
								float s = (float) Math.sqrt(max / (float) (nowBitmap.getWidth() * nowBitmap.getHeight()));
								Matrix matrix = new Matrix();
								matrix.postScale(s, s);
								matrix.postRotate(dgree1);
								nowBitmap = Bitmap.createBitmap(nowBitmap, 0, 0, nowBitmap.getWidth(), nowBitmap.getHeight(), matrix, true);
							}
						}
						mapp.clearphotodata();
						 
						// The temp file is named by the current time to the second, inside
						// cacheLocation, and is deleted once the corners are read.
						Timestamp time = new Timestamp(System.currentTimeMillis());
						String now = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(time);
						File file = new File(cacheLocation.getPath() + "/" + now + ".temp");
						OutputStream out = new BufferedOutputStream(new FileOutputStream(file));

						// Builds the edge image for corner detection: resize, RGB closing with
						// radius 4, sharpen at 4.0, Canny edges, saved as JPEG at quality 85.
						bm = BitmapTools.resizeImage(nowBitmap);
						bm2 = GPUImageWrapper.processRGBClosing(context, 4, bm);
						bm3 = GPUImageWrapper.processSharpen(context, 4.0f, bm2);
						bm4 = GPUImageWrapper.processCannyEdgeDetection(context, bm3);

						bm4.compress(Bitmap.CompressFormat.JPEG, 85, out);
						out.flush();
						out.close();
						String path = file.getPath();
						srcData = LibImgFun.ImgFunInt(path);
						if(file.exists()){
							file.delete();
						}
					} catch (java.lang.Error e) {
						e.printStackTrace();
						finish();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
						finish();
					}

				}
				
				Message msg = new Message();
				msg.what = 100;
				handler.sendMessage(msg);
			}
		});
		mThread.start();
	}
	
	/**
	 * Maps the EXIF orientation tag to 0, 90, 180 or 270 degrees; unreadable files and mirrored
	 * orientations give 0.
	 */
	public float getImageOrientation(String path){
		int orientation = 1;
		try {
			ExifInterface exif = new ExifInterface(path);
			orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		}

		switch (orientation) {
		case ExifInterface.ORIENTATION_NORMAL:
			return 0;
		case ExifInterface.ORIENTATION_ROTATE_90:
			return 90;
		case ExifInterface.ORIENTATION_ROTATE_180:
			return 180;
		case ExifInterface.ORIENTATION_ROTATE_270:
			return 270;
		}
		return 0;
	}
	
	/**
	 * create the MyTinyScan_PDF cache folder
	 */
	public void makefolder() {
		// Uses the external app files dir when Util reports external storage, else the internal
		// files dir; mkdirs leaves an existing folder as it is.
		if (Util.isExistSDCard()) {
			cacheLocation = new File(getExternalFilesDir("") + "/MyTinyScan_PDF");
		} else {
			cacheLocation = new File(getFilesDir() + "/MyTinyScan_PDF");
		}
		cacheLocation.mkdirs();
	}

	/**
	 * True only when external storage is in the MEDIA_MOUNTED state.
	 */
	private boolean ExistSDCard() {
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Shows the filter result for curryid. If a live cached full-size result exists, it just posts
	 * message 1, which swaps that result in. Otherwise a worker queues the full-size job behind a
	 * progress dialog, filters process_src at blurSize (threshold for black and white, document
	 * filter for color), turns it by degree, and posts message 5 or 1.
	 */
	public void bw(final GPUImageWrapper.eBlurSize blurSize) {
		if(curryid!=0&&(!imageCache.containsKey(name[curryid-1])||imageCache.get(name[curryid-1]).get()==null)){
			progressDialog = GPUImageWrapper.createLoadingDialog(context, "sf");
			progressDialog.show();
			
			mThread = new Thread(new Runnable() {

				@SuppressLint("NewApi")
				@Override
				public void run() {
					if (mThread != null && !mThread.isInterrupted()) {
						isRunning = true;
						// The full-size job is queued first, so it runs alongside the preview
						// filter.
						idlist.add(curryid);
						getImagebig();
				        if(isbwShow){
							saveBitmap = GPUImageWrapper.processFastAdaptiveThreshold(context,blurSize, process_src);
						}else{
							saveBitmap = GPUImageWrapper.processFastDocument(context,blurSize, process_src);
						}

						// The preview is turned by degree so that it matches the full-size result,
						// which the worker also turns.
						Matrix matrix = new Matrix();
						matrix.postRotate(degree);
						saveBitmap = Bitmap.createBitmap(saveBitmap, 0, 0, saveBitmap.getWidth(), saveBitmap.getHeight(), matrix, true);
						if (saveBitmap != null) {

							// Upscales only when both sides are smaller than the view, e.g.
							// 500×700 into 1080×1500, then posts message 5, which shows the image
							// only after a crop save; otherwise message 1 shows it right away.
							if (saveBitmap.getWidth() < mwidth && saveBitmap.getHeight() < mheight) {
								saveBitmap = BitmapTools.resizeImage2(saveBitmap, mwidth, mheight);

								if (mThread != null && !mThread.isInterrupted()) {
									Message msg = new Message();
									msg.what = 5;
									handler.sendMessage(msg);
								}

							} else {
								if (mThread != null && !mThread.isInterrupted()) {
									Message msg = new Message();
									msg.what = 1;
									handler.sendMessage(msg);
								}
							}
						}
					}
				}
			});
			mThread.start();
		}else{
			Message msg = new Message();
			msg.what = 1;
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Builds process_src and the first preview, and does nothing while isRunning is set. It
	 * orients oldprocess as getCropImage orients nowBitmap, applies the page's stored corners and
	 * angle, and sizes it to the view. It then filters by id at the level in lastid and queues the
	 * full-size job, posting 5 or 0 for the preview and always 21 to enable saving.
	 */
	public void getImage() {
		if (isRunning) {
			return;
		} else {
			if(isShowRunImage){
				progressDialog = GPUImageWrapper.createLoadingDialog(context, "sf");
				progressDialog.show();
			}

			mThread = new Thread(new Runnable() {

				@SuppressLint("NewApi")
				@Override
				public void run() {
					if (mThread != null && !mThread.isInterrupted()) {
						isRunning = true;
						float degree1 = 0.0f;
						if (Util.getisuri(recycler_PhotoDao.getOldPath())) {
							degree1 = getImageOrientation1(Uri.parse(recycler_PhotoDao.getOldPath()));
						} else {
							degree1 = getImageOrientation(recycler_PhotoDao.getOldPath());
						}

						ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
						int max = 0;
						int maxperm = activityManager.getLargeMemoryClass() * mapp.maxperm / 8;
						if (maxperm > mapp.max) {
							max = mapp.max;
						} else {
							max = maxperm;
						}
						// Uses the same cap as getCropImage, so oldprocess ends up in the pixel
						// space that the stored crop corners were taken in.
						if (oldprocess.getWidth() * oldprocess.getHeight() < max) {
							Matrix matrix = new Matrix();
							matrix.postRotate(degree1);
							oldprocess = Bitmap.createBitmap(oldprocess, 0, 0, oldprocess.getWidth(), oldprocess.getHeight(), matrix, true);
						} else {
							float s = (float) Math.sqrt(max / (float) (oldprocess.getWidth() * oldprocess.getHeight()));
							Matrix matrix = new Matrix();
							matrix.postScale(s, s);
							matrix.postRotate(degree1);
							oldprocess = Bitmap.createBitmap(oldprocess, 0, 0, oldprocess.getWidth(), oldprocess.getHeight(), matrix, true);
						}

						// An empty corner array means the page has never been cropped.
						if (recycler_PhotoDao.getData().length != 0) {
							oldprocess = getCropBitmap(oldprocess, recycler_PhotoDao.getData());
						}

						// A non-zero stored angle comes from an earlier save; applying it makes
						// process_src and the full-size source match the saved page.
						if (recycler_PhotoDao.getDgree() != 0) {
							float degree = recycler_PhotoDao.getDgree();
							Matrix matrix = new Matrix();
							matrix.postRotate(degree);
							oldprocess = Bitmap.createBitmap(oldprocess, 0, 0, oldprocess.getWidth(), oldprocess.getHeight(), matrix, true);
						}

						// Before layout the view measures 0, so the width falls back to the screen
						// and the height follows the image's aspect ratio; e.g. 1080 wide with a
						// 2000×3000 image gives 1620.
						mwidth = singleprocessimage_image.getMeasuredWidth();
						mheight = singleprocessimage_image.getMeasuredHeight();
						if (mwidth == 0) {
							DisplayMetrics dm1 = new DisplayMetrics();
							getWindowManager().getDefaultDisplay().getMetrics(dm1);
							mwidth = dm1.widthPixels;
							if (oldprocess != null) {
								mheight = mwidth * oldprocess.getHeight() / oldprocess.getWidth();

							}

						}

						if (oldprocess != null) {
							// Originals smaller than the view in both sides are enlarged before
							// process_src is made.
							if (oldprocess.getWidth() < mwidth && oldprocess.getHeight() < mheight) {
								oldprocess = BitmapTools.resizeImage2(oldprocess, mwidth, mheight);
							}
						}

						if (oldprocess != null) {
							process_src = BitmapTools.resizeImage2(oldprocess, mwidth, mheight);
						}
						if (process_src != null) {
							// id picks the filter: 0 color document, 2 threshold, 3 grayscale,
							// anything else photo.
							if (id == 0) {
								oldimageid = R.id.process_color;
								curryid = lastid;
								idlist.add(curryid);
								getImagebig();
								GPUImageWrapper.eBlurSize size =GPUImageWrapper.eBlurSize.BLURSIZE_BASE;
								// Same level-to-blur mapping as the thumbnails: lastid%6 of 1 to 5
								// picks BLURSIZE_2, 1, BASE, 1M or 2M.
								if (lastid%6==1) {
									size = GPUImageWrapper.eBlurSize.BLURSIZE_2;
								} else if(lastid%6==2){
									size = GPUImageWrapper.eBlurSize.BLURSIZE_1;
								} else if(lastid%6==3){
									size = GPUImageWrapper.eBlurSize.BLURSIZE_BASE;
								} else if(lastid%6==4){
									size = GPUImageWrapper.eBlurSize.BLURSIZE_1M;
								} else if(lastid%6==5){
									size = GPUImageWrapper.eBlurSize.BLURSIZE_2M;
								}
								saveBitmap= GPUImageWrapper.processFastDocument(context, size, process_src);
								
							} else if (id == 2) {
								oldimageid = R.id.process_bw;
								curryid = lastid;
								idlist.add(curryid);
								getImagebig();
								GPUImageWrapper.eBlurSize size =GPUImageWrapper.eBlurSize.BLURSIZE_BASE;
								if (lastid%6==1) {
									size = GPUImageWrapper.eBlurSize.BLURSIZE_2;
								} else if(lastid%6==2){
									size = GPUImageWrapper.eBlurSize.BLURSIZE_1;
								} else if(lastid%6==3){
									size = GPUImageWrapper.eBlurSize.BLURSIZE_BASE;
								} else if(lastid%6==4){
									size = GPUImageWrapper.eBlurSize.BLURSIZE_1M;
								} else if(lastid%6==5){
									size = GPUImageWrapper.eBlurSize.BLURSIZE_2M;
								}
								saveBitmap= GPUImageWrapper.processFastAdaptiveThreshold(context, size, process_src);
								
							} else if(id==3){
								oldimageid = R.id.process_gray;
								// Grayscale always uses code 6, whatever lastid held.
								curryid=6;
								idlist.add(curryid);
								getImagebig();
								saveBitmap= GPUImageWrapper.processGrayscale(context, process_src);
							}else{
								curryid=0;
								oldimageid = R.id.process_gray;
								// Photo mode shows and saves process_src unfiltered and queues
								// nothing for the full-size worker.
								saveBitmap=oldsavebitmap=process_src;
							}
						}
						// Message 5 follows an upscale and message 0 the other case; both change
						// the display only after a crop has been saved, since message 41 already
						// shows new_oldprocess.
						if (saveBitmap != null && saveBitmap.getWidth() < mwidth && saveBitmap.getHeight() < mheight) {
							saveBitmap = BitmapTools.resizeImage2(saveBitmap, mwidth, mheight);
							if (mThread != null && !mThread.isInterrupted()) {
								Message msg = new Message();
								msg.what = 5;
								handler.sendMessage(msg);
							}

						} else {
							Message msg = new Message();
							msg.what = 0;
							handler.sendMessage(msg);
						}
					}
					// Posted even when the thread was interrupted, so saving is enabled once
					// getImage's worker ends.
					Message msg = new Message();
					msg.what = 21;
					handler.sendMessage(msg);
				}
			});
			mThread.start();
		}

	}
	
	/**
	 * Full-size worker; if none is running, it starts a thread that loops while idlist has
	 * entries. Each pass reads curryid, empties the list, and filters all of oldprocess to match:
	 * the original for 0, a light grayscale for 6, otherwise threshold or document filter by
	 * isbwShow at the code's level. The result is enlarged to the view if smaller, turned by
	 * degree, cached under name[code-1], and announced with message 111.
	 */
	public void getImagebig() {
		if(!isbigRunning){
			try{
				mbigThread = new Thread(new Runnable() {
					
					@Override
					public void run() {
						while (idlist != null && !idlist.isEmpty()) {
							if (mbigThread != null && !mbigThread.isInterrupted()) {
								isbigRunning=true;
								// Only the latest selection is produced; the queued codes
								// themselves are not read.
								int mid = curryid;
								idlist.clear();
								Bitmap dst = null;
								if (oldprocess != null) {
									try {
										if(mid==0){
											dst = oldprocess;
										}else if(mid==1||mid==7){
											if(isbwShow){
												dst=GPUImageWrapper.processFastAdaptiveThreshold(context, GPUImageWrapper.eBlurSize.BLURSIZE_2, oldprocess);
											}else{
												dst= GPUImageWrapper.processFastDocument(context, GPUImageWrapper.eBlurSize.BLURSIZE_2, oldprocess);
											}
											
										}else if(mid==2||mid==8){
											if(isbwShow){
												dst=GPUImageWrapper.processFastAdaptiveThreshold(context, GPUImageWrapper.eBlurSize.BLURSIZE_1, oldprocess);
											}else{
												dst= GPUImageWrapper.processFastDocument(context, GPUImageWrapper.eBlurSize.BLURSIZE_1, oldprocess);
											}
										}else if(mid==3||mid==9){
											if(isbwShow){
												dst=GPUImageWrapper.processFastAdaptiveThreshold(context, GPUImageWrapper.eBlurSize.BLURSIZE_BASE, oldprocess);
											}else{
												dst= GPUImageWrapper.processFastDocument(context, GPUImageWrapper.eBlurSize.BLURSIZE_BASE, oldprocess);
											}
										}else if(mid==4||mid==10){
											if(isbwShow){
												dst=GPUImageWrapper.processFastAdaptiveThreshold(context, GPUImageWrapper.eBlurSize.BLURSIZE_1M, oldprocess);
											}else{
												dst= GPUImageWrapper.processFastDocument(context, GPUImageWrapper.eBlurSize.BLURSIZE_1M, oldprocess);
											}
										}else if(mid==5||mid==11){
											if(isbwShow){
												dst=GPUImageWrapper.processFastAdaptiveThreshold(context, GPUImageWrapper.eBlurSize.BLURSIZE_2M, oldprocess);
											}else{
												dst= GPUImageWrapper.processFastDocument(context, GPUImageWrapper.eBlurSize.BLURSIZE_2M, oldprocess);
											}
										}else{
											dst= GPUImageWrapper.processLightGrayscale(context, oldprocess);
										}
									
									}catch (OutOfMemoryError E) {
										try {
											System.gc();
											System.runFinalization();
											oldsavebitmap = null;
											idlist.add(curryid);
											continue;
										} catch (Exception ex) {
										}
									}
								}

								if (dst != null) {
									if(dst.getWidth() < mwidth && dst.getHeight() < mheight) {
										dst = BitmapTools.resizeImage2(dst, mwidth, mheight);
									}
								}
								
								Matrix matrix = new Matrix();
								matrix.postRotate(degree);
								oldsavebitmap = Bitmap.createBitmap(dst, 0, 0, dst.getWidth(), dst.getHeight(), matrix, true);
								if(mid!=0){
									// Code 0 is not cached; save uses saveBitmap for it.
									imageCache.put(name[mid-1],new SoftReference<Bitmap>(oldsavebitmap));
								}
								
								Message imagemsg = new Message();
								imagemsg.what = 111;
								handler.sendMessage(imagemsg);
							}
						}
						// Cleared before the final check so that the getImagebig call below is not
						// stopped by its own guard.
						isbigRunning = false;
						// A request added after the loop's last check gets a worker of its own.
						if (idlist != null && !idlist.isEmpty()) {
							getImagebig();
						}
					}
				});
				mbigThread.start();
				
			}catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
	}
	
	/**
	 * Reads the platform's internal status_bar_height dimension id by reflection and converts it
	 * to pixels; it returns 0 if any step fails.
	 */
	public int getStatusBarHeight() {
		      Class<?> c = null;
		      Object obj = null;
		      Field field = null;
		      int x = 0, sbar = 0;
		      try {
		          c = Class.forName("com.android.internal.R$dimen");
		          obj = c.newInstance();
		          field = c.getField("status_bar_height");
		          x = Integer.parseInt(field.get(obj).toString());
		          sbar = getResources().getDimensionPixelSize(x);
		      } catch (Exception e1) {
		          e1.printStackTrace();
		      }
		      return sbar;
		  }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back, like Up, leaves with the shared page set to null, and the key is consumed here.
		case KeyEvent.KEYCODE_BACK:
			mapp.setRecycler_photoDao(null);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onResume.
		unregisterReceiver(broadcastReceiver);
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
		if (saveprogressDialog != null && saveprogressDialog.isShowing()) {
			saveprogressDialog.dismiss();
		}
		saveprogressDialog = null;
		// Interrupting and then nulling mThread make the mThread checks in running workers fail,
		// so those workers skip their guarded messages.
		if (mThread != null && mThread.isAlive()) {
			mThread.interrupt();
		}
		mThread = null;
		
		mid = null;
		mid2 = null;
		
		// Only nowBitmap is recycled here; the crop view is asked to clear itself.
		if (nowBitmap != null && !nowBitmap.isRecycled()) {
			nowBitmap.recycle();
		}
		nowBitmap = null;
		if (mCropImage != null) {
			mCropImage.clear();
		}
		mCropImage = null;
		srcData = null;

		if (mlist != null) {
			mlist.clear();
		}
		mlist = null;
		topLeft = null;
		bottomRight = null;
		bottomLeft = null;
		topRight = null;
		sizes = null;
		sizes2 = null;
		hm = null;
		data = null;
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (saveprogressDialog != null && saveprogressDialog.isShowing()) {
			saveprogressDialog.dismiss();
		}
		saveprogressDialog = null;
		// Any "ExitApp" broadcast finishes this activity; the receiver is registered on every
		// resume and unregistered in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("ExitApp");
		registerReceiver(broadcastReceiver, filter);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Passing the activity's resources makes the drawable use the screen density.
	 */
	public BitmapDrawable getBitmapDrawable(Bitmap paramBitmap) {
		return new BitmapDrawable(context.getResources(), paramBitmap);
	}
	
	protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context receiverContext, Intent intent) {
			finish();
		}

	};

	/**
	 * Finishes the enclosing activity on any broadcast it receives.
	 */
	public class CloseReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	}
	
    /**
     * Main-thread side of every worker: each message code shows a result, switches screens or
     * enables controls. mid is curryid at handling time, so a cached full-size result for the
     * current selection replaces saveBitmap before it is shown.
     */
    @SuppressLint("HandlerLeak")     
	Handler handler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		int mid = curryid;
    		switch(msg.what) {
    		 // Preview done: clears the busy state, but shows the image only once a crop has been
    		 // saved.
    		 case 0:
    			if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
    			progressDialog = null;
    			isRunning = false;
    			mThread = null;
    			Matrix matrix1 = singleprocessimage_image.getDisplayMatrix();
    			if(mid!=0){
    				if(imageCache.containsKey(name[mid-1])&&imageCache.get(name[mid-1]).get()!=null){
    					saveBitmap = imageCache.get(name[mid-1]).get();
    				}
				}
    			if (isShowRunImage) {
    				singleprocessimage_image.setImageDrawable(getBitmapDrawable(saveBitmap), matrix1, -1, -1);
    			}
    			break;
    		 // Always shows the image; bw and grayScal post this when a cached result exists or no
    		 // upscale was needed.
    		 case 1:
    			if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
    			progressDialog = null;
    			isRunning = false;
    			Matrix matrix5 = singleprocessimage_image.getDisplayMatrix();
    			if(mid!=0){
    				if(imageCache.containsKey(name[mid-1])&&imageCache.get(name[mid-1]).get()!=null){
    					saveBitmap = imageCache.get(name[mid-1]).get();
    				}
				}
    			singleprocessimage_image.setImageDrawable(getBitmapDrawable(saveBitmap), matrix5, -1, -1);
    		 	break;
    		 // Opens the edit screen with CLEAR_TOP and broadcasts "ExitApp", which also reaches
    		 // this activity's own receiver and finishes it.
    		 case 2:
    			if (progressDialog != null && progressDialog.isShowing()) {
  					progressDialog.dismiss();
  				}
    			progressDialog = null;
    			isRunning = false;
    			mThread = null;
          		mapp.setUpdate(true);
				mapp.setAdd(true);
    			Intent intent = new Intent(context,Activity_EditPhoto.class);
    			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    			startActivity(intent);
    			Intent update = new Intent();
    			update.setAction("ExitApp");
    			sendBroadcast(update);
          		break;
    		 // Shows saveBitmap with the matrix kept in the application object instead of the
    		 // view's current one; messages 6 and 7 do the same.
    		 case 3:
    			if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
    			progressDialog = null;
    			isRunning = false;
    			mThread = null;
    			singleprocessimage_image.setImageDrawable(getBitmapDrawable(saveBitmap), mapp.getMatrix(), -1, -1);
    		 	break;
    		 case 5:
    			if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
    			progressDialog = null;
    			isRunning = false;
    			mThread = null;
    			Matrix matrix3 = singleprocessimage_image.getDisplayMatrix();
    			if(mid!=0){
    				if(imageCache.containsKey(name[mid-1])&&imageCache.get(name[mid-1]).get()!=null){
    					saveBitmap = imageCache.get(name[mid-1]).get();
    				}
				}
    			if (isShowRunImage) {
    				singleprocessimage_image.setImageDrawable(getBitmapDrawable(saveBitmap), matrix3, -1, -1);
				}
    			break;
    		 case 6:
    			if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
    			progressDialog = null;
    			isRunning = false;
    			singleprocessimage_image.setImageDrawable(getBitmapDrawable(saveBitmap), mapp.getMatrix(), -1, -1);
    		 	break;
    		 case 7:
    			if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
    			progressDialog = null;
    			isRunning = false;
    			singleprocessimage_image.setImageDrawable(getBitmapDrawable(saveBitmap), mapp.getMatrix(), -1, -1);
    			break;
    		 // After a rotate, the turned bitmap replaces the old one under the view's current
    		 // matrix.
    		 case 12:
    			singleprocessimage_image.setImageDrawable(getBitmapDrawable(saveBitmap), singleprocessimage_image.getDisplayMatrix(), -1, -1);
    			break;
    		 // After a crop save, it switches back to the processing screen and reloads both
    		 // bitmaps of the page published by detect-save. It then shows the saved image and
    		 // reruns getImage, which now applies the new corners and, with isShowRunImage set,
    		 // shows progress and its result. The cache is cleared because old results used the
    		 // previous crop.
    		 case 20:
    			if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				progressDialog = null;
				more_singleprocessimage_toolbar.getMenu().findItem(R.id.action_more_singleprocess_clipping).setVisible(true);
				more_singleprocessimage_toolbar.getMenu().findItem(R.id.action_more_singleprocess_delete).setVisible(true);
				if(singleprocessimage_process_relativelayout.getVisibility() == View.VISIBLE){
					singleprocessimage_process_relativelayout.setVisibility(View.GONE);
					singleprocessimage_crop_relativelayout.setVisibility(View.VISIBLE);
				}else{
					singleprocessimage_process_relativelayout.setVisibility(View.VISIBLE);
					singleprocessimage_crop_relativelayout.setVisibility(View.GONE);
				}
				if(mapp.getRecycler_photoDao()!=null){
					try {
						recycler_PhotoDao = mapp.getRecycler_photoDao();

						recycler_PhotoDao.getProcess_id();
						getSupportActionBar().setTitle(getResources().getString(R.string.page) + "  " + (index + 1));
						if (Util.getisuri(recycler_PhotoDao.getPath())) {
							new_oldprocess = BitmapFactory.decodeStream(context.getContentResolver().openInputStream(Uri.parse(recycler_PhotoDao.getPath())));
						} else {
							new_oldprocess = BitmapFactory.decodeStream(new FileInputStream(new File(recycler_PhotoDao.getPath())));
						}
						
						if (Util.getisuri(recycler_PhotoDao.getOldPath())) {
							oldprocess = BitmapFactory.decodeStream(context.getContentResolver().openInputStream(Uri.parse(recycler_PhotoDao.getOldPath())));
						} else {
							oldprocess = BitmapFactory.decodeStream(new FileInputStream(new File(recycler_PhotoDao.getOldPath())));
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					// Shows the reloaded page at once while getImage works.
					Matrix matrix2 = singleprocessimage_image.getDisplayMatrix();
					singleprocessimage_image.setImageDrawable(getBitmapDrawable(new_oldprocess), matrix2, -1, -1);
					getImage();
					initImageResouce();
					imageCache.clear();
				}
    			break;
    		 case 21:
    			 singleprocessimage_save.setClickable(true);
    			 break;	
    		 // Initial display: the saved page first, then getImage rebuilds the preview.
    		 case 41:
    			 Matrix matrix4 = singleprocessimage_image.getDisplayMatrix();
    			 singleprocessimage_image.setImageDrawable(getBitmapDrawable(new_oldprocess), matrix4, -1, -1);
    			 getImage();
    			 break;
    		 case 100:
    			if (nowBitmap != null) {
    				// Example: a 2000-pixel-wide nowBitmap gives f = 8, so a detected x of 100
    				// becomes 800.
    				float f = (float) nowBitmap.getWidth() / 250;
    				int nowbitwidth = nowBitmap.getWidth();
    				int nowbitheight = nowBitmap.getHeight();
    				// Without detected corners, the crop starts on the whole image, going
    				// clockwise from the top-left.
    				if( srcData == null){
						data[0] = 0;
						data[1] = 0;
						data[2] = nowbitwidth;
						data[3] = 0;
						data[4] = nowbitwidth;
						data[5] = nowbitheight;
						data[6] = 0;
						data[7] = nowbitheight;
					}else if(srcData[0]==0&&srcData[1]==0&&srcData[2]==0&&srcData[3]==0&&srcData[4]==0&&srcData[5]==0&&srcData[6]==0&&srcData[7]==0){
						data[0] = 0;
						data[1] = 0;
						data[2] = nowbitwidth;
						data[3] = 0;
						data[4] = nowbitwidth;
						data[5] = nowbitheight;
						data[6] = 0;
						data[7] = nowbitheight;
					}else{
						if(data==null){
							return;
						}
						// detected corners are relative to a 250px-wide preview
						for (int i = 0; i < 8; i++) {
							data[i] = (int)(srcData[i] * f);
						}
					}
    				
					topLeft = new Point(data[0], data[1]);
					topRight = new Point(data[2], data[3]);
					bottomRight = new Point(data[4], data[5]);
					bottomLeft = new Point(data[6], data[7]);
					// The available area is the screen minus the status bar and 112 dp, and the
					// image is fitted inside it. Example: a 3000×4000 image in 1080 by 2000 pixels
					// first gets 2000/4000 = 0.5, but 3000×0.5 = 1500 exceeds 1080, so scale1 =
					// 1080/3000 = 0.36; the corners scale by the same factor.
					if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
						
				          DisplayMetrics dm = new DisplayMetrics();
				          getWindowManager().getDefaultDisplay().getMetrics(dm);
				          float swidth = dm.widthPixels;
				          float sheight = dm.heightPixels - getStatusBarHeight() -  dip2px(112);
				          if ((nowBitmap.getHeight() > sheight) || (nowBitmap.getWidth() > swidth))
				          {
				            scale1 = sheight / (float)nowBitmap.getHeight();
				            float ss = nowBitmap.getWidth() * scale1;
				            if (ss > swidth) {
				              scale1 = swidth / (float)nowBitmap.getWidth();
				            }

				           
				            Matrix matrix = new Matrix();
				            matrix.postScale(scale1, scale1);
							try {
								bitmap = Bitmap.createBitmap(nowBitmap, 0, 0, Math.max(1, nowbitwidth), Math.max(1, nowbitheight), matrix, true);
							} catch(Exception e) {
								e.printStackTrace();
								Intent intent2 = new Intent();
								intent2.setClass(context, Activity_Main.class);
								startActivity(intent2);
								finish();
							}

				            for (int i = 0; i < 8; i++) {
				              data[i] = (int)(data[i] * scale1);
				            }
				  
				            topLeft = new Point(data[0], data[1]);
				            topRight = new Point(data[2], data[3]); 
				            bottomRight = new Point(data[4], data[5]);
				            bottomLeft = new Point(data[6], data[7]);
				            try {
								mCropImage = new CropImageView3(context, bitmap, topLeft, topRight, bottomRight, bottomLeft);
				          		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				          		singleprocessimage_detect_image_layout.removeAllViewsInLayout();
				          		singleprocessimage_detect_image_layout.addView(mCropImage,layoutParams);
				          		
							} catch (Exception e) {
								e.printStackTrace();
							}
				          }else{
				            bitmap = nowBitmap;
				            try {
				            	mCropImage = new CropImageView3(context, bitmap, topLeft, topRight, bottomRight, bottomLeft);

					          	LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					          	singleprocessimage_detect_image_layout.removeAllViewsInLayout();
					          	singleprocessimage_detect_image_layout.addView(mCropImage,layoutParams);
							} catch (Exception e) {
								e.printStackTrace();
							}
				          	
				          }
				        }
				        else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				        	DisplayMetrics dm = new DisplayMetrics();
					          getWindowManager().getDefaultDisplay().getMetrics(dm);
					          float swidth = dm.widthPixels;
					          float sheight = dm.heightPixels - getStatusBarHeight() - dip2px(112);
					          if ((nowBitmap.getHeight() > sheight) || (nowBitmap.getWidth() > swidth)) {
					              scale1 = sheight / (float)nowBitmap.getHeight();
								  float ss = nowBitmap.getWidth() * scale1;
					              if (ss > swidth) {
					                scale1 = swidth / (float)nowBitmap.getWidth();
								  }
						            
					              Matrix matrix = new Matrix();
					              matrix.postScale(scale1, scale1);
					              bitmap = Bitmap.createBitmap(nowBitmap, 0, 0, nowbitwidth, nowbitheight, matrix, true);
					              for (int i = 0; i < 8; i++) {
					                data[i] = (int)(data[i] * scale1);
					              }
					              topLeft = new Point(data[0], data[1]);
					              topRight = new Point(data[2], data[3]);
					              bottomRight = new Point(data[4], data[5]);
					              bottomLeft = new Point(data[6], data[7]);
					              
					              try {
					            	  mCropImage = new CropImageView3(context, bitmap, topLeft, topRight, bottomRight, bottomLeft);

						          	  LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						          	  singleprocessimage_detect_image_layout.removeAllViewsInLayout();
						          	  singleprocessimage_detect_image_layout.addView(mCropImage,layoutParams);
								  } catch (Exception e) {
									e.printStackTrace();
								  }
					          }else{
					        	  bitmap = nowBitmap;
					        	  try {
						        	  mCropImage = new CropImageView3(context, bitmap, topLeft, topRight, bottomRight, bottomLeft);

						          	  LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						          	  singleprocessimage_detect_image_layout.removeAllViewsInLayout();
						          	  singleprocessimage_detect_image_layout.addView(mCropImage,layoutParams);
								 } catch (Exception e) {
									e.printStackTrace();
								}
					          }
				        }
					}
    			break;
    		// Full-size result ready: it replaces the display unless photo mode is active, where
    		// saveBitmap is already the full-size original.
    		case 111:
    			Matrix matrix2 = singleprocessimage_image.getDisplayMatrix();
    			if(mid!=0){
    				if(imageCache.containsKey(name[mid-1])&&imageCache.get(name[mid-1]).get()!=null){
    					saveBitmap = imageCache.get(name[mid-1]).get();
    				}
				}
    			if(curryid!=0){
    				singleprocessimage_image.setImageDrawable(getBitmapDrawable(saveBitmap), matrix2, -1, -1);
    			}

    			break;
    		// Quick preview for the crop screen while detection runs: the 300/400 decode, scaled
    		// by 4 and turned by dgree1. Message 100 later replaces it, since both remove the
    		// layout's views first.
    		case 1010:
				Bitmap bitmap = null;
				if (Util.getisuri(recycler_PhotoDao.getOldPath())) {
					bitmap = BitmapTools.getPhoto2url(context, Uri.parse(recycler_PhotoDao.getOldPath()), 300, 400);
				} else {
					bitmap = BitmapTools.getPhoto2(recycler_PhotoDao.getOldPath(), 300, 400);
				}

				Matrix matrix = new Matrix();
				matrix.postScale(4, 4);
				matrix.postRotate(dgree1);
				
				Bitmap mbitmap = null;
				try {
					mbitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				} catch (Exception e) {
					e.printStackTrace();
					matrix.postScale(6, 6);
					matrix.postRotate(dgree1);
					mbitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				}

				ImageView imageView = new ImageView(context);
				imageView.setImageBitmap(mbitmap);
				LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				singleprocessimage_detect_image_layout.removeAllViewsInLayout();
				singleprocessimage_detect_image_layout.addView(imageView,layoutParams);
				
				break;
    		}
    		super.handleMessage(msg);
    	}
    };
    
    /**
     * Switches to grayscale (code 6). With a cached full-size result it posts message 1. Otherwise
     * it shows the current image under a progress dialog while a worker queues the full-size job,
     * turns a grayscale copy of process_src by degree, and posts message 5 or 1.
     */
    public void grayScal() {

		Matrix matrix = singleprocessimage_image.getDisplayMatrix();
		iscolorShow = false;
		isbwShow =false;
		curryid=6;
		if(curryid==0||(imageCache.containsKey(name[curryid-1])&&imageCache.get(name[curryid-1]).get()!=null)){
			Log.i("TAG", "=========2222222");
			Message msg = new Message();
			msg.what = 1;
			handler.sendMessage(msg);
			return;
		}else{
			progressDialog = GPUImageWrapper.createLoadingDialog(context, "sf");
			progressDialog.show();
			singleprocessimage_image.setImageBitmap(getViewBitmap(), matrix, -1, -1);
		}
		mThread = new Thread(new Runnable() {

			@Override
			public void run() {
				if (mThread != null && !mThread.isInterrupted()) {
					isRunning = true;
					if(curryid!=0&&(!imageCache.containsKey(name[curryid-1])||imageCache.get(name[curryid-1]).get()==null)){
						idlist.add(curryid);
						getImagebig();
					}
					Matrix matrix = new Matrix();
					matrix.postRotate(degree);
					saveBitmap= GPUImageWrapper.processGrayscale(context, process_src);
					saveBitmap = Bitmap.createBitmap(saveBitmap, 0, 0, saveBitmap.getWidth(), saveBitmap.getHeight(), matrix, true);
					if (saveBitmap != null) {

						if (saveBitmap.getWidth() < mwidth && saveBitmap.getHeight() < mheight) {
							saveBitmap = BitmapTools.resizeImage2(saveBitmap, mwidth, mheight);
							if (mThread != null && !mThread.isInterrupted()) {
								Message msg = new Message();
								msg.what = 5;
								handler.sendMessage(msg);
							}

						} else {
							if (mThread != null && !mThread.isInterrupted()) {
								Message msg = new Message();
								msg.what = 1;
								handler.sendMessage(msg);
							}
						}
					}
				}
			}
		});
		mThread.start();
	}
    
    /**
     * Straightens the quadrilateral in temp (x,y of top-left, top-right, bottom-right,
     * bottom-left) into a rectangle as wide and tall as the corners' bounding box, using an OpenCV
     * perspective warp; a null temp returns the input bitmap.
     */
    public Bitmap getCropBitmap(Bitmap bitMap, int[] temp) {
		if (temp == null) {
			return bitMap;
		}
		Point topLeftPoint = new Point();
		Point topRightPoint = new Point();
		Point bottomRightPoint = new Point();
		Point bottomLeftPoint = new Point();
		topLeftPoint.x = temp[0];
		topLeftPoint.y = temp[1];
		topRightPoint.x = temp[2];
		topRightPoint.y = temp[3];
		bottomRightPoint.x = temp[4];
		bottomRightPoint.y = temp[5];
		bottomLeftPoint.x = temp[6];
		bottomLeftPoint.y = temp[7];
		
		double yy1 = 0;
		double yy2 = 0;
		double xx1 = 0;
		double xx2 = 0;
		
		// Bounding box: yy1 and yy2 are the smallest and largest y of the four corners, xx1 and
		// xx2 the same for x. Example: (10,20), (110,15), (120,220), (5,210) give x 5..120 and y
		// 15..220, so the output is 115×205.
		if (topLeftPoint.y < topRightPoint.y) {
			yy1 = topLeftPoint.y;
		} else {
			yy1 = topRightPoint.y;
		}
		

		if (yy1 > bottomRightPoint.y) {
			yy1 = bottomRightPoint.y;
		}

		if (yy1 > bottomLeftPoint.y) {
			yy1 = bottomLeftPoint.y;
		}

		if (topLeftPoint.y > topRightPoint.y) {
			yy2 = topLeftPoint.y;
		} else {
			yy2 = topRightPoint.y;
		}
		

		if (yy2 < bottomRightPoint.y) {
			yy2 = bottomRightPoint.y;
		}

		if (yy2 < bottomLeftPoint.y) {
			yy2 = bottomLeftPoint.y;
		}
		

		if (topLeftPoint.x < topRightPoint.x) {
			xx1 = topLeftPoint.x;
		} else {
			xx1 = topRightPoint.x;
		}
		

		if (xx1 > bottomRightPoint.x) {
			xx1 = bottomRightPoint.x;
		}

		if (xx1 > bottomLeftPoint.x) {
			xx1 = bottomLeftPoint.x;
		}
		

		if (topLeftPoint.x > topRightPoint.x) {
			xx2 = topLeftPoint.x;
		} else {
			xx2 = topRightPoint.x;
		}
		

		if (xx2 < bottomRightPoint.x) {
			xx2 = bottomRightPoint.x;
		}

		if (xx2 < bottomLeftPoint.x) {
			xx2 = bottomLeftPoint.x;
		}

		// Source points keep temp's order, which must match the destination order: top-left to
		// (0,0), top-right to (w,0), bottom-right to (w,h), bottom-left to (0,h).
		org.opencv.core.Point rps1 = new org.opencv.core.Point(Math.round(temp[0]), Math.round(temp[1]));
		org.opencv.core.Point rps2 = new org.opencv.core.Point(Math.round(temp[2]), Math.round(temp[3]));
		org.opencv.core.Point rps3 = new org.opencv.core.Point(Math.round(temp[4]), Math.round(temp[5]));
		org.opencv.core.Point rps4 = new org.opencv.core.Point(Math.round(temp[6]), Math.round(temp[7]));
		List<org.opencv.core.Point> srcList = new ArrayList<>();
		srcList.add(rps1);
		srcList.add(rps2);
		srcList.add(rps3);
		srcList.add(rps4);
		Mat srcPoints = Converters.vector_Point2f_to_Mat(srcList);
		
		org.opencv.core.Point lp1 = new org.opencv.core.Point(0, 0);
		org.opencv.core.Point lp2 = new org.opencv.core.Point(Math.abs(xx2 - xx1), 0);
		org.opencv.core.Point lp3 = new org.opencv.core.Point(Math.abs(xx2 - xx1), Math.abs(yy2 - yy1));
		org.opencv.core.Point lp4 = new org.opencv.core.Point(0, Math.abs(yy2 - yy1));
		List<org.opencv.core.Point> dstList = new ArrayList<>();
		dstList.add(lp1);
		dstList.add(lp2);
		dstList.add(lp3);
		dstList.add(lp4);
		
		Mat dstPoints = Converters.vector_Point2f_to_Mat(dstList);
		
		Mat perspectiveTransform = Imgproc.getPerspectiveTransform(srcPoints, dstPoints);
		
		Mat src = new Mat(bitMap.getHeight(), bitMap.getHeight(), CvType.CV_8UC4);
		
		Utils.bitmapToMat(bitMap, src);
		Mat dst = new Mat(new Size(Math.abs(xx2 - xx1), Math.abs(yy2 - yy1)), CvType.CV_8UC4);
		Size size = new Size(Math.abs(xx2 - xx1), Math.abs(yy2 - yy1));
		Imgproc.warpPerspective(src, dst, perspectiveTransform, size);
		// RGB_565 output carries no alpha channel.
		Bitmap result = Bitmap.createBitmap(dst.cols(),dst.rows(),Bitmap.Config.RGB_565);
		Utils.matToBitmap(dst, result);
		return result;
	}
    
    /**
     * Rounds to the nearest pixel: 112 dp at density 2.75 is 308.0, and adding 0.5 before
     * truncation gives 308.
     */
    public int dip2px(float dpValue) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
    
    /**
     * Orders names by the three characters just before their last four, e.g. "scan_012.jpg" yields
     * "012", compared as text; names shorter than seven characters throw.
     */
    Comparator<String> comparator3 = new Comparator<String>() {

		@Override
		public int compare(String first, String second) {
			String date1 = first.substring(first.length() - 7, first.length() - 4);
			String date2 = second.substring(second.length() - 7, second.length() - 4);
			return date1.compareTo(date2);
		}
	};
	
	/**
	 * Reads the MediaStore orientation column for a content URI; it returns 0 when the query gives
	 * no cursor or no rows.
	 */
	protected float getImageOrientation1(Uri uri) {
		float k = 0.0f;
		Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
		int count = 0;
		if (cursor != null) {
			count = cursor.getCount();
		}
		if (count > 0) {
			cursor.moveToFirst();
			k = cursor.getInt(0);
		}
		if (cursor != null) {
			cursor.close();
		}
		return k;
	}


	/** The bitmap the zoom view shows, whichever drawable holds it. */
	private Bitmap getViewBitmap() {
		// A drawable that is neither a BitmapDrawable nor an IBitmapDrawable makes the cast throw
		// ClassCastException.
		android.graphics.drawable.Drawable d = singleprocessimage_image.getDrawable();
		return d instanceof android.graphics.drawable.BitmapDrawable ? ((android.graphics.drawable.BitmapDrawable) d).getBitmap()
				: ((it.sephiroth.android.library.imagezoom.graphics.IBitmapDrawable) d).getBitmap();
	}
}
