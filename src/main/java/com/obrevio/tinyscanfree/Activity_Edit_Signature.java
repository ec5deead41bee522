/*
 * Lets the user draw a signature on a LinePathView in a landscape screen and save it as a PNG
 * under the app's external files folder MyTinyScan/Signature. The chosen pen type and stroke width
 * are written to the "TinyScanPro" shared preferences on every click, and initview reads them
 * back, so a new opening starts with the last choice. The save menu item writes the drawing only
 * if the view reports a touch, sets RESULT_OK and closes. onMenuOpened uses reflection so the
 * options menu shows its icons.
 */
package com.obrevio.tinyscanfree;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import com.obrevio.tinyscan.R;
import com.obrevio.views.LinePathView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class Activity_Edit_Signature extends BaseActivity implements
		View.OnClickListener {
	/**
	 * The drawing surface; pen type, stroke width, clearing and saving all go through it.
	 */
	private LinePathView sign_view;
	private ImageView sign_showview;
	private RelativeLayout edit_signature_pen, edit_signature_pencil,
			edit_signature_color_small, edit_signature_color_medium,
			edit_signature_color_large, edit_signature_clear;
	private ImageView edit_signature_pen_imageview, edit_signature_pencil_imageview,
			edit_signature_color_small_imageview, edit_signature_color_medium_imageview,
			edit_signature_color_large_imageview, edit_signature_clear_imageview;
 
	/**
	 * Shared by all click handlers; each one commits right away, so the choice is stored even if
	 * the screen is closed without saving.
	 */
	private SharedPreferences.Editor editor;
	/**
	 * Ends with a slash, so a file name can be appended directly when saving.
	 */
	private String signaturePath;
 
	private Activity_Edit_Signature mActivity;
	private Toolbar edit_signature_toolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// context and mapp are not declared in this class, so they come from BaseActivity.
		context = this;
		mapp = MyApplication.getApplication(context);
		// The screen is locked to landscape, which gives a wide canvas for a signature.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.edit_signature_activity);
		mActivity = Activity_Edit_Signature.this;
		signaturePath = getExternalFilesDir("") + "/MyTinyScan/Signature/";

		// The pen type and stroke width are kept here so the next opening
		// restores them in initview.
		preferences = getSharedPreferences("TinyScanPro", MODE_PRIVATE);
		editor = preferences.edit();

		edit_signature_toolbar = findViewById(R.id.edit_signature_toolbar);
		setSupportActionBar(edit_signature_toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(mActivity.getResources().getString(R.string.newsignature));

		// Creates the folder and any missing parents before a save can need it; if it already
		// exists, nothing changes.
		File dir = new File(signaturePath);
		dir.mkdirs();
		initview();
	}

	/**
	 * Looks up the views, attaches this activity as the click listener, then applies the stored
	 * pen type and stroke width, so it must run after setContentView and after preferences is set.
	 */
	private void initview() {
		sign_view = findViewById(R.id.sign_view);
		sign_showview = findViewById(R.id.sign_showview);

		edit_signature_pen = findViewById(R.id.edit_signature_pen);
		edit_signature_pencil = findViewById(R.id.edit_signature_pencil);
		edit_signature_color_small = findViewById(R.id.edit_signature_color_small);
		edit_signature_color_medium = findViewById(R.id.edit_signature_color_medium);
		edit_signature_color_large = findViewById(R.id.edit_signature_color_large);
		edit_signature_clear = findViewById(R.id.edit_signature_clear);
		edit_signature_pen_imageview = findViewById(R.id.edit_signature_pen_imageview);
		edit_signature_pencil_imageview = findViewById(R.id.edit_signature_pencil_imageview);
		edit_signature_color_small_imageview = findViewById(R.id.edit_signature_color_small_imageview);
		edit_signature_color_medium_imageview = findViewById(R.id.edit_signature_color_medium_imageview);
		edit_signature_color_large_imageview = findViewById(R.id.edit_signature_color_large_imageview);
		edit_signature_clear_imageview = findViewById(R.id.edit_signature_clear_imageview);
		// 监听事件
		edit_signature_pen.setOnClickListener(this);
		edit_signature_pencil.setOnClickListener(this);
		edit_signature_color_small.setOnClickListener(this);
		edit_signature_color_medium.setOnClickListener(this);
		edit_signature_color_large.setOnClickListener(this);
		edit_signature_clear.setOnClickListener(this);

		// 根据保存的参数初始化
		if (preferences.getInt("sign_pen_or_pencil", 0) == 0) {
			// Pen type 0, also the default, selects the pen icon and passes true to setCanvasCode;
			// a stored 1 selects the pencil and passes false. Any other value leaves the view and
			// icons as the layout gives them.
			edit_signature_pen_imageview.setImageResource(R.drawable.sign_pen1_sel);
			edit_signature_pencil_imageview.setImageResource(R.drawable.sign_pen2);
			sign_view.setCanvasCode(true);
			sign_view.init(mActivity);
		} else if (preferences.getInt("sign_pen_or_pencil", 0) == 1) {
			edit_signature_pen_imageview.setImageResource(R.drawable.sign_pen1);
			edit_signature_pencil_imageview.setImageResource(R.drawable.sign_pen2_sel);
			sign_view.setCanvasCode(false);
			sign_view.init(mActivity);
		}
		// Width index maps to stroke width: 0 gives 6, 1 (the default) gives 10, 2 gives 20. The
		// same three values are used in onClick, so both places must change together.
		if (preferences.getInt("sign_xiantiao_index", 1) == 0) {
			edit_signature_color_small_imageview.setImageResource(R.drawable.sign_width1_sel);
			edit_signature_color_medium_imageview.setImageResource(R.drawable.sign_width2);
			edit_signature_color_large_imageview.setImageResource(R.drawable.sign_width3);
			sign_view.setPaintWidth(6);
		} else if (preferences.getInt("sign_xiantiao_index", 1) == 1) {
			edit_signature_color_small_imageview.setImageResource(R.drawable.sign_width1);
			edit_signature_color_medium_imageview.setImageResource(R.drawable.sign_width2_sel);
			edit_signature_color_large_imageview.setImageResource(R.drawable.sign_width3);
			sign_view.setPaintWidth(10);
		} else if (preferences.getInt("sign_xiantiao_index", 1) == 2) {
			edit_signature_color_small_imageview.setImageResource(R.drawable.sign_width1);
			edit_signature_color_medium_imageview.setImageResource(R.drawable.sign_width2);
			edit_signature_color_large_imageview.setImageResource(R.drawable.sign_width3_sel);
			sign_view.setPaintWidth(20);
		}
	}

	@Override
	public void onClick(View v) {
		// Each case updates the icons, changes the drawing view and stores the choice under the
		// same keys initview reads.
		switch (v.getId()) {
		// 笔
		case R.id.edit_signature_pen:
			editor.putInt("sign_pen_or_pencil", 0);
			editor.commit();
			edit_signature_pen_imageview.setImageResource(R.drawable.sign_pen1_sel);
			edit_signature_pencil_imageview.setImageResource(R.drawable.sign_pen2);

			sign_view.setCanvasCode(true);
			sign_view.init(mActivity);
			break;
			// 铅笔
		case R.id.edit_signature_pencil:
			editor.putInt("sign_pen_or_pencil", 1);
			editor.commit();
			// init is called again after setCanvasCode so the view picks up the new pen type.
			sign_view.setCanvasCode(false);
			sign_view.init(mActivity);

			edit_signature_pen_imageview.setImageResource(R.drawable.sign_pen1);
			edit_signature_pencil_imageview.setImageResource(R.drawable.sign_pen2_sel);
			break;
		case R.id.edit_signature_color_small:// 细
			edit_signature_color_small_imageview.setImageResource(R.drawable.sign_width1_sel);
			edit_signature_color_medium_imageview.setImageResource(R.drawable.sign_width2);
			edit_signature_color_large_imageview.setImageResource(R.drawable.sign_width3);
			sign_view.setPaintWidth(6);
			editor.putInt("sign_xiantiao_index", 0);
			editor.commit();
			break;
		case R.id.edit_signature_color_medium:// 中
			edit_signature_color_small_imageview.setImageResource(R.drawable.sign_width1);
			edit_signature_color_medium_imageview.setImageResource(R.drawable.sign_width2_sel);
			edit_signature_color_large_imageview.setImageResource(R.drawable.sign_width3);
			sign_view.setPaintWidth(10);
			editor.putInt("sign_xiantiao_index", 1);
			editor.commit();
			break;
		case R.id.edit_signature_color_large:// 粗
			edit_signature_color_small_imageview.setImageResource(R.drawable.sign_width1);
			edit_signature_color_medium_imageview.setImageResource(R.drawable.sign_width2);
			edit_signature_color_large_imageview.setImageResource(R.drawable.sign_width3_sel);
			sign_view.setPaintWidth(20);
			editor.putInt("sign_xiantiao_index", 2);
			editor.commit();
			break;
		case R.id.edit_signature_clear: // 重写
			// Clearing changes only the drawing; the stored pen and width stay as they are.
			sign_view.clear();
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.editsignature_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen and returns true, so the event is handled here and not passed on.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			this.finish();
		} else if (item.getItemId() == R.id.action_editsignature_save) {
			// The time is formatted as yyyyMMddHHmmss, giving 14 digits in the name
			// TinyScan_signature_ followed by those digits and ".png", so saves made in different
			// seconds do not share a name.
			Timestamp timestamp = new Timestamp(System.currentTimeMillis());
			String timeString = new SimpleDateFormat("yyyyMMddHHmmss",
					Locale.US).format(timestamp);
			// With no touch recorded, nothing is written and no result is set, so the caller gets
			// the default result.
			if (sign_view.getTouched()) {
				try {
					sign_view.save(signaturePath + "TinyScan_signature_"
							+ timeString + ".png", true, 10);
					// RESULT_OK is set only after save returns without an IOException; if save
					// fails, the trace is printed and the screen still closes below.
					this.setResult(RESULT_OK, new Intent(context,
							Activity_EditPhoto.class));
					this.finish();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Reached on every save press, whether or not a file was written.
			this.finish();
		}
		return super.onOptionsItemSelected(item);
	}
	
	@SuppressLint("RestrictedApi")
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		if (menu != null) {
			// The reflection is tried only when the menu's class simple name is MenuBuilder; any
			// exception from the lookup or the call is printed, and the menu opens without icons.
			if (menu.getClass().getSimpleName().equalsIgnoreCase("MenuBuilder")) {
				try {
					Method m = menu.getClass().getDeclaredMethod(
							"setOptionalIconsVisible",
							Boolean.TYPE);
					m.setAccessible(true);
					m.invoke(menu, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return super.onMenuOpened(featureId, menu);
	}
}
