/*
 * Lets the user place up to three saved signature images on a photo, tint each one, and write the
 * result back over that photo as a JPEG. Signature PNGs are listed newest first in a horizontal
 * strip. Tapping one puts it in the first free of three overlay views, and each view keeps its own
 * center, scale and angle. Each list entry records whether it is placed and which slot holds it,
 * and the handler keeps those flags in step with close and select messages tied to the slots. On
 * save, a worker thread maps every visible overlay from view pixels onto the photo's pixels, draws
 * it in, overwrites the file, deletes PDF entries in the same folder and tells the handler to
 * finish.
 */
package com.obrevio.tinyscanfree;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.obrevio.db.SignatureImageDao;
import com.obrevio.tinyscan.R;
import com.obrevio.tools.BitmapTools;
import com.obrevio.views.HorizontalListView;
import com.obrevio.views.SingleTouchView1;
import com.obrevio.views.SingleTouchView2;
import com.obrevio.views.SingleTouchView3;
import com.squareup.picasso.Picasso;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Activity_Jpeg_Signature extends BaseActivity implements View.OnClickListener {
	private Activity_Jpeg_Signature mActivity;
	private Toolbar signature_jpg_toolbar;
	private TextView signature_jpg_save;
	private ImageView imagesign_imageview;
	private ImageView add_signature_imageview;
	/**
	 * Path of the photo being signed. The save overwrites this same file, and the save also scans
	 * its folder for PDF entries to delete.
	 */
	private String imagepath;
	/**
	 * The decoded photo shown on screen. The save decodes the file again and does not draw on this
	 * copy.
	 */
	private Bitmap shouImageBitmap;
	/**
	 * The seven palette icons. Index 1 to 7 here matches the color index used by tintBitmap and
	 * setImageViewColor.
	 */
	private ImageView addsignature_imageview_color1, addsignature_imageview_color2, addsignature_imageview_color3,
			addsignature_imageview_color4, addsignature_imageview_color5, addsignature_imageview_color6,
			addsignature_imageview_color7;// color
	private LinearLayout addsignature_imageview_color_linearlayout;

	private RelativeLayout signature_horizontal_relativelayout;
	private HorizontalListView signature_horizontal_listview;

	/**
	 * Size of the photo view in pixels, recorded on its first pre-draw pass. The save uses it to
	 * convert overlay positions from view pixels to image pixels, so both stay zero until layout
	 * has happened.
	 */
	private int view_width = 0;
	private int view_height = 0;

	/**
	 * True while the color bar is slid up and the signature list is hidden.
	 * createTranslateAnimation_top sets it and createTranslateAnimation_xia clears it, and every
	 * caller checks it first so each slide runs once per change.
	 */
	private boolean is_viewgone;

	private DisplayMetrics metrics;
	private ProgressDialog progressDialog;

	private int width;
	private int height;
	
	/**
	 * Three fixed overlay slots, numbered 1 to 3 in each list entry's signature position. The
	 * placement code treats a VISIBLE view as an occupied slot and a GONE view as a free one.
	 */
	private SingleTouchView1 singletouchView1;
	private SingleTouchView2 singletouchView2;
	private SingleTouchView3 singletouchView3;
	
	private boolean isback;
	private int show_signature_count=1;
	
	/**
	 * Palette index (1 to 7) last applied to each slot. It tints a signature newly placed there
	 * and marks the palette. Freeing the slot resets it to 1.
	 */
	private int defulatIndex_color1=1;
	private int defulatIndex_color2=1;
	private int defulatIndex_color3=1;
	
	/**
	 * Every signature PNG found in the signature folder, newest first. Each entry carries a
	 * checked flag and a slot number: 0 for none, 1 to 3 for the overlay holding it. The adapter,
	 * the tap handlers and the close messages all read and write these flags.
	 */
	private ArrayList<SignatureImageDao> signaturePng_list;
	/**
	 * Scratch list for a rescan. It holds only files not yet in signaturePng_list, so entries
	 * already there keep their flags.
	 */
	private ArrayList<SignatureImageDao> signaturePng_list1;
	
	private SignatureImageAdapter signatureImageAdapter;
	
	/**
	 * Width of the signature most recently placed. onConfigurationChanged reuses it to re-center
	 * every visible slot.
	 */
	private int bitmap_width;
	
	/**
	 * Per-slot overlays resized to the size the slot view reports. The 11/22/33 fields hold the
	 * same overlays rescaled to the photo's pixel size during a save.
	 */
	private Bitmap bitmap_sign1;
	private Bitmap bitmap_sign2;
	private Bitmap bitmap_sign3=null;
	Bitmap bitmap_sign11;
	Bitmap bitmap_sign22;
	Bitmap bitmap_sign33=null;
	
	/**
	 * The tinted bitmaps taken from the visible slot views when saving. They are recycled after
	 * the file is written.
	 */
	private Bitmap signbitemap1;
	private Bitmap signbitemap2;
	private Bitmap signbitemap3;
	
	private SharedPreferences.Editor editor;

	/**
	 * Views come from initview and the sorted list from initSignatureData, and the first-run
	 * branch below needs both, so that order is kept. An empty stored photo path calls finish,
	 * which only schedules closing. initview still runs, finds imagepath null, and answers with a
	 * toast and another finish.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		mapp = MyApplication.getApplication(context);
		if (!mapp.isPad()) {
			//竖屏
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.signature_jpeg_activity);
		mActivity = this;
		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		width = this.getResources().getDisplayMetrics().widthPixels;
		height = this.getResources().getDisplayMetrics().heightPixels;
		preferences = getSharedPreferences("TinyScanPro", MODE_PRIVATE);
		editor = preferences.edit();

		signature_jpg_toolbar = findViewById(R.id.signature_jpg_toolbar);
		setSupportActionBar(signature_jpg_toolbar);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		if (!mapp.getSignature_photo_path().equals("")){
			imagepath = mapp.getSignature_photo_path();
		}else
			finish();
		initview();
		initSignatureData();
		
		// On the very first visit, the newest signature (index 0 after sorting) is put in slot 1
		// with the default color, and the color bar slides up. The stored flag is cleared first so
		// this happens once. With no signatures, or when that file is gone, the activity closes.
		if (mapp.getIs_first_one_jpegSignature()){
			mapp.setIs_first_one_jpegSignature(false);
			if (signaturePng_list.size()>0){
				File file_stickers = new File(signaturePng_list.get(0).getImagePath());
				if (file_stickers.exists()){
					signaturePng_list.get(0).setCheck(true);
					signaturePng_list.get(0).setSignature_position(1);
					Bitmap bitmap_sign = BitmapTools.getSDCardImg(file_stickers.getPath());
					// Stored so that a later rotation can re-center the slot using this width.
					bitmap_width = bitmap_sign.getWidth();
					singletouchView1.setCenterPoint(getPointF(bitmap_sign.getWidth()));
					singletouchView1.setImageBitamp(tintBitmap(bitmap_sign,defulatIndex_color1), mHandler,mapp.isPad());
					singletouchView1.setEditable(true);
					// The second image is a plain bitmap of the signature's size from drawCanvas.
					singletouchView1.setImageBitamp_fugai(drawCanvas(bitmap_sign), mapp.isPad());
					singletouchView1.invalidate();
					singletouchView1.setVisibility(View.VISIBLE);

					setImageViewColor(defulatIndex_color1);
					if (!is_viewgone) {
						createTranslateAnimation_top();
						signature_horizontal_relativelayout.setVisibility(View.GONE);
						addsignature_imageview_color_linearlayout.setVisibility(View.VISIBLE);
					}
				}else
					finish();
			}else
				finish();
		}
	}

	/**
	 * Re-centers each visible slot at the default anchor for the new screen size. All slots share
	 * bitmap_width, the width of the most recently placed signature, so the other slots are
	 * anchored as if they had that width.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (singletouchView1!=null&&singletouchView1.getVisibility()==View.VISIBLE){
			singletouchView1.setCenterPoint(getPointF(bitmap_width));
			singletouchView1.invalidate();
		}
		if (singletouchView2!=null&&singletouchView2.getVisibility()==View.VISIBLE){
			singletouchView2.setCenterPoint(getPointF(bitmap_width));
			singletouchView2.invalidate();
		}
		if (singletouchView3!=null&&singletouchView3.getVisibility()==View.VISIBLE){
			singletouchView3.setCenterPoint(getPointF(bitmap_width));
			singletouchView3.invalidate();
		}
	}

	/**
	 * The toolbar's up arrow closes the screen without saving. The item is still passed on to the
	 * default handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Computes the starting center for a newly placed signature: near the right edge and above the
	 * bottom bands, with offsets that depend on device kind and orientation. Phone example with a
	 * 1080×1920 screen, density 3, a 72 px status bar and a 300 px wide signature: x = 1080 − 150
	 * − 108 = 822, and y = 1920 − 168 − 216 − 72 − 108 − 72 = 1284.
	 */
	private PointF getPointF(int m_bitmap_width) {
		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		PointF mCurrentPoint = new PointF();
		if (mapp.isPad()) {
			// Orientation 1 is Configuration.ORIENTATION_PORTRAIT and 2 is ORIENTATION_LANDSCAPE.
			// Any other value leaves the point at (0, 0).
			if (context.getResources().getConfiguration().orientation == 1) {
				mCurrentPoint.set(metrics.widthPixels - m_bitmap_width/2-dip2px(36), metrics.heightPixels - dip2px(56) - dip2px(72) - getStateBar()
						- dip2px(160)-dip2px(60));
			} else if (context.getResources().getConfiguration().orientation == 2) {
				mCurrentPoint.set(metrics.widthPixels - m_bitmap_width/2-dip2px(160), metrics.heightPixels - dip2px(56) - dip2px(72) - getStateBar()
						- dip2px(36)-dip2px(60));
			}
		} else {
			mCurrentPoint.set(metrics.widthPixels - m_bitmap_width/2-dip2px(36), metrics.heightPixels - dip2px(56) - dip2px(72) - getStateBar()
					- dip2px(36)-dip2px(24));
		}
		return mCurrentPoint;
	}

	/**
	 * Reads the status bar height by reflection on the platform's internal dimension class, then
	 * converts the resource id found there to pixels. Any failure along the way is logged and the
	 * method returns 0. Positions computed from it then sit that much lower on screen.
	 */
	private int getStateBar() {
		int height = 0;
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object o = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(o).toString());
			height = getResources().getDimensionPixelSize(x);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return height;
	}

	/**
	 * Converts dp to whole pixels, rounding to nearest by adding 0.5 before truncating. Example at
	 * density 2.625: 36 dp gives 94.5, plus 0.5 is 95.0, so 95 px.
	 */
	public int dip2px(float dpValue) {
		float scale = this.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	
	/**
	 * Only a return from the signature editor (isback, set by the add button) triggers a rescan of
	 * the folder. Ordinary resumes keep the list and the placements untouched.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (isback){
			isback=false;
			initSignatureData1();
		}
	}
	
	/**
	 * Merges newly saved signature files into the existing list instead of rebuilding it, so
	 * placed entries keep their checked flag and slot number. A file counts as new when no entry
	 * has the same path. All entries are then sorted newest first again and the strip is
	 * refreshed.
	 */
	private void initSignatureData1() {
		signaturePng_list1=new ArrayList<SignatureImageDao>();
		signaturePng_list1.clear();
		File file_backgrounds1 = new File(getExternalFilesDir("") + "/MyTinyScan/Signature/");
		File[] files2 = file_backgrounds1.listFiles(new MyFilter(".png"));
		if(files2!=null&&files2.length>0){
			for (int i = 0; i < files2.length; i++) {
				if (files2[i].getName().contains("TinyScan_signature")){
					boolean is_just_one=false;
					// Compares the file's path against every current entry. Any match marks the
					// file as already listed.
					for (int j = 0; j < signaturePng_list.size(); j++) {
						if (files2[i].getPath().equals(signaturePng_list.get(j).getImagePath())){
							is_just_one=true;
						}
					}
					if (!is_just_one){
						SignatureImageDao signatureImageDao=new SignatureImageDao();
						signatureImageDao.setImagePath(files2[i].getPath());
						signatureImageDao.setCheck(false);
						signatureImageDao.setLastModfiTime(files2[i].lastModified());
						signaturePng_list1.add(signatureImageDao);
					}
				}
			}
		}
		for (int i = 0; i < signaturePng_list1.size(); i++) {
			signaturePng_list.add(signaturePng_list1.get(i));
		}
		Collections.sort(signaturePng_list, comparator);
		// The adapter reads signaturePng_list through the field, so after the first load a notify
		// is enough to show the merged, re-sorted entries.
		if (signatureImageAdapter==null){
			signatureImageAdapter=new SignatureImageAdapter();
			signature_horizontal_listview.setAdapter(signatureImageAdapter);
		}else{
			signatureImageAdapter.notifyDataSetChanged();
		}
		// Counts used slots from the list's checked flags, the same count the strip's tap handler
		// uses.
		int selected=0;
		for (int i = 0; i < signaturePng_list.size(); i++) {
			if (signaturePng_list.get(i).isCheck()){
				selected++;
			}
		}
		// After returning from the signature editor, the newest file (index 0 after sorting) is
		// placed automatically, as long as fewer than three slots are used and it is not placed
		// already. Slot choice follows the same rules as a tap in the list.
		if (selected<3&&signaturePng_list.size()>0&&!signaturePng_list.get(0).isCheck()){
			File file_stickers = new File(signaturePng_list.get(0).getImagePath());
			if (selected==0){
				if (file_stickers.exists()){
					singletouchView1.setVisibility(View.VISIBLE);
					signaturePng_list.get(0).setCheck(true);
					signaturePng_list.get(0).setSignature_position(1);
					Bitmap bitmap_sign = BitmapTools.getSDCardImg(file_stickers.getPath());
					bitmap_width = bitmap_sign.getWidth();
					singletouchView1.setCenterPoint(getPointF(bitmap_sign.getWidth()));
					singletouchView1.setImageBitamp(tintBitmap(bitmap_sign,defulatIndex_color1), mHandler,mapp.isPad());
					singletouchView1.setEditable(true);
					singletouchView1.setImageBitamp_fugai(drawCanvas(bitmap_sign), mapp.isPad());
					singletouchView1.invalidate();

					setImageViewColor(defulatIndex_color1);
					if (!is_viewgone) {
						createTranslateAnimation_top();
						signature_horizontal_relativelayout.setVisibility(View.GONE);
						addsignature_imageview_color_linearlayout.setVisibility(View.VISIBLE);
					}
				}
			}else if (selected==1){
				// With one slot in use, the new signature takes the slot after the occupied one,
				// wrapping from 3 back to 1. With two in use, it takes the single free slot.
				if (singletouchView1.getVisibility()==View.VISIBLE){
					if (file_stickers.exists()){
						singletouchView2.setVisibility(View.VISIBLE);
						signaturePng_list.get(0).setCheck(true);
						signaturePng_list.get(0).setSignature_position(2);
						
						Bitmap bitmap_sign = BitmapTools.getSDCardImg(file_stickers.getPath());
						bitmap_width = bitmap_sign.getWidth();
						singletouchView2.setCenterPoint(getPointF(bitmap_sign.getWidth()));
						singletouchView2.setImageBitamp(tintBitmap(bitmap_sign,defulatIndex_color2), mHandler,mapp.isPad());
						singletouchView2.setEditable(true);
						singletouchView2.setImageBitamp_fugai(drawCanvas(bitmap_sign), mapp.isPad());
						singletouchView2.invalidate();
						Log.i("TAG", "===========22");
						setImageViewColor(defulatIndex_color2);
						if (!is_viewgone) {
							createTranslateAnimation_top();
							signature_horizontal_relativelayout.setVisibility(View.GONE);
							addsignature_imageview_color_linearlayout.setVisibility(View.VISIBLE);
						}
					}
				}else if (singletouchView2.getVisibility()==View.VISIBLE){
					if (file_stickers.exists()){
						singletouchView3.setVisibility(View.VISIBLE);
						signaturePng_list.get(0).setCheck(true);
						signaturePng_list.get(0).setSignature_position(3);
						
						
						Bitmap bitmap_sign = BitmapTools.getSDCardImg(file_stickers.getPath());
						bitmap_width = bitmap_sign.getWidth();
						singletouchView3.setCenterPoint(getPointF(bitmap_sign.getWidth()));
						singletouchView3.setImageBitamp(tintBitmap(bitmap_sign,defulatIndex_color3), mHandler,mapp.isPad());
						singletouchView3.setEditable(true);
						singletouchView3.setImageBitamp_fugai(drawCanvas(bitmap_sign), mapp.isPad());
						singletouchView3.invalidate();
						
						setImageViewColor(defulatIndex_color3);
						if (!is_viewgone) {
							createTranslateAnimation_top();
							signature_horizontal_relativelayout.setVisibility(View.GONE);
							addsignature_imageview_color_linearlayout.setVisibility(View.VISIBLE);
						}
					}
				}else if (singletouchView3.getVisibility()==View.VISIBLE){
					if (file_stickers.exists()){
						singletouchView1.setVisibility(View.VISIBLE);
						signaturePng_list.get(0).setSignature_position(1);
						signaturePng_list.get(0).setCheck(true);
						
						Bitmap bitmap_sign = BitmapTools.getSDCardImg(file_stickers.getPath());
						bitmap_width = bitmap_sign.getWidth();
						singletouchView1.setCenterPoint(getPointF(bitmap_sign.getWidth()));
						singletouchView1.setImageBitamp(tintBitmap(bitmap_sign,defulatIndex_color1), mHandler,mapp.isPad());
						singletouchView1.setEditable(true);
						singletouchView1.setImageBitamp_fugai(drawCanvas(bitmap_sign), mapp.isPad());
						singletouchView1.invalidate();

						setImageViewColor(defulatIndex_color1);
						if (!is_viewgone) {
							createTranslateAnimation_top();
							signature_horizontal_relativelayout.setVisibility(View.GONE);
							addsignature_imageview_color_linearlayout.setVisibility(View.VISIBLE);
						}
					}
				}
			}else if (selected==2){
				if (singletouchView1.getVisibility()==View.VISIBLE&&singletouchView2.getVisibility()==View.VISIBLE){
					if (file_stickers.exists()){
						singletouchView3.setVisibility(View.VISIBLE);
						signaturePng_list.get(0).setCheck(true);
						signaturePng_list.get(0).setSignature_position(3);
						
						
						Bitmap bitmap_sign = BitmapTools.getSDCardImg(file_stickers.getPath());
						bitmap_width = bitmap_sign.getWidth();
						singletouchView3.setCenterPoint(getPointF(bitmap_sign.getWidth()));
						singletouchView3.setImageBitamp(tintBitmap(bitmap_sign,defulatIndex_color3), mHandler,mapp.isPad());
						singletouchView3.setEditable(true);
						singletouchView3.setImageBitamp_fugai(drawCanvas(bitmap_sign), mapp.isPad());
						singletouchView3.invalidate();
						
						setImageViewColor(defulatIndex_color3);
						if (!is_viewgone) {
							createTranslateAnimation_top();
							signature_horizontal_relativelayout.setVisibility(View.GONE);
							addsignature_imageview_color_linearlayout.setVisibility(View.VISIBLE);
						}
					}
				}else if (singletouchView2.getVisibility()==View.VISIBLE&&singletouchView3.getVisibility()==View.VISIBLE){
					if (file_stickers.exists()){
						singletouchView1.setVisibility(View.VISIBLE);
						signaturePng_list.get(0).setCheck(true);
						signaturePng_list.get(0).setSignature_position(1);
						
						
						Bitmap bitmap_sign = BitmapTools.getSDCardImg(file_stickers.getPath());
						bitmap_width = bitmap_sign.getWidth();
						singletouchView1.setCenterPoint(getPointF(bitmap_sign.getWidth()));
						singletouchView1.setImageBitamp(tintBitmap(bitmap_sign,defulatIndex_color1), mHandler,mapp.isPad());
						singletouchView1.setEditable(true);
						singletouchView1.setImageBitamp_fugai(drawCanvas(bitmap_sign), mapp.isPad());
						singletouchView1.invalidate();

						setImageViewColor(defulatIndex_color1);
						if (!is_viewgone) {
							createTranslateAnimation_top();
							signature_horizontal_relativelayout.setVisibility(View.GONE);
							addsignature_imageview_color_linearlayout.setVisibility(View.VISIBLE);
						}
					}
				}else if (singletouchView3.getVisibility()==View.VISIBLE&&singletouchView1.getVisibility()==View.VISIBLE){
					if (file_stickers.exists()){
						singletouchView2.setVisibility(View.VISIBLE);
						signaturePng_list.get(0).setCheck(true);
						signaturePng_list.get(0).setSignature_position(2);
						
						
						Bitmap bitmap_sign = BitmapTools.getSDCardImg(file_stickers.getPath());
						bitmap_width = bitmap_sign.getWidth();
						singletouchView2.setCenterPoint(getPointF(bitmap_sign.getWidth()));
						singletouchView2.setImageBitamp(tintBitmap(bitmap_sign,defulatIndex_color2), mHandler,mapp.isPad());
						singletouchView2.setImageBitamp_fugai(drawCanvas(bitmap_sign), mapp.isPad());
						singletouchView2.setEditable(true);
						singletouchView2.invalidate();
						
						setImageViewColor(defulatIndex_color2);
						if (!is_viewgone) {
							createTranslateAnimation_top();
							signature_horizontal_relativelayout.setVisibility(View.GONE);
							addsignature_imageview_color_linearlayout.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		}
	}

	/**
	 * Feeds signaturePng_list to the horizontal strip. Row i always shows list entry i, so the
	 * positions passed to the click listeners are list indices.
	 */
	class SignatureImageAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return signaturePng_list.size();
		}

		@Override
		public Object getItem(int position) {
			return signaturePng_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, and the holder is only attached as a tag.
			ViewHolder viewHolder=new ViewHolder();
			View view1=mActivity.getLayoutInflater().inflate(R.layout.horizontal_listview_item, null);
			viewHolder.horizontal_listview__item_imageview=(ImageView) view1.findViewById(R.id.horizontal_listview__item_imageview);
			viewHolder.horizontal_listview__item_relativelayout=(RelativeLayout) view1.findViewById(R.id.horizontal_listview__item_relativelayout);
			view1.setTag(viewHolder);
			// Picasso decodes the thumbnail off the main thread and fills the image view when it
			// is ready.
			Picasso.get().load(new File(signaturePng_list.get(position).getImagePath())).into(viewHolder.horizontal_listview__item_imageview);
			// Placed entries get the highlight color and the others a black background. After each
			// notifyDataSetChanged the strip mirrors the checked flags.
			if (signaturePng_list.get(position).isCheck()){
				viewHolder.horizontal_listview__item_relativelayout.setBackgroundColor(getResources().getColor(R.color.actionbarcolor1));
			}else{
				viewHolder.horizontal_listview__item_relativelayout.setBackgroundColor(getResources().getColor(R.color.black));
			}
			return view1;
		}

		public final class ViewHolder{
			public ImageView horizontal_listview__item_imageview;
			public RelativeLayout horizontal_listview__item_relativelayout;
		}

	}
	
	//获取图片 
	private void initSignatureData() {
		// Builds the list from scratch. It takes every .png in the app's external Signature folder
		// whose name contains the fixed signature marker, leaves each unplaced, and sorts them
		// newest first. A missing folder makes listFiles return null and leaves the list empty.
		signaturePng_list=new ArrayList<SignatureImageDao>();
		signaturePng_list.clear();
		File file_backgrounds1 = new File(getExternalFilesDir("") + "/MyTinyScan/Signature/");
		File[] files2 = file_backgrounds1.listFiles(new MyFilter(".png"));
		if(files2!=null&&files2.length>0){
			for (int i = 0; i < files2.length; i++) {
				if (files2[i].getName().contains("TinyScan_signature")){
					SignatureImageDao signatureImageDao=new SignatureImageDao();
					signatureImageDao.setImagePath(files2[i].getPath());
					signatureImageDao.setCheck(false);
					signatureImageDao.setLastModfiTime(files2[i].lastModified());
					signaturePng_list.add(signatureImageDao);
				}
			}
		}
		Collections.sort(signaturePng_list, comparator);
		Log.i("TAG", "=======333=="+signaturePng_list.size());
		if (signatureImageAdapter==null){
			signatureImageAdapter=new SignatureImageAdapter();
			signature_horizontal_listview.setAdapter(signatureImageAdapter);
		}else{
			signatureImageAdapter.notifyDataSetChanged();
		}
		
	}
	
	/**
	 * Orders entries by last-modified time, newest first. It returns 1, putting o1 after o2, when
	 * o2 is newer. Example: o1 at 100 and o2 at 200 give 200 − 100 > 0, so the entry at 200 comes
	 * first. Index 0 is therefore the newest file, which the first-run and rescan code place
	 * automatically.
	 */
	static Comparator<SignatureImageDao> comparator=new Comparator<SignatureImageDao>() {
		@Override
		public int compare(SignatureImageDao o1, SignatureImageDao o2) {
			if (o2.getLastModfiTime()-o1.getLastModfiTime()>0){
				return 1;
			}else{
				return -1;
			}
		}
	};

	/**
	 * Finds and wires every view: the save button and palette icons route to onClick, the photo
	 * clears editing, the strip places and removes signatures, and a long press offers deletion.
	 * It also hides the three slots, records the photo view's size once laid out, and loads the
	 * photo, closing the activity if that fails.
	 */
	private void initview() {
		
		signature_jpg_save = findViewById(R.id.signature_jpg_save);
		signature_jpg_save.setOnClickListener(mActivity);
		imagesign_imageview = findViewById(R.id.imagesign_imageview);
		add_signature_imageview = findViewById(R.id.add_signature_imageview);
		// Any touch on the photo ends editing on every visible slot and slides the color bar away
		// so the list shows again. Returning false leaves the event unconsumed.
		imagesign_imageview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (singletouchView1!=null&&singletouchView1.getVisibility()==View.VISIBLE){
					singletouchView1.setEditable(false);
				}
				if (singletouchView2!=null&&singletouchView2.getVisibility()==View.VISIBLE){
					singletouchView2.setEditable(false);
				}
				if (singletouchView3!=null&&singletouchView3.getVisibility()==View.VISIBLE){
					singletouchView3.setEditable(false);
				}
				if (is_viewgone) {
					createTranslateAnimation_xia();
					addsignature_imageview_color_linearlayout.setVisibility(View.GONE);
					signature_horizontal_relativelayout.setVisibility(View.VISIBLE);
				}
				Log.i("TAG", "=========111");
				return false;
			}
		});
		
		add_signature_imageview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The editor opens only while fewer than ten signatures are listed. isback makes
				// onResume rescan the folder on return, so the new file is picked up and placed.
				if (signaturePng_list.size()<10){
					isback=true;
					startActivity(new Intent(mActivity,Activity_Edit_Signature.class));
				}else{
					new AlertDialog.Builder(mActivity).setMessage(getResources().getString(R.string.add_signature_tips))
					.setPositiveButton(getResources().getString(R.string.ok), null)
					.create().show();
				}
			}
		});

		addsignature_imageview_color_linearlayout = findViewById(R.id.addsignature_imageview_color_linearlayout);
		signature_horizontal_relativelayout=findViewById(R.id.signature_horizontal_relativelayout);
		// The color bar starts hidden and the list shown, which matches the initial false of
		// is_viewgone.
		addsignature_imageview_color_linearlayout.setVisibility(View.GONE);
		signature_horizontal_relativelayout.setVisibility(View.VISIBLE);
		addsignature_imageview_color1 = findViewById(R.id.addsignature_imageview_color1);
		addsignature_imageview_color2 = findViewById(R.id.addsignature_imageview_color2);
		addsignature_imageview_color3 = findViewById(R.id.addsignature_imageview_color3);
		addsignature_imageview_color4 = findViewById(R.id.addsignature_imageview_color4);
		addsignature_imageview_color5 = findViewById(R.id.addsignature_imageview_color5);
		addsignature_imageview_color6 = findViewById(R.id.addsignature_imageview_color6);
		addsignature_imageview_color7 = findViewById(R.id.addsignature_imageview_color7);
		addsignature_imageview_color1.setOnClickListener(mActivity);
		addsignature_imageview_color2.setOnClickListener(mActivity);
		addsignature_imageview_color3.setOnClickListener(mActivity);
		addsignature_imageview_color4.setOnClickListener(mActivity);
		addsignature_imageview_color5.setOnClickListener(mActivity);
		addsignature_imageview_color6.setOnClickListener(mActivity);
		addsignature_imageview_color7.setOnClickListener(mActivity);
		// Marks the first palette color as chosen, the default for every slot.
		setImageViewColor(defulatIndex_color1);
		
		signature_horizontal_listview=findViewById(R.id.signature_horizontal_listview);
		signature_horizontal_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Tapping a placed signature removes it from its slot. Tapping an unplaced one puts it
			// in a free slot, up to three. The slot depends on how many are in use and which views
			// are visible. With none it is slot 1. With one it is the slot after the occupied one,
			// wrapping 3 to 1. With two it is the single free one. Example: with slots 1 and 3 in
			// use, the third two-slot branch matches and the signature goes to slot 2.
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				int selected=0;
				for (int i = 0; i < signaturePng_list.size(); i++) {
					if (signaturePng_list.get(i).isCheck()){
						selected++;
					}
				}
				if (signaturePng_list.get(position).isCheck()){
					signaturePng_list.get(position).setCheck(false);
					int signature_position=signaturePng_list.get(position).getSignature_position();
					// The slot is freed, so the close control of its next signature finds that one.
					signaturePng_list.get(position).setSignature_position(0);
					// Freeing a slot hides its view and resets its color index to 1, so the next
					// signature placed there starts with the first palette color.
					if (signature_position==1){
						defulatIndex_color1=1;
						singletouchView1.setVisibility(View.GONE);
						singletouchView1.invalidate();
					}else if (signature_position==2){
						defulatIndex_color2=1;
						singletouchView2.setVisibility(View.GONE);
						singletouchView2.invalidate();
					}else if (signature_position==3){
						defulatIndex_color3=1;
						singletouchView3.setVisibility(View.GONE);
						singletouchView3.invalidate();
					}
					if (signatureImageAdapter != null) {
						signatureImageAdapter.notifyDataSetChanged();
					}
				}else{
					// Three placements is the limit. A fourth tap only shows a toast.
					if (selected>=3){
						Toast.makeText(mActivity, mActivity.getResources().getString(R.string.cantaddmoresignature), Toast.LENGTH_SHORT).show();
					}else{
						File file_stickers = new File(signaturePng_list.get(position).getImagePath());
						if (selected==0){
							// Every placement branch runs the same steps. It marks the entry and
							// its slot, loads the file, and tints it with that slot's color. It
							// centers it at the default anchor, makes it editable, and attaches
							// the plain same-size bitmap. Then it marks the slot's color in the
							// palette and slides the color bar up if it is down. When the file is
							// gone, nothing changes.
							if (file_stickers.exists()){
								singletouchView1.setVisibility(View.VISIBLE);
								signaturePng_list.get(position).setCheck(true);
								signaturePng_list.get(position).setSignature_position(1);
								Bitmap bitmap_sign = BitmapTools.getSDCardImg(file_stickers.getPath());
								bitmap_width = bitmap_sign.getWidth();
								singletouchView1.setCenterPoint(getPointF(bitmap_sign.getWidth()));
								singletouchView1.setImageBitamp(tintBitmap(bitmap_sign,defulatIndex_color1), mHandler,mapp.isPad());
								singletouchView1.setEditable(true);
								singletouchView1.setImageBitamp_fugai(drawCanvas(bitmap_sign), mapp.isPad());
								singletouchView1.invalidate();

								setImageViewColor(defulatIndex_color1);
								if (!is_viewgone) {
									createTranslateAnimation_top();
									signature_horizontal_relativelayout.setVisibility(View.GONE);
									addsignature_imageview_color_linearlayout.setVisibility(View.VISIBLE);
								}
							}
						}else if (selected==1){
							if (singletouchView1.getVisibility()==View.VISIBLE){
								if (file_stickers.exists()){
									singletouchView2.setVisibility(View.VISIBLE);
									signaturePng_list.get(position).setCheck(true);
									signaturePng_list.get(position).setSignature_position(2);
									Bitmap bitmap_sign = BitmapTools.getSDCardImg(file_stickers.getPath());
									bitmap_width = bitmap_sign.getWidth();
									singletouchView2.setCenterPoint(getPointF(bitmap_sign.getWidth()));
									singletouchView2.setImageBitamp(tintBitmap(bitmap_sign,defulatIndex_color2), mHandler,mapp.isPad());
									singletouchView2.setEditable(true);
									singletouchView2.setImageBitamp_fugai(drawCanvas(bitmap_sign), mapp.isPad());
									singletouchView2.invalidate();
									Log.i("TAG", "===========22");
									setImageViewColor(defulatIndex_color2);
									if (!is_viewgone) {
										createTranslateAnimation_top();
										signature_horizontal_relativelayout.setVisibility(View.GONE);
										addsignature_imageview_color_linearlayout.setVisibility(View.VISIBLE);
									}
								}
							}else if (singletouchView2.getVisibility()==View.VISIBLE){
								if (file_stickers.exists()){
									singletouchView3.setVisibility(View.VISIBLE);
									signaturePng_list.get(position).setCheck(true);
									signaturePng_list.get(position).setSignature_position(3);
									Bitmap bitmap_sign = BitmapTools.getSDCardImg(file_stickers.getPath());
									bitmap_width = bitmap_sign.getWidth();
									singletouchView3.setCenterPoint(getPointF(bitmap_sign.getWidth()));
									singletouchView3.setImageBitamp(tintBitmap(bitmap_sign,defulatIndex_color3), mHandler,mapp.isPad());
									singletouchView3.setEditable(true);
									singletouchView3.setImageBitamp_fugai(drawCanvas(bitmap_sign), mapp.isPad());
									singletouchView3.invalidate();
									setImageViewColor(defulatIndex_color3);
									if (!is_viewgone) {
										createTranslateAnimation_top();
										signature_horizontal_relativelayout.setVisibility(View.GONE);
										addsignature_imageview_color_linearlayout.setVisibility(View.VISIBLE);
									}
								}
							}else if (singletouchView3.getVisibility()==View.VISIBLE){
								if (file_stickers.exists()){
									singletouchView1.setVisibility(View.VISIBLE);
									signaturePng_list.get(position).setSignature_position(1);
									signaturePng_list.get(position).setCheck(true);
									Bitmap bitmap_sign = BitmapTools.getSDCardImg(file_stickers.getPath());
									bitmap_width = bitmap_sign.getWidth();
									singletouchView1.setCenterPoint(getPointF(bitmap_sign.getWidth()));
									singletouchView1.setImageBitamp(tintBitmap(bitmap_sign,defulatIndex_color1), mHandler,mapp.isPad());
									singletouchView1.setEditable(true);
									singletouchView1.setImageBitamp_fugai(drawCanvas(bitmap_sign), mapp.isPad());
									singletouchView1.invalidate();
									setImageViewColor(defulatIndex_color1);
									if (!is_viewgone) {
										createTranslateAnimation_top();
										signature_horizontal_relativelayout.setVisibility(View.GONE);
										addsignature_imageview_color_linearlayout.setVisibility(View.VISIBLE);
									}
								}
							}
						}else if (selected==2){
							if (singletouchView1.getVisibility()==View.VISIBLE&&singletouchView2.getVisibility()==View.VISIBLE){
								if (file_stickers.exists()){
									singletouchView3.setVisibility(View.VISIBLE);
									signaturePng_list.get(position).setCheck(true);
									signaturePng_list.get(position).setSignature_position(3);
									Bitmap bitmap_sign = BitmapTools.getSDCardImg(file_stickers.getPath());
									bitmap_width = bitmap_sign.getWidth();
									singletouchView3.setCenterPoint(getPointF(bitmap_sign.getWidth()));
									singletouchView3.setImageBitamp(tintBitmap(bitmap_sign,defulatIndex_color3), mHandler,mapp.isPad());
									singletouchView3.setEditable(true);
									singletouchView3.setImageBitamp_fugai(drawCanvas(bitmap_sign), mapp.isPad());
									singletouchView3.invalidate();
									setImageViewColor(defulatIndex_color3);
									if (!is_viewgone) {
										createTranslateAnimation_top();
										signature_horizontal_relativelayout.setVisibility(View.GONE);
										addsignature_imageview_color_linearlayout.setVisibility(View.VISIBLE);
									}
								}
							}else if (singletouchView2.getVisibility()==View.VISIBLE&&singletouchView3.getVisibility()==View.VISIBLE){
								if (file_stickers.exists()){
									singletouchView1.setVisibility(View.VISIBLE);
									signaturePng_list.get(position).setCheck(true);
									signaturePng_list.get(position).setSignature_position(1);
									Bitmap bitmap_sign = BitmapTools.getSDCardImg(file_stickers.getPath());
									bitmap_width = bitmap_sign.getWidth();
									singletouchView1.setCenterPoint(getPointF(bitmap_sign.getWidth()));
									singletouchView1.setImageBitamp(tintBitmap(bitmap_sign,defulatIndex_color1), mHandler,mapp.isPad());
									singletouchView1.setEditable(true);
									singletouchView1.setImageBitamp_fugai(drawCanvas(bitmap_sign), mapp.isPad());
									singletouchView1.invalidate();
									setImageViewColor(defulatIndex_color1);
									if (!is_viewgone) {
										createTranslateAnimation_top();
										signature_horizontal_relativelayout.setVisibility(View.GONE);
										addsignature_imageview_color_linearlayout.setVisibility(View.VISIBLE);
									}
								}
							}else if (singletouchView3.getVisibility()==View.VISIBLE&&singletouchView1.getVisibility()==View.VISIBLE){
								if (file_stickers.exists()){
									singletouchView2.setVisibility(View.VISIBLE);
									signaturePng_list.get(position).setCheck(true);
									signaturePng_list.get(position).setSignature_position(2);
									Bitmap bitmap_sign = BitmapTools.getSDCardImg(file_stickers.getPath());
									bitmap_width = bitmap_sign.getWidth();
									singletouchView2.setCenterPoint(getPointF(bitmap_sign.getWidth()));
									singletouchView2.setImageBitamp(tintBitmap(bitmap_sign,defulatIndex_color2), mHandler,mapp.isPad());
									singletouchView2.setImageBitamp_fugai(drawCanvas(bitmap_sign), mapp.isPad());
									singletouchView2.setEditable(true);
									singletouchView2.invalidate();
									
									setImageViewColor(defulatIndex_color2);
									if (!is_viewgone) {
										createTranslateAnimation_top();
										signature_horizontal_relativelayout.setVisibility(View.GONE);
										addsignature_imageview_color_linearlayout.setVisibility(View.VISIBLE);
									}
								}
							}
						}
					}
					// Refreshes the strip after a placement attempt so the highlights follow the
					// flags.
					if (signatureImageAdapter != null) {
						signatureImageAdapter.notifyDataSetChanged();
					}
				}
			}
		});
		
		signature_horizontal_listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			// A long press opens a one-item menu that leads to the delete confirmation. Returning
			// true marks the press as handled, so it is not also treated as a tap.
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				new AlertDialog.Builder(mActivity)
				.setItems(
						new String[] { mActivity.getResources().getString(R.string.delete) },
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								deleteSignature_tips(position);
							}
						}).create().show();
				return true;
			}
		});
		
		// The slots start hidden, and the placement code reads a hidden slot as free.
		singletouchView1=(SingleTouchView1) findViewById(R.id.singletouchView1); 
		singletouchView2=(SingleTouchView2) findViewById(R.id.singletouchView2); 
		singletouchView3=(SingleTouchView3) findViewById(R.id.singletouchView3); 
		singletouchView1.setVisibility(View.GONE);
		singletouchView2.setVisibility(View.GONE);
		singletouchView3.setVisibility(View.GONE);
		
		// Records the photo view's laid-out size on the first pre-draw pass, then removes itself
		// so it runs once. Later size changes are not picked up by this listener.
		ViewTreeObserver vto2 = imagesign_imageview.getViewTreeObserver();
		vto2.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				imagesign_imageview.getViewTreeObserver().removeOnPreDrawListener(this);
				view_width = imagesign_imageview.getWidth();
				view_height = imagesign_imageview.getHeight();
				return true;
			}
		});
		// The photo is decoded once for display. A null path or a failed decode shows a toast and
		// closes the activity.
		if (imagepath != null) {
			shouImageBitmap = BitmapTools.getSDCardImg(imagepath);
			if (shouImageBitmap != null) {
				imagesign_imageview.setImageBitmap(shouImageBitmap);
			} else {
				Toast.makeText(context, "loading image error!", Toast.LENGTH_SHORT).show();
				finish();
			}
		}else {
			Toast.makeText(context, "loading image error!", Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	
	/**
	 * Builds a bitmap the size of the signature, filled entirely with the signature_backgroud
	 * color. Each slot view receives it as its second image alongside the tinted signature.
	 */
	public Bitmap drawCanvas(Bitmap bitmap_sign){
		Bitmap bitmap=Bitmap.createBitmap(bitmap_sign.getWidth(), bitmap_sign.getHeight(), Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(ContextCompat.getColor(mActivity, R.color.signature_backgroud));
		return bitmap;
	}

	/**
	 * Runs on the main thread and receives the save thread's result as well as messages tied to
	 * slots. It is passed to every slot view through setImageBitamp. Codes: 0 means save done, 1
	 * means save failed, 1001 to 1003 close slot 1 to 3, and 1004 selects the slot given in
	 * msg.obj.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				hideProgressDialog();
				finish();
				break;
			case 1:
				hideProgressDialog();
				Toast.makeText(context, getResources().getString(R.string.savefail), Toast.LENGTH_SHORT).show();
				break;
			case 1001:
				//close
				int close=-1;
				// Finds the entry that holds slot 1 by its slot number; if several matched, the
				// last one wins. That entry is unchecked and its slot cleared, so its highlight
				// goes away and the slot counts as free. With no match, only the view is hidden.
				for (int i = 0; i < signaturePng_list.size(); i++) {
					if (signaturePng_list.get(i).getSignature_position()==1){
						close=i;
					}
				}
				if (close!=-1){
					signaturePng_list.get(close).setCheck(false);
					signaturePng_list.get(close).setSignature_position(0);
				}
				if (signatureImageAdapter!=null){
					signatureImageAdapter.notifyDataSetChanged();
				}
				// Hiding the view frees slot 1 for the placement code, and its color index goes
				// back to 1.
				singletouchView1.setVisibility(View.GONE);
				singletouchView1.invalidate();
				defulatIndex_color1=1;
				// Closing a slot also brings the list back in place of the color bar.
				if (is_viewgone) {
					createTranslateAnimation_xia();
					addsignature_imageview_color_linearlayout.setVisibility(View.GONE);
					signature_horizontal_relativelayout.setVisibility(View.VISIBLE);
				}
				break;
			case 1002:
				//close2
				int close2=-1;
				// Same steps as for slot 1, applied to slot 2 and its color index.
				for (int i = 0; i < signaturePng_list.size(); i++) {
					if (signaturePng_list.get(i).getSignature_position()==2){
						close2=i;
					}
				}
				if (close2!=-1){
					signaturePng_list.get(close2).setCheck(false);
					signaturePng_list.get(close2).setSignature_position(0);
				}
				if (signatureImageAdapter!=null){
					signatureImageAdapter.notifyDataSetChanged();
				}
				singletouchView2.setVisibility(View.GONE);
				singletouchView2.invalidate();
				defulatIndex_color2=1;
				if (is_viewgone) {
					createTranslateAnimation_xia();
					addsignature_imageview_color_linearlayout.setVisibility(View.GONE);
					signature_horizontal_relativelayout.setVisibility(View.VISIBLE);
				}
				break;
			case 1003:
				//close3
				int close3=-1;
				// Same steps as for slot 1, applied to slot 3 and its color index.
				for (int i = 0; i < signaturePng_list.size(); i++) {
					if (signaturePng_list.get(i).getSignature_position()==3){
						close3=i;
					}
				}
				if (close3!=-1){
					signaturePng_list.get(close3).setCheck(false);
					signaturePng_list.get(close3).setSignature_position(0);
				}
				if (signatureImageAdapter!=null){
					signatureImageAdapter.notifyDataSetChanged();
				}
				singletouchView3.setVisibility(View.GONE);
				singletouchView3.invalidate();
				defulatIndex_color3=1;
				if (is_viewgone) {
					createTranslateAnimation_xia();
					addsignature_imageview_color_linearlayout.setVisibility(View.GONE);
					signature_horizontal_relativelayout.setVisibility(View.VISIBLE);
				}
				break;

			case 1004:
				// msg.obj holds the slot number as an Integer. That slot's color is shown in the
				// palette and the other two stop being editable, so palette taps in onClick then
				// recolor only the chosen slot.
				if ((int) msg.obj==1){
					setImageViewColor(defulatIndex_color1);
					if (singletouchView2.isEditable()){
						singletouchView2.setEditable(false);
						singletouchView2.invalidate();
					}
					if (singletouchView3.isEditable()){
						singletouchView3.setEditable(false);
						singletouchView3.invalidate();
					}
				}else if ((int) msg.obj==2){
					setImageViewColor(defulatIndex_color2);
					if (singletouchView1.isEditable()){
						singletouchView1.setEditable(false);
						singletouchView1.invalidate();
					}
					if (singletouchView3.isEditable()){
						singletouchView3.setEditable(false);
						singletouchView3.invalidate();
					}
				}else if ((int) msg.obj==3){
					setImageViewColor(defulatIndex_color3);
					if (singletouchView2.isEditable()){
						singletouchView2.setEditable(false);
						singletouchView2.invalidate();
					}
					if (singletouchView1.isEditable()){
						singletouchView1.setEditable(false);
						singletouchView1.invalidate();
					}
				}
				
				// Selecting a slot always brings up the color bar if it is down.
				if (!is_viewgone) {
					createTranslateAnimation_top();
					signature_horizontal_relativelayout.setVisibility(View.GONE);
					addsignature_imageview_color_linearlayout.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Slides the color bar down by 64 dp as it is hidden. The finished animation is not kept, so
	 * the hidden bar takes no touches. is_viewgone becomes false so the next selection can slide
	 * it back in.
	 */
	private void createTranslateAnimation_xia() {
		TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE,
				0.0F, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, dip2px(64));
		translateAnimation.setDuration(500);
		translateAnimation.setFillAfter(false);
		addsignature_imageview_color_linearlayout.startAnimation(translateAnimation);
		is_viewgone = false;
	}

	/**
	 * Slides the color bar up from 64 dp below into place over 500 ms and keeps the end position.
	 * It then sets is_viewgone so later calls skip the slide while the bar is up.
	 */
	private void createTranslateAnimation_top() {
		TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE,
				0.0F, Animation.ABSOLUTE, dip2px(64), Animation.ABSOLUTE, 0);
		translateAnimation.setDuration(500);
		translateAnimation.setFillAfter(true);
		addsignature_imageview_color_linearlayout.startAnimation(translateAnimation);
		is_viewgone = true;
	}

	/**
	 * Shows the given palette index (1 to 7) as selected by giving that icon its _sel image and
	 * every other icon its plain one. Any other index leaves the icons as they were.
	 */
	private void setImageViewColor(int defulatIndex) {
		switch (defulatIndex) {
        	case 1:
        		addsignature_imageview_color1.setImageResource(R.drawable.sign_color1_sel);
        		addsignature_imageview_color2.setImageResource(R.drawable.sign_color2);
        		addsignature_imageview_color3.setImageResource(R.drawable.sign_color3);
        		addsignature_imageview_color4.setImageResource(R.drawable.sign_color4);
        		addsignature_imageview_color5.setImageResource(R.drawable.sign_color5);
        		addsignature_imageview_color6.setImageResource(R.drawable.sign_color6);
        		addsignature_imageview_color7.setImageResource(R.drawable.sign_color7);
        		break;
        	case 2:
        		addsignature_imageview_color1.setImageResource(R.drawable.sign_color1);
        		addsignature_imageview_color2.setImageResource(R.drawable.sign_color2_sel);
        		addsignature_imageview_color3.setImageResource(R.drawable.sign_color3);
        		addsignature_imageview_color4.setImageResource(R.drawable.sign_color4);
        		addsignature_imageview_color5.setImageResource(R.drawable.sign_color5);
        		addsignature_imageview_color6.setImageResource(R.drawable.sign_color6);
        		addsignature_imageview_color7.setImageResource(R.drawable.sign_color7);
        		break;
        	case 3:
        		addsignature_imageview_color1.setImageResource(R.drawable.sign_color1);
        		addsignature_imageview_color2.setImageResource(R.drawable.sign_color2);
        		addsignature_imageview_color3.setImageResource(R.drawable.sign_color3_sel);
        		addsignature_imageview_color4.setImageResource(R.drawable.sign_color4);
        		addsignature_imageview_color5.setImageResource(R.drawable.sign_color5);
        		addsignature_imageview_color6.setImageResource(R.drawable.sign_color6);
        		addsignature_imageview_color7.setImageResource(R.drawable.sign_color7);
        		break;
        	case 4:
        		addsignature_imageview_color1.setImageResource(R.drawable.sign_color1);
        		addsignature_imageview_color2.setImageResource(R.drawable.sign_color2);
        		addsignature_imageview_color3.setImageResource(R.drawable.sign_color3);
        		addsignature_imageview_color4.setImageResource(R.drawable.sign_color4_sel);
        		addsignature_imageview_color5.setImageResource(R.drawable.sign_color5);
        		addsignature_imageview_color6.setImageResource(R.drawable.sign_color6);
        		addsignature_imageview_color7.setImageResource(R.drawable.sign_color7);
        		break;
        	case 5:
        		addsignature_imageview_color1.setImageResource(R.drawable.sign_color1);
        		addsignature_imageview_color2.setImageResource(R.drawable.sign_color2);
        		addsignature_imageview_color3.setImageResource(R.drawable.sign_color3);
        		addsignature_imageview_color4.setImageResource(R.drawable.sign_color4);
        		addsignature_imageview_color5.setImageResource(R.drawable.sign_color5_sel);
        		addsignature_imageview_color6.setImageResource(R.drawable.sign_color6);
        		addsignature_imageview_color7.setImageResource(R.drawable.sign_color7);
        		
        		break;
        	case 6:
        		addsignature_imageview_color1.setImageResource(R.drawable.sign_color1);
        		addsignature_imageview_color2.setImageResource(R.drawable.sign_color2);
        		addsignature_imageview_color3.setImageResource(R.drawable.sign_color3);
        		addsignature_imageview_color4.setImageResource(R.drawable.sign_color4);
        		addsignature_imageview_color5.setImageResource(R.drawable.sign_color5);
        		addsignature_imageview_color6.setImageResource(R.drawable.sign_color6_sel);
        		addsignature_imageview_color7.setImageResource(R.drawable.sign_color7);
        		break;
        	case 7:
        		addsignature_imageview_color1.setImageResource(R.drawable.sign_color1);
        		addsignature_imageview_color2.setImageResource(R.drawable.sign_color2);
        		addsignature_imageview_color3.setImageResource(R.drawable.sign_color3);
        		addsignature_imageview_color4.setImageResource(R.drawable.sign_color4);
        		addsignature_imageview_color5.setImageResource(R.drawable.sign_color5);
        		addsignature_imageview_color6.setImageResource(R.drawable.sign_color6);
        		addsignature_imageview_color7.setImageResource(R.drawable.sign_color7_sel);
        		break;
		} 
	}
	
	/**
	 * Asks for confirmation first; Cancel only closes the dialog. On Delete it hides the slot
	 * holding the entry if the entry is placed, deletes the PNG, and removes the entry at the
	 * long-pressed index.
	 */
	private void deleteSignature_tips(final int position) {
		String sign_delete_tips;
		sign_delete_tips = getResources().getString(
                R.string.areyousurewanttodeletethissignaturetemplate);

		new AlertDialog.Builder(mActivity).setMessage(sign_delete_tips)
				.setPositiveButton(getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						// Only the view is hidden here, because the entry itself is removed just
						// below, so no slot number is left pointing at it.
						if (signaturePng_list.get(position).isCheck()){
							if (signaturePng_list.get(position).getSignature_position()==1){
								singletouchView1.setVisibility(View.GONE);
							}else if (signaturePng_list.get(position).getSignature_position()==2){
								singletouchView2.setVisibility(View.GONE);
							}else if (signaturePng_list.get(position).getSignature_position()==3){
								singletouchView3.setVisibility(View.GONE);
							}
						}
						
						File file_stickers = new File(signaturePng_list.get(position).getImagePath());
						if (file_stickers.exists()) {
							file_stickers.delete();
						}
						signaturePng_list.remove(position);
						if (signatureImageAdapter != null) {
							signatureImageAdapter.notifyDataSetChanged();
						}
					}
				}).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).create().show();
	}

	/**
	 * Creates the dialog on first use as indeterminate and not cancelable, so the user cannot back
	 * out of a running save. If one is already showing, only its title and message are replaced.
	 */
	public void showProgressDialog(String title, String message) {
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(context, title, message, true, false);
		} else if (progressDialog.isShowing()) {
			progressDialog.setTitle(title);
			progressDialog.setMessage(message);
		}
		progressDialog.show();
	}

	/**
	 * Dismisses the dialog only if it exists and is showing; otherwise it does nothing.
	 */
	public void hideProgressDialog() {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}

	//通过颜色过滤器改变图片的颜色
	public Bitmap tintBitmap(Bitmap inBitmap, int defulatIndex) {  
		// Returns a new bitmap of the same size and config in which every pixel takes the palette
		// color but keeps its own alpha, because SRC_IN takes color from the filter and coverage
		// from the source. Example: a stroke pixel at alpha 128 becomes the chosen color at alpha
		// 128, and the transparent background stays transparent. An index outside 1 to 7 leaves
		// the paint unfiltered, so the copy keeps the input colors. Null input returns null.
		if(inBitmap==null){
			return null;
		}
		
        int outWidth = inBitmap.getWidth();  
        int outHeight = inBitmap.getHeight();  
        Bitmap outBitmap = Bitmap.createBitmap(outWidth, outHeight, inBitmap.getConfig());  
        Canvas canvas = new Canvas(outBitmap);  
        Paint paint = new Paint();  
        switch (defulatIndex) {
			case 1:
				paint.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(mActivity,R.color.sign_color1),  
			            PorterDuff.Mode.SRC_IN));
				break;
			case 2:
				paint.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(mActivity,R.color.sign_color2),  
			            PorterDuff.Mode.SRC_IN));
				break;
			case 3:
				paint.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(mActivity,R.color.sign_color3),  
			            PorterDuff.Mode.SRC_IN));
				break;
			case 4:
				paint.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(mActivity,R.color.sign_color4),  
			            PorterDuff.Mode.SRC_IN));
				break;
			case 5:
				paint.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(mActivity,R.color.sign_color5),  
			            PorterDuff.Mode.SRC_IN));
				break;
			case 6:
				paint.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(mActivity,R.color.sign_color6),  
			            PorterDuff.Mode.SRC_IN));
				break;
			case 7:
				paint.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(mActivity,R.color.sign_color7),  
			            PorterDuff.Mode.SRC_IN));
				break;
		}
        canvas.drawBitmap(inBitmap, 0, 0, paint);  
        return outBitmap;  
    }  

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.addsignature_imageview_color1:
			setImageViewColor(1);
			if (singletouchView1!=null&&singletouchView1.isEditable()&&singletouchView1.getVisibility()==View.VISIBLE){
				defulatIndex_color1=1;
				singletouchView1.setImageBitamp(tintBitmap(singletouchView1.getImageBitmap(),1), mHandler,mapp.isPad());
				singletouchView1.invalidate();
			}
			if (singletouchView2!=null&&singletouchView2.isEditable()&&singletouchView2.getVisibility()==View.VISIBLE){
				defulatIndex_color2=1;
				singletouchView2.setImageBitamp(tintBitmap(singletouchView2.getImageBitmap(),1), mHandler,mapp.isPad());
				singletouchView2.invalidate();
			}
			if (singletouchView3!=null&&singletouchView3.isEditable()&&singletouchView3.getVisibility()==View.VISIBLE){
				defulatIndex_color3=1;
				singletouchView3.setImageBitamp(tintBitmap(singletouchView3.getImageBitmap(),1), mHandler,mapp.isPad());
				singletouchView3.invalidate();
			}
			break;
		case R.id.addsignature_imageview_color2:
			setImageViewColor(2);
			if (singletouchView1!=null&&singletouchView1.isEditable()&&singletouchView1.getVisibility()==View.VISIBLE){
				defulatIndex_color1=2;
				singletouchView1.setImageBitamp(tintBitmap(singletouchView1.getImageBitmap(),2), mHandler,mapp.isPad());
				singletouchView1.invalidate();
			}
			if (singletouchView2!=null&&singletouchView2.isEditable()&&singletouchView2.getVisibility()==View.VISIBLE){
				defulatIndex_color2=2;
				singletouchView2.setImageBitamp(tintBitmap(singletouchView2.getImageBitmap(),2), mHandler,mapp.isPad());
				singletouchView2.invalidate();
			}
			if (singletouchView3!=null&&singletouchView3.isEditable()&&singletouchView3.getVisibility()==View.VISIBLE){
				defulatIndex_color3=2;
				singletouchView3.setImageBitamp(tintBitmap(singletouchView3.getImageBitmap(),2), mHandler,mapp.isPad());
				singletouchView3.invalidate();
			}
			break;
		case R.id.addsignature_imageview_color3:
			setImageViewColor(3);
			if (singletouchView1!=null&&singletouchView1.isEditable()&&singletouchView1.getVisibility()==View.VISIBLE){
				defulatIndex_color1=3;
				singletouchView1.setImageBitamp(tintBitmap(singletouchView1.getImageBitmap(),3), mHandler,mapp.isPad());
				singletouchView1.invalidate();
			}
			if (singletouchView2!=null&&singletouchView2.isEditable()&&singletouchView2.getVisibility()==View.VISIBLE){
				defulatIndex_color2=3;
				singletouchView2.setImageBitamp(tintBitmap(singletouchView2.getImageBitmap(),3), mHandler,mapp.isPad());
				singletouchView2.invalidate();
			}
			if (singletouchView3!=null&&singletouchView3.isEditable()&&singletouchView3.getVisibility()==View.VISIBLE){
				defulatIndex_color3=3;
				singletouchView3.setImageBitamp(tintBitmap(singletouchView3.getImageBitmap(),3), mHandler,mapp.isPad());
				singletouchView3.invalidate();
			}
			
			break;
		case R.id.addsignature_imageview_color4:
			setImageViewColor(4);
			if (singletouchView1!=null&&singletouchView1.isEditable()&&singletouchView1.getVisibility()==View.VISIBLE){
				defulatIndex_color1=4;
				singletouchView1.setImageBitamp(tintBitmap(singletouchView1.getImageBitmap(),4), mHandler,mapp.isPad());
				singletouchView1.invalidate();
			}
			if (singletouchView2!=null&&singletouchView2.isEditable()&&singletouchView2.getVisibility()==View.VISIBLE){
				defulatIndex_color2=4;
				singletouchView2.setImageBitamp(tintBitmap(singletouchView2.getImageBitmap(),4), mHandler,mapp.isPad());
				singletouchView2.invalidate();
			}
			if (singletouchView3!=null&&singletouchView3.isEditable()&&singletouchView3.getVisibility()==View.VISIBLE){
				defulatIndex_color3=4;
				singletouchView3.setImageBitamp(tintBitmap(singletouchView3.getImageBitmap(),4), mHandler,mapp.isPad());
				singletouchView3.invalidate();
			}
			break;
		case R.id.addsignature_imageview_color5:
			setImageViewColor(5);
			if (singletouchView1!=null&&singletouchView1.isEditable()&&singletouchView1.getVisibility()==View.VISIBLE){
				defulatIndex_color1=5;
				singletouchView1.setImageBitamp(tintBitmap(singletouchView1.getImageBitmap(),5), mHandler,mapp.isPad());
				singletouchView1.invalidate();
			}
			if (singletouchView2!=null&&singletouchView2.isEditable()&&singletouchView2.getVisibility()==View.VISIBLE){
				defulatIndex_color2=5;
				singletouchView2.setImageBitamp(tintBitmap(singletouchView2.getImageBitmap(),5), mHandler,mapp.isPad());
				singletouchView2.invalidate();
			}
			if (singletouchView3!=null&&singletouchView3.isEditable()&&singletouchView3.getVisibility()==View.VISIBLE){
				defulatIndex_color3=5;
				singletouchView3.setImageBitamp(tintBitmap(singletouchView3.getImageBitmap(),5), mHandler,mapp.isPad());
				singletouchView3.invalidate();
			}
			
			break;
		case R.id.addsignature_imageview_color6:
			setImageViewColor(6);
			if (singletouchView1!=null&&singletouchView1.isEditable()&&singletouchView1.getVisibility()==View.VISIBLE){
				defulatIndex_color1=6;
				singletouchView1.setImageBitamp(tintBitmap(singletouchView1.getImageBitmap(),6), mHandler,mapp.isPad());
				singletouchView1.invalidate();
			}
			if (singletouchView2!=null&&singletouchView2.isEditable()&&singletouchView2.getVisibility()==View.VISIBLE){
				defulatIndex_color2=6;
				singletouchView2.setImageBitamp(tintBitmap(singletouchView2.getImageBitmap(),6), mHandler,mapp.isPad());
				singletouchView2.invalidate();
			}
			if (singletouchView3!=null&&singletouchView3.isEditable()&&singletouchView3.getVisibility()==View.VISIBLE){
				defulatIndex_color3=6;
				singletouchView3.setImageBitamp(tintBitmap(singletouchView3.getImageBitmap(),6), mHandler,mapp.isPad());
				singletouchView3.invalidate();
			}
			break;
		case R.id.addsignature_imageview_color7:
			setImageViewColor(7);
			if (singletouchView1!=null&&singletouchView1.isEditable()&&singletouchView1.getVisibility()==View.VISIBLE){
				defulatIndex_color1=7;
				singletouchView1.setImageBitamp(tintBitmap(singletouchView1.getImageBitmap(),7), mHandler,mapp.isPad());
				singletouchView1.invalidate();
			}
			if (singletouchView2!=null&&singletouchView2.isEditable()&&singletouchView2.getVisibility()==View.VISIBLE){
				defulatIndex_color2=7;
				singletouchView2.setImageBitamp(tintBitmap(singletouchView2.getImageBitmap(),7), mHandler,mapp.isPad());
				singletouchView2.invalidate();
			}
			if (singletouchView3!=null&&singletouchView3.isEditable()&&singletouchView3.getVisibility()==View.VISIBLE){
				defulatIndex_color3=7;
				singletouchView3.setImageBitamp(tintBitmap(singletouchView3.getImageBitmap(),7), mHandler,mapp.isPad());
				singletouchView3.invalidate();
			}
			
			break;
		// Shows a blocking progress dialog and does the work on a new thread. The outcome is
		// posted to mHandler, which hides the dialog.
		case R.id.signature_jpg_save:
			showProgressDialog("", context.getResources().getString(R.string.processing));
			new Thread(new Runnable() {
				@Override
				public void run() {
					File file = new File(imagepath);
					try {
						Bitmap bitmap = null;
						// The photo is decoded again from the file, so the overlays are drawn at
						// the file's resolution and not onto the displayed copy. A missing or
						// unreadable file throws and lands in the catch, which reports a failed
						// save.
						FileInputStream in = new FileInputStream(file);
						bitmap = BitmapFactory.decodeStream(in);
						in.close();
						// bitmap_sign1 is the slot's tinted bitmap resized to the size its view
						// reports, that is, the overlay at the size it has on screen.
						if (singletouchView1.getVisibility()==View.VISIBLE){
							signbitemap1=singletouchView1.getImageBitmap();
							bitmap_sign1 = BitmapTools.resizeImage2(signbitemap1,singletouchView1.getViewWidth(),singletouchView1.getViewHeight());
						}
						if (singletouchView2.getVisibility()==View.VISIBLE){
							signbitemap2=singletouchView2.getImageBitmap();
							bitmap_sign2 = BitmapTools.resizeImage2(signbitemap2,singletouchView2.getViewWidth(),singletouchView2.getViewHeight());
						}
						if (singletouchView3.getVisibility()==View.VISIBLE){
							signbitemap3=singletouchView3.getImageBitmap();
							bitmap_sign3 = BitmapTools.resizeImage2(signbitemap3,singletouchView3.getViewWidth(),singletouchView3.getViewHeight());
						}
						Bitmap mergeBitmap = null;
						// The math treats the photo as fitted inside the view, so one axis fills
						// it and the other has equal margins. When the width ratio is larger, the
						// width fills: scale = image width / view width, and the vertical margin
						// is subtracted before scaling. Example: a 2000×1000 image in a 1000×1000
						// view has ratios 2 and 1. It shows 500 px tall with 250 px margins, so y
						// 400 maps to (400 − 250) × 2 = 300.
						if (((bitmap.getWidth() * 1.0f) / view_width) > ((bitmap.getHeight() * 1.0f) / view_height)) {
							// Overlay sizes scale by the same factor. In the example above, a
							// 300×100 overlay becomes 600×200.
							if (signbitemap1 != null)
								bitmap_sign11 = BitmapTools.resizeImage2(signbitemap1,(bitmap_sign1.getWidth()*bitmap.getWidth())/view_width,(bitmap_sign1.getHeight()*bitmap.getWidth())/view_width);
							
							if (signbitemap2 != null) 
								bitmap_sign22 = BitmapTools.resizeImage2(signbitemap2,(bitmap_sign2.getWidth()*bitmap.getWidth())/view_width,(bitmap_sign2.getHeight()*bitmap.getWidth())/view_width);
							
							if (signbitemap3 != null) 
								bitmap_sign33 = BitmapTools.resizeImage2(signbitemap3,(bitmap_sign3.getWidth()*bitmap.getWidth())/view_width,(bitmap_sign3.getHeight()*bitmap.getWidth())/view_width);
							
							// Left and top (for plain drawing) and the center (for matrix drawing)
							// go through the same conversion. x needs no margin because the width
							// fills the view. Every slot passes positions, but mergeBitmap skips
							// an overlay bitmap that is null or recycled.
							mergeBitmap = mergeBitmap(bitmap, bitmap_sign11, bitmap_sign22,bitmap_sign33,singletouchView1.getLeft_distance()*bitmap.getWidth()/view_width,
									(int) ((singletouchView1.gettop_distance() - ((view_height * 1.0f - (bitmap.getHeight() * 1.0f * view_width)/ bitmap.getWidth()) / 2))*1.0f*bitmap.getWidth()/view_width),
									(singletouchView1.getmCenterPoint().x)*bitmap.getWidth()*1.0f/view_width,
									(singletouchView1.getmCenterPoint().y - ((view_height * 1.0f - (bitmap.getHeight() * 1.0f * view_width)/ bitmap.getWidth()) / 2))*1.0f*bitmap.getWidth()/view_width,
									singletouchView2.getLeft_distance()*bitmap.getWidth()/view_width,
									(int) ((singletouchView2.gettop_distance() - ((view_height * 1.0f - (bitmap.getHeight() * 1.0f * view_width)/ bitmap.getWidth()) / 2))*1.0f*bitmap.getWidth()/view_width),
									(singletouchView2.getmCenterPoint().x)*bitmap.getWidth()*1.0f/view_width,
									(singletouchView2.getmCenterPoint().y - ((view_height * 1.0f - (bitmap.getHeight() * 1.0f * view_width)/ bitmap.getWidth()) / 2))*1.0f*bitmap.getWidth()/view_width,
									
									singletouchView3.getLeft_distance()*bitmap.getWidth()/view_width,
									(int) ((singletouchView3.gettop_distance() - ((view_height * 1.0f - (bitmap.getHeight() * 1.0f * view_width)/ bitmap.getWidth()) / 2))*1.0f*bitmap.getWidth()/view_width),
									(singletouchView3.getmCenterPoint().x)*bitmap.getWidth()*1.0f/view_width,
									(singletouchView3.getmCenterPoint().y - ((view_height * 1.0f - (bitmap.getHeight() * 1.0f * view_width)/ bitmap.getWidth()) / 2))*1.0f*bitmap.getWidth()/view_width
									);
							
						} else if (((bitmap.getWidth() * 1.0f) / view_width) == ((bitmap.getHeight() * 1.0f) / view_height)) {
							// Equal aspect ratios leave no margins, so every value is just
							// multiplied by image width / view width. Example: a 2000×2000 image
							// in a 1000×1000 view doubles everything, so a center at (300, 400)
							// becomes (600, 800).
							if (signbitemap1 != null)
								bitmap_sign11 = BitmapTools.resizeImage2(signbitemap1,(bitmap_sign1.getWidth()*bitmap.getWidth())/view_width,(bitmap_sign1.getHeight()*bitmap.getWidth())/view_width);
							
							if (signbitemap2 != null) 
								bitmap_sign22 = BitmapTools.resizeImage2(signbitemap2,(bitmap_sign2.getWidth()*bitmap.getWidth())/view_width,(bitmap_sign2.getHeight()*bitmap.getWidth())/view_width);
							
							if (signbitemap3 != null) 
								bitmap_sign33 = BitmapTools.resizeImage2(signbitemap3,(bitmap_sign3.getWidth()*bitmap.getWidth())/view_width,(bitmap_sign3.getHeight()*bitmap.getWidth())/view_width);
							
							mergeBitmap = mergeBitmap(bitmap, bitmap_sign11,bitmap_sign22,bitmap_sign33,singletouchView1.getLeft_distance()*bitmap.getWidth()/view_width,
									singletouchView1.gettop_distance()*bitmap.getWidth()/view_width,
									singletouchView1.getmCenterPoint().x*bitmap.getWidth()/view_width,
									singletouchView1.getmCenterPoint().y*bitmap.getWidth()/view_width,
									singletouchView2.getLeft_distance()*bitmap.getWidth()/view_width,
									singletouchView2.gettop_distance()*bitmap.getWidth()/view_width,
									singletouchView2.getmCenterPoint().x*bitmap.getWidth()/view_width,
									singletouchView2.getmCenterPoint().y*bitmap.getWidth()/view_width,
									singletouchView3.getLeft_distance()*bitmap.getWidth()/view_width,
									singletouchView3.gettop_distance()*bitmap.getWidth()/view_width,
									singletouchView3.getmCenterPoint().x*bitmap.getWidth()/view_width,
									singletouchView3.getmCenterPoint().y*bitmap.getWidth()/view_width
									);
						} else if(((bitmap.getWidth() * 1.0f) / view_width) < ((bitmap.getHeight() * 1.0f) / view_height)){
							// Here the height fills the view: scale = image height / view height,
							// and the horizontal margin is taken off x before scaling. Example: a
							// 1000×2000 image in a 1000×1000 view shows 500 px wide with 250 px
							// side margins, so x 400 maps to (400 − 250) × 2 = 300, while y is
							// only doubled.
							if (signbitemap1 != null) {
								bitmap_sign11 = BitmapTools.resizeImage2(signbitemap1,(bitmap_sign1.getWidth()*bitmap.getHeight())/view_height,(bitmap_sign1.getHeight()*bitmap.getHeight())/view_height);
								Log.i("TAG", "=============22==="+ bitmap_sign1.getWidth() + " " + bitmap_sign1.getHeight());
							}
							if (signbitemap2 != null) 
								bitmap_sign22 = BitmapTools.resizeImage2(signbitemap2,(bitmap_sign2.getWidth()*bitmap.getHeight())/view_height,(bitmap_sign2.getHeight()*bitmap.getHeight())/view_height);
							
							if (signbitemap3 != null) 
								bitmap_sign33 = BitmapTools.resizeImage2(signbitemap3,(bitmap_sign3.getWidth()*bitmap.getHeight())/view_height,(bitmap_sign3.getHeight()*bitmap.getHeight())/view_height);
							
							mergeBitmap = mergeBitmap(bitmap, bitmap_sign11,bitmap_sign22,bitmap_sign33,((singletouchView1.getLeft_distance() - ((view_width* 1.0f - (bitmap.getWidth() * 1.0f * view_height)/ bitmap.getHeight()) / 2)))*bitmap.getHeight()/view_height,
									singletouchView1.gettop_distance()*bitmap.getHeight()/view_height,
									((singletouchView1.getmCenterPoint().x - (int) ((view_width* 1.0f - (bitmap.getWidth() * 1.0f * view_height)/ bitmap.getHeight()) / 2)))*bitmap.getHeight()/view_height,
									singletouchView1.getmCenterPoint().y*bitmap.getHeight()/view_height,
									((singletouchView2.getLeft_distance()) - (int) ((view_width * 1.0f - (bitmap.getWidth() * 1.0f * view_height)/ bitmap.getHeight()) / 2))*bitmap.getHeight()/view_height,
									singletouchView2.gettop_distance()*bitmap.getHeight()/view_height,
									((singletouchView2.getmCenterPoint().x) - (int) ((view_width * 1.0f - (bitmap.getWidth() * 1.0f * view_height)/ bitmap.getHeight()) / 2))*bitmap.getHeight()/view_height,
									(singletouchView2.getmCenterPoint().y)*bitmap.getHeight()/view_height,
									((singletouchView3.getLeft_distance()) - (int) ((view_width * 1.0f - (bitmap.getWidth() * 1.0f * view_height)/ bitmap.getHeight()) / 2))*bitmap.getHeight()/view_height,
									singletouchView3.gettop_distance()*bitmap.getHeight()/view_height,
									((singletouchView3.getmCenterPoint().x) - (int) ((view_width * 1.0f - (bitmap.getWidth() * 1.0f * view_height)/ bitmap.getHeight()) / 2))*bitmap.getHeight()/view_height,
									singletouchView3.getmCenterPoint().y*bitmap.getHeight()/view_height
									);
						}
						// The merged result is written as a JPEG at quality 85 over the original
						// file, replacing the photo itself.
						OutputStream fout = null;
						fout = new BufferedOutputStream(new FileOutputStream(file));
						mergeBitmap.compress(Bitmap.CompressFormat.JPEG, 85, fout);
						fout.flush();
						fout.close();


						// Drops the app cache entry keyed by "select" plus this path, so a later
						// lookup under that key does not return the pre-save image.
						mapp.getmMemoryCache().remove("select"+file.getPath());

						// Recycles every working bitmap once the file is written. Each check skips
						// a field that was never set or was already recycled.
						if (mergeBitmap != null) {
							if (!mergeBitmap.isRecycled()) {
								mergeBitmap.recycle();
							}
						}
						if (bitmap_sign1 != null) {
							if (!bitmap_sign1.isRecycled()) {
								bitmap_sign1.recycle();
							}
						}
						if (bitmap_sign2 != null) {
							if (!bitmap_sign2.isRecycled()) {
								bitmap_sign2.recycle();
							}
						}
						if (bitmap_sign3 != null) {
							if (!bitmap_sign3.isRecycled()) {
								bitmap_sign3.recycle();
							}
						}
						
						if (signbitemap1 != null) {
							if (!signbitemap1.isRecycled()) {
								signbitemap1.recycle();
							}
						}
						if (signbitemap2 != null) {
							if (!signbitemap2.isRecycled()) {
								signbitemap2.recycle();
							}
						}
						if (signbitemap3 != null) {
							if (!signbitemap3.isRecycled()) {
								signbitemap3.recycle();
							}
						}
						if (bitmap_sign11 != null) {
							if (!bitmap_sign11.isRecycled()) {
								bitmap_sign11.recycle();
							}
						}
						if (bitmap_sign22 != null) {
							if (!bitmap_sign22.isRecycled()) {
								bitmap_sign22.recycle();
							}
						}
						
						if (bitmap_sign33 != null) {
							if (!bitmap_sign33.isRecycled()) {
								bitmap_sign33.recycle();
							}
						}
						
						if (bitmap != null) {
							if (!bitmap.isRecycled()) {
								bitmap.recycle();
							}
						}

						// Deletes every entry in the photo's own folder whose name ends in .pdf,
						// with directories emptied through clearFile. The folder is the path up to
						// its last slash.
						if (imagepath != null) {
							File file1 = new File(imagepath.substring(0,imagepath.lastIndexOf("/")));
							if (file1.exists()) {
								File clearfiles[] = file1.listFiles(new MyFilter(".pdf"));
								if (clearfiles != null) {
									for (int i = 0; i < clearfiles.length; i++) {
										clearFile(clearfiles[i]);
									}
								}
							}
						}

						// Message 0 is sent only after a full success and makes the handler hide
						// the dialog and finish. When an exception is caught below, message 1
						// hides the dialog and says the save failed; the activity stays open.
						Message message = new Message();
						message.what = 0;
						mHandler.sendMessage(message);
					} catch (Exception e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(1);
					}
				}
			}).start();
			break;
		}
	}

	/**
	 * Deletes a file, or a directory after first deleting everything inside it depth first, since
	 * File.delete removes only empty directories. Delete results are not reported.
	 */
	public void clearFile(File file) {
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					clearFile(files[i]);
				}
			}
		}
		file.delete();
	}

	/**
	 * Copies the photo into a new bitmap of the same size and config, then draws up to three
	 * overlays in slot order, so slot 3 ends up on top. A slot whose view reports zoom is drawn
	 * through a matrix that puts the bitmap's center on the given point and rotates it there by
	 * the view's angle. Otherwise it is drawn unrotated at the given left and top. Returns null
	 * when the photo is null or recycled.
	 */
	public Bitmap mergeBitmap(Bitmap mbitmap, Bitmap bitmap1, Bitmap bitmap2, Bitmap bitmap3,float distance_left1, float distance_top1,float center_x1,float center_y1,
			float distance_left2, float distance_top2,float center_x2,float center_y2,float distance_left3, float distance_top3,float center_x3,float center_y3) {
		if (mbitmap == null||mbitmap.isRecycled()) {
			return null;
		}
		Bitmap bitmap = null;
		bitmap = Bitmap.createBitmap(mbitmap.getWidth(), mbitmap.getHeight(), mbitmap.getConfig());
		Canvas canvas_bg1 = new Canvas(bitmap);
		canvas_bg1.drawBitmap(mbitmap, new Matrix(), null);
		// Without braces, this if governs the whole if/else below, so a null or recycled overlay
		// skips both drawing paths together.
		if (bitmap1 != null&&!bitmap1.isRecycled())
			if (singletouchView1.getIsZoom()){
				Matrix matrix=new Matrix();
				matrix.setScale(singletouchView1.getmScale(), singletouchView1.getmScale());
				matrix.setTranslate(center_x1-bitmap1.getWidth()/2*1.0f,center_y1-bitmap1.getHeight()/2*1.0f);
				matrix.postRotate(singletouchView1.getmDegree(),center_x1,center_y1);
				canvas_bg1.drawBitmap(bitmap1, matrix, null);
			}else{
				canvas_bg1.drawBitmap(bitmap1, distance_left1, distance_top1, null);
			}
		
		if (bitmap2 != null&&!bitmap2.isRecycled())
			if (singletouchView2.getIsZoom()){
				Matrix matrix=new Matrix();
				matrix.setScale(singletouchView2.getmScale(), singletouchView2.getmScale());
				matrix.setTranslate(center_x2-bitmap2.getWidth()/2*1.0f,center_y2-bitmap2.getHeight()/2*1.0f);
				matrix.postRotate(singletouchView2.getmDegree(),center_x2,center_y2);
				canvas_bg1.drawBitmap(bitmap2, matrix, null);
			}else{
				canvas_bg1.drawBitmap(bitmap2, distance_left2, distance_top2, null);
			}
		
		if (bitmap3 != null&&!bitmap3.isRecycled())
			if (singletouchView3.getIsZoom()){
				Matrix matrix=new Matrix();
				matrix.setScale(singletouchView3.getmScale(), singletouchView3.getmScale());
				matrix.setTranslate(center_x3-bitmap3.getWidth()/2*1.0f,center_y3-bitmap3.getHeight()/2*1.0f);
				matrix.postRotate(singletouchView3.getmDegree(),center_x3,center_y3);
				canvas_bg1.drawBitmap(bitmap3, matrix, null);
			}else{
				canvas_bg1.drawBitmap(bitmap3, distance_left3, distance_top3, null);
			}
		
		return bitmap;
	}
	
	/**
	 * Accepts names ending with the given suffix. The match is case-sensitive, so a name ending in
	 * .PNG is not listed by the .png scans.
	 */
	public class MyFilter implements FilenameFilter {
		String name;

		public MyFilter(String name) {
			this.name = name;
		}

		@Override
		public boolean accept(File dir, String filename) {
			if (filename.endsWith(name)) {
				return true;
			}
			return false;
		}
	}

}
