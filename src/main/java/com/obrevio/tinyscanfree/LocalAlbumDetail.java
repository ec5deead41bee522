/*
 * Shows the photos of one scanned folder in a grid, picking the folder from the application's
 * folder list by the index LocalAlbum passed in. In single mode, tapping a photo sends its path to
 * Activity_Detect and closes this screen. In batch mode, taps toggle checkboxes that add to or
 * remove from the application-wide checked list, so choices made in other folders still count. The
 * album_finish button sends one checked photo to Activity_Detect or several to
 * Activity_MoreProcess1. The select counter and the button's enabled state follow the size of that
 * list.
 */
package com.obrevio.tinyscanfree;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.obrevio.data.AlbumFile;
import com.obrevio.tinyscanfree.BaseActivity;
import com.obrevio.tinyscan.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.ArrayList;
import java.util.List;

public class LocalAlbumDetail extends BaseActivity implements OnClickListener {
	GridView gridView;
	private Toolbar album_detail_toolbar;
	TextView title, select;
	private TextView album_selected;
	ImageView finish;
	View pagerContainer, titleBar;
	private MyApplication mApp;
	private MyAdapter adapter;
	private int index;
	ArrayList<AlbumFile> currentFolder = null;

	/**
	 * Pads use 3 columns in portrait and 5 in landscape. Phones are locked to portrait in onCreate
	 * and always use 3.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (mApp.isPad()) {
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				gridView.setNumColumns(3);
			} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				gridView.setNumColumns(5);
			}
		}
		else {
			gridView.setNumColumns(3);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.local_album_detail);
		mApp = (MyApplication) getApplication();
		if (!mApp.isPad()) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		album_detail_toolbar = (Toolbar) findViewById(R.id.album_detail_toolbar);
		setSupportActionBar(album_detail_toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		title = (TextView) findViewById(R.id.album_title);
		select = (TextView) findViewById(R.id.album_select);
		album_selected = (TextView) findViewById(R.id.album_selected);
		finish = (ImageView) findViewById(R.id.album_finish);
		// Single mode hides the counter and the finish button and shows only the title.
		if (!mApp.getIsShowBatch()) {
			title.setVisibility(View.VISIBLE);
			select.setVisibility(View.GONE);
			album_selected.setVisibility(View.GONE);
			finish.setVisibility(View.GONE);
		}
		gridView = (GridView) findViewById(R.id.gridview);
		titleBar = findViewById(R.id.album_title_bar);
		if (mApp.isPad()) {
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				gridView.setNumColumns(3);
			} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				gridView.setNumColumns(5);
			}
		}
		else {
			gridView.setNumColumns(3);
		}
		finish.setOnClickListener(this);
		index = getIntent().getExtras().getInt("local_folder_position");
		// Closes the screen when the scan result isn't in the application yet or the index falls
		// outside it; the return is needed because finish() does not end onCreate.
		if (mApp.getmAlbumFolders()==null || index>=mApp.getmAlbumFolders().size()) {
			finish();
			return;
		}
		currentFolder = mApp.getmAlbumFolders().get(index).getAlbumFiles();
		
		// A folder with a null file list leaves the grid without an adapter.
		if (currentFolder == null) {
			return;
		}
		adapter = new MyAdapter(this, currentFolder);
		title.setText(mApp.getmAlbumFolders().get(index).getName());
		gridView.setAdapter(adapter);
		
		// The count includes photos checked in other folders, because the checked list belongs to
		// the application.
		if(mApp.getCheckditems().size()>0)
		{ 
			select.setText(""+mApp.getCheckditems().size());		
			finish.setEnabled(true);			
		}
		else
		{	select.setText("0");
			finish.setEnabled(false);
		}
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			this.finish();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Binds each AlbumFile to a thumbnail and a checkbox whose tag is that file; the image options
	 * match the ones FolderAdapter uses.
	 */
	public class MyAdapter extends BaseAdapter {

		ArrayList<AlbumFile> paths;
		DisplayImageOptions options;

		public MyAdapter(Context context, ArrayList<AlbumFile> paths) {
			this.paths = paths;
			options = new DisplayImageOptions.Builder().cacheInMemory(true)
					.cacheOnDisk(false).showImageForEmptyUri(R.color.white)
					.showImageOnFail(R.color.white)
					.showImageOnLoading(R.color.white)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.considerExifParams(true)
					.displayer(new SimpleBitmapDisplayer()).build();
		}

		@Override
		public int getCount() {
			return paths.size();
		}

		@Override
		public AlbumFile getItem(int position) {
			return paths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			if (convertView == null || convertView.getTag() == null) {
				vh = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.simple_list_item, null);
				vh.imageView = (ImageView) convertView
						.findViewById(R.id.imageView);
				vh.image_backgroud = (ImageView) convertView
						.findViewById(R.id.image_backgroud);
				vh.checkBox = (CheckBox) convertView
						.findViewById(androidx.appcompat.R.id.checkbox);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			final ViewHolder viewHolder = vh;
			// The listener reads the file from the checkbox tag each time it runs, so a reused
			// cell acts on the file it shows now and not the one it first held.
			vh.checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {

					if (isChecked) {
						viewHolder.image_backgroud.setVisibility(View.VISIBLE);
						// Checking the list with contains first means a file already in the list
						// isn't passed in again, which keeps the count from counting it twice.
						if(!mApp.getCheckditems().contains(buttonView.getTag()))
						   mApp.setCheckditems((AlbumFile) buttonView.getTag());
					} else {
						viewHolder.image_backgroud.setVisibility(View.GONE);
						if(mApp.getCheckditems().contains(buttonView.getTag()))
						{
							mApp.getCheckditems().remove(buttonView.getTag());
						}
					}
					
						// Runs for every change, whether from a tap or from setChecked below, so
						// the counter and button always match the list size.
						if(mApp.getCheckditems().size()>0)
						{
							select.setText(""+mApp.getCheckditems().size());
							finish.setEnabled(true);
						}
						else
						{
							select.setText("0");
							finish.setEnabled(false);
						}
				}
			});
			final AlbumFile file = paths.get(position);
			ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(file.getPath()),new ImageViewAware(vh.imageView), options, 
					new ImageSize(mApp.getQuarterWidth(), 0), 
					null,
					null);
			// The tag must be set before setChecked, because setChecked can fire the listener
			// above, which reads the tag; in the other order it would add or remove the cell's
			// previous file.
			vh.checkBox.setTag(file);
			vh.checkBox.setChecked(mApp.getCheckditems().contains(file));
			if (mApp.getCheckditems().contains(file)) {
				vh.image_backgroud.setVisibility(View.VISIBLE);
			} else {
				vh.image_backgroud.setVisibility(View.GONE);
			}
			// The checkbox is still set in single mode, only hidden.
			if (!mApp.getIsShowBatch()) {
				vh.checkBox.setVisibility(View.GONE);
			}
			vh.imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					
					// Single mode opens the photo directly; batch mode toggles its selection
					if(!mApp.getIsShowBatch())
					{
						String path = paths.get(position).getPath();
						   mApp.setPhotoUri(Uri.parse(paths.get(position).getPath()));
						   mApp.setPhotopath(path);
						   mApp.setPhotofrom(false);
						   mApp.setIs_editphoto_clipping(false);
						 Intent intent=new Intent(LocalAlbumDetail.this,Activity_Detect.class);						
						 startActivity(intent);
						 LocalAlbumDetail.this.finish();
				}
				  else
				  {if (viewHolder.checkBox.isChecked()) {
					viewHolder.checkBox.setChecked(false);
					viewHolder.image_backgroud.setVisibility(View.GONE);
				  } else {
					viewHolder.checkBox.setChecked(true);
					viewHolder.image_backgroud.setVisibility(View.VISIBLE);
				  }
				  }
				}
			});
			
			return convertView;
		}

		private class ViewHolder {
			CheckBox checkBox;
			ImageView imageView, image_backgroud;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View arg0) {
		// With exactly one photo checked, this screen stays open behind Activity_Detect. With
		// more, the files are copied into a new list in checked order, for example three checked
		// files give a three-item list. FLAG_ACTIVITY_CLEAR_TOP closes any activities above an
		// Activity_MoreProcess1 already in the task.
		if(arg0.getId()==R.id.album_finish)
		{
			  List<AlbumFile>  checkditems= mApp.getCheckditems();
			  if(null!=checkditems&&checkditems.size()>0)
			  {
			
			  if(checkditems.size()==1)
			  {
				  String path = checkditems.get(0).getPath();
				   Log.e("path", path);
				   mApp.setPhotoUri(Uri.parse(checkditems.get(0).getPath()));
				   mApp.setPhotopath(path);
				   mApp.setPhotofrom(false);
				   mApp.setIs_editphoto_clipping(false);
				   startActivity(new Intent(LocalAlbumDetail.this,Activity_Detect.class));
				   
			  }
			  else
			  {
				  mApp.setMoreGallary(true);
				 ArrayList  filepath=new  ArrayList();
				 for(int i=0;i<checkditems.size();i++)
				 {
					 filepath.add(checkditems.get(i));					
				 }
				 mApp.setPicturepath(filepath);
				 Intent intent=new Intent(LocalAlbumDetail.this,Activity_MoreProcess1.class);
				 intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				 startActivity(intent);
			  }
			  }
		}
	}
	
	
}
