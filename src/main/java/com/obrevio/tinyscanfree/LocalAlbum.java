/*
 * Lets the user choose either a folder of photos found by a background media scan or a PDF file
 * under the app's external files directory, using two tabs over two lists. Which tab is open is
 * saved in the "TinyFax" preferences under "pdf" and restored in onCreate. The PDF tab is a small
 * file browser: getFileDir rebuilds items and the list, and records parent and canfinish, which
 * back and home then use to climb one level or close. onScanCallback stores the scanned folders in
 * the application object and builds the folder list. Tapping a folder opens LocalAlbumDetail with
 * the row position.
 */
package com.obrevio.tinyscanfree;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.obrevio.data.AlbumFile;
import com.obrevio.data.AlbumFolder;
import com.obrevio.data.MediaReadTask;
import com.obrevio.data.MediaReader;
import com.obrevio.tinyscanfree.BaseActivity;
import com.obrevio.tinyscan.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class LocalAlbum extends BaseActivity implements MediaReadTask.Callback{
	ImageView imgbg,pdfbg;
	TextView imgtxt,pdftxt;
	ListView pdflist;
	ListView listView;
	/**
	 * True when back or home should close the activity, which is the image tab or the browser at
	 * rootPath; false means they list parent instead.
	 */
	boolean canfinish=true;
	/**
	 * Parent of the directory listed last by getFileDir; it is only updated below rootPath.
	 */
	String parent;
	ImageView progress;
	private String rootPath;
	private Toolbar album_toolbar;
	private MyApplication mApp;
	private ArrayList<AlbumFolder> mAlbumFolders;
	private MediaReadTask mMediaReadTask;
	private RelativeLayout local_album_relativelayout_progressbar;
	/**
	 * Rows of the PDF list in adapter order, so a click position indexes straight into it;
	 * getFileDir replaces the whole list on each call.
	 */
	private ArrayList<FileIterm> items = null;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.local_album);
		listView=(ListView) findViewById(R.id.local_album_list);
		pdflist=(ListView) findViewById(R.id.local_pdf_list);
		mApp  = (MyApplication) getApplication();
		if(!mApp.isPad()){
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// getFileDir compares its argument to this string with equals, so only this exact path
		// counts as the top of the browser.
		rootPath=this.getExternalFilesDir("").getPath();
    
		album_toolbar = (Toolbar) findViewById(R.id.album_toolbar);
		setSupportActionBar(album_toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		imgbg=(ImageView) findViewById(R.id.localimagedr);
		pdfbg=(ImageView) findViewById(R.id.localpdfdr);
		imgtxt=(TextView) findViewById(R.id.localimage);
		pdftxt=(TextView) findViewById(R.id.localpdf);
		imgtxt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				imgtxt.setTextColor(Color.WHITE);
				pdftxt.setTextColor(0x99ffffff);
				imgbg.setVisibility(View.VISIBLE);
				pdfbg.setVisibility(View.INVISIBLE);
				listView.setVisibility(View.VISIBLE);
				pdflist.setVisibility(View.GONE);	
				canfinish=true;
				getSupportActionBar().setTitle(LocalAlbum.this.getResources().getString(R.string.photo));
				// Leaving for the image tab sets canfinish to true, so back closes the activity
				// even if the PDF browser was deep in a subfolder.
				LocalAlbum.this.getSharedPreferences("TinyFax", MODE_PRIVATE).edit().putBoolean("pdf", false).commit();
			}
		});
		pdftxt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				imgtxt.setTextColor(0x99ffffff);
				pdftxt.setTextColor(Color.WHITE);
				imgbg.setVisibility(View.INVISIBLE);
				pdfbg.setVisibility(View.VISIBLE);
				pdflist.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				LocalAlbum.this.getSharedPreferences("TinyFax", MODE_PRIVATE).edit().putBoolean("pdf", true).commit();
				// Returning to the PDF tab always starts from the top again, which also resets
				// canfinish and the title.
				getFileDir(rootPath);
			}
		});
		// Lists the root even when the image tab opens first, so pdflist always has an adapter and
		// items is never null when a row is clicked.
		getFileDir(rootPath);
		progress = (ImageView) findViewById(R.id.progress_bar);
		local_album_relativelayout_progressbar = (RelativeLayout) findViewById(R.id.local_album_relativelayout_progressbar);
		// This progress overlay stays visible until onScanCallback hides it.
		local_album_relativelayout_progressbar.setVisibility(View.VISIBLE);
		
		// A folder row, "Back to ../" among them, opens its folder; a PDF row does nothing.
		pdflist.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				if (!items.get(position).isIspdf())
					getFileDir(items.get(position).getPath());
			}
		});
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
			    
				Intent intent=new Intent(LocalAlbum.this,LocalAlbumDetail.class);				
				// A position in FolderAdapter's list, which that adapter sorted by file count, so
				// the detail screen must look folders up in that same order.
				intent.putExtra("local_folder_position", position);
						
				// A result set further down the chain goes to whatever started this activity, if
				// it was started for a result.
				intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
				startActivity(intent);	
			}
		});


		// The PDF branch sets no title because getFileDir(rootPath) above has already set it.
		if(this.getSharedPreferences("TinyFax", MODE_PRIVATE).getBoolean("pdf", false))
		{
			imgtxt.setTextColor(0x99ffffff);
			pdftxt.setTextColor(Color.WHITE);
			imgbg.setVisibility(View.INVISIBLE);
			pdfbg.setVisibility(View.VISIBLE);
			pdflist.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
		else
		{
			imgtxt.setTextColor(Color.WHITE);
			pdftxt.setTextColor(0x99ffffff);
			imgbg.setVisibility(View.VISIBLE);
			pdfbg.setVisibility(View.INVISIBLE);
			listView.setVisibility(View.VISIBLE);
			pdflist.setVisibility(View.GONE);		
			canfinish=true;
			getSupportActionBar().setTitle(getResources().getString(R.string.photo));
		}
		// Scan the device media in the background; results arrive in onScanCallback
		MediaReader reader = new MediaReader(this,null,null,null,true);
		mMediaReadTask = new MediaReadTask(0,null,reader,this);
		mMediaReadTask.execute();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		 return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home arrow follows the same rule as the back key in onKeyDown.
		if(item.getItemId()==android.R.id.home)
		{
			if(canfinish)
			{
				this.finish();
			}
			else
			{
				getFileDir(parent);
			}
		}
        return super.onOptionsItemSelected(item);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{

	}
	/**
	 * A listing below rootPath gets a first row "Back to ../" that points at the parent, and the
	 * folder name becomes the title. Example: rootPath /r and filePath /r/docs give parent /r,
	 * canfinish false and the title "docs", and choosing that row lists /r, which equals rootPath,
	 * so canfinish becomes true again. Readable folders and readable files whose names pass ispdf
	 * are kept, except names containing "stiderc".
	 */
	private void getFileDir(String filePath) {
		items = new ArrayList<FileIterm>();		
		File f = new File(filePath);	
		File[] files = f.listFiles();
		if(!(filePath.equals(rootPath))){
			FileIterm item=new FileIterm();
		    item.setName("Back to ../");    
		    parent=f.getParent();
		    item.setIspdf(false);
			item.setPath(f.getParent());
			items.add(item);
			canfinish=false;
			getSupportActionBar().setTitle(f.getName());
		}
		else
		{
			canfinish=true;
			getSupportActionBar().setTitle(getResources().getString(R.string.photo));
		}
		for (File currentFile : files) {
			if(currentFile.canRead()&&(currentFile.isDirectory()||(currentFile.isFile()&&ispdf(currentFile))))
			{	if(!(currentFile.getName().contains("stiderc")))
			    {
				FileIterm item=new FileIterm();
			    item.setName(currentFile.getName());
				item.setPath(currentFile.getPath());
				// A folder whose name contains ".pdf" is not a file, so it stays a folder row and
				// clicking it opens it.
				if(currentFile.isFile()&&ispdf(currentFile))
					item.setIspdf(true);
				else
					item.setIspdf(false);
				items.add(item);}
			}												
		}
		
		Collections.sort(items, comparator2);
		pdflist.setAdapter(new ArrayAdapter<FileIterm>(this, android.R.layout.simple_list_item_1, items));
	}
	
	/**
	 * A case-sensitive substring test, so "a.pdf" and "a.pdf.txt" match but "a.PDF" does not.
	 */
	public boolean ispdf(File file)
	{
	  if(file.getName().contains(".pdf"))
		  return true;
	  else
          return false;
	}
	
	// "Back to ../" first, then visible entries, then hidden (dot) entries, each alphabetically
    Comparator<FileIterm> comparator2 = new Comparator<FileIterm>() {
		
		@Override
		public int compare(FileIterm arg0, FileIterm arg1) {
			// The back row sorts ahead of any other row; a listing holds at most one of them.
			if(arg0.getName().equals("Back to ../"))
				return -1;
			if(arg1.getName().equals("Back to ../"))
				return 1;
				// Names are compared in lower case within each group. Example: "Docs", ".cache"
				// and "a.pdf" sort as "a.pdf", "Docs", ".cache".
				if (arg0.getName().startsWith(".") && arg1.getName().startsWith(".")) {
	                return arg0.getName().toLowerCase().compareTo (
	                        arg1.getName().toLowerCase());
				} else if (!arg0.getName().startsWith(".") && !arg1.getName().startsWith(".")) {
	                return arg0.getName().toLowerCase().compareTo (
	                        arg1.getName().toLowerCase());
				} else if (arg0.getName().startsWith(".")) {
	                return 1;
				} else {
				    return -1;
				}
		}
	};
		
	/**
	 * Needs mAlbumFolders, which is set only in onScanCallback just before this call.
	 */
	public void initAdapter() {
		listView.setAdapter(new FolderAdapter(LocalAlbum.this,
				mAlbumFolders));
	}



	/**
	 * Holds one folder row's views, kept as the row's tag so a reused row skips findViewById.
	 */
	private class ViewHolder {
		ImageView imageView;
		TextView textView;
	}



	/**
	 * Turns each scanned folder into a row showing its name, its file count and the first file as
	 * a cover image.
	 */
	public class FolderAdapter extends BaseAdapter {
		ArrayList<AlbumFolder> folders;
		Context context;
		DisplayImageOptions options;
		FolderAdapter(Context context,
				ArrayList<AlbumFolder> folders) {
			this.folders = folders;
			this.context = context;
			// Images are cached in memory but not on disk, loading, empty and failed images show
			// plain white, RGB_565 uses two bytes per pixel, and the EXIF orientation is applied.
			options =new DisplayImageOptions.Builder()
	        .cacheInMemory(true).cacheOnDisk(false)
	        .showImageForEmptyUri(R.color.white).showImageOnFail(R.color.white)
	        .showImageOnLoading(R.color.white)
	        .bitmapConfig(Bitmap.Config.RGB_565)
	        .considerExifParams(true)
	        .displayer(new SimpleBitmapDisplayer()).build();
			// Folders with the most files first
			Collections.sort(folders, new Comparator<AlbumFolder>() { 
	            public int compare(AlbumFolder object1, AlbumFolder object2) { 
	                final Integer size1 = object1.getAlbumFiles().size();
	                // Compares the second folder's size with the first's, which gives descending
	                // order: sizes 3 and 10 put the 10-file folder first.
	                return Integer.valueOf(object2.getAlbumFiles().size()).compareTo(size1);
	            }
	        }); 

		}

		@Override
		public int getCount() {
			return folders.size();
		}

		@Override
		public Object getItem(int arg0) {
			// Returns null and an id of 0; the click listener uses only the position.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder vh = null;
			// A recycled view without a ViewHolder tag is inflated again instead of being cast.
			if (convertView == null || convertView.getTag() == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_albumfoler,null);
				vh.imageView = (ImageView) convertView
						.findViewById(R.id.imageView);
				vh.textView = (TextView) convertView.findViewById(R.id.textview);
				convertView.setTag(vh);	
				
			} else {			
				vh = (ViewHolder) convertView.getTag();
			}
			String foldername=folders.get(position)
					.getName();
			vh.textView.setText(foldername+"("+folders.get(position).getAlbumFiles().size()+")");
			// A folder with no files gets no image request; the cover is decoded at about a
			// quarter of the screen width.
			if(folders.get(position).getAlbumFiles().size()>0)
			{
				ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(folders.get(position).getAlbumFiles().get(0).getPath()),new ImageViewAware(vh.imageView),options, 
						new ImageSize(mApp.getQuarterWidth(), 0), 
						null,
						null);
				Log.i("TAG", "========path=1==="+folders.get(position).getAlbumFiles().get(0).getPath()+" "+folders.get(position).getAlbumFiles().get(0).getThumbPath());
			}
			return convertView;
		}
	}

	/**
	 * Reads the EXIF orientation tag and returns 90, 180 or 270 for the rotated values. Normal,
	 * mirrored or missing orientations give 0, and so does a file that can't be read, since the
	 * IOException is only printed.
	 */
	private int getBitmapDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	   super.onConfigurationChanged(newConfig);
	  
	}
   public boolean onKeyDown(int keyCode, KeyEvent event) {
   	
   	// The back key is consumed either way: it closes the activity at the top, or else lists
   	// parent.
   	if (keyCode == KeyEvent.KEYCODE_BACK) {
   		if(canfinish)
		{
			this.finish();
   		return true;
		}
		else
		{
			getFileDir(parent);
   		return true;
		}
   	}
   	
   	return super.onKeyDown(keyCode, event);
   }
	/**
	 * One row of the PDF list; ispdf decides whether a click opens the path as a folder.
	 * getFileDir never sets modifyTime.
	 */
	public class FileIterm {
	    String name;
	    String path;
		String modifyTime;
		boolean ispdf=false;
		public boolean isIspdf() {
			return ispdf;
		}
		public void setIspdf(boolean ispdf) {
			this.ispdf = ispdf;
		}
		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getPath() {
			return path;
		}

		public void setPath(String path) {
			this.path = path;
		}

		public String getModifyTime() {
			return modifyTime;
		}

		public void setModifyTime(String modifyTime) {
			this.modifyTime = modifyTime;
		}

		// The row text of the PDF list.
		@Override
		public String toString() {
			return name;
		}

	}

	/**
	 * Runs when the scan started in onCreate finishes. It hands the folders to the application,
	 * where LocalAlbumDetail reads them, before the list is built, then hides both progress views.
	 */
	@Override
	public void onScanCallback(ArrayList<AlbumFolder> mAlbumFolders,
			ArrayList<AlbumFile> currentList) {
		this.mAlbumFolders = mAlbumFolders;
		mApp.setmAlbumFolders(mAlbumFolders);
		Log.i("TAG", "=========mAlbumFolders="+mAlbumFolders.size());
		local_album_relativelayout_progressbar.setVisibility(View.GONE);
		initAdapter();
		progress.clearAnimation();
		((View)progress.getParent()).setVisibility(View.GONE);
		
	}

}
