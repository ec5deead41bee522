/*
 * Feeds a grid of numbered photo thumbnails from a shared list of Recycler_PhotoDao, sizing each
 * cell to the screen and showing a progress bar while an item's isShowProcess is set. A thumbnail
 * comes from the application's memory cache when present. Otherwise a BitmapWorkerTask loads it
 * behind a white placeholder. Dragging calls update to move an item and hide the cell at its new
 * index until showDropItem(true). After that, updateList writes each item's index back into it.
 * Taps on a cell's delete icon or photo go to an OnItemClickListener, which must be set before the
 * views are built.
 */
package com.obrevio.drawViews;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrevio.entity.Recycler_PhotoDao;
import com.obrevio.tinyscan.R;
import com.obrevio.tinyscanfree.MyApplication;
import com.obrevio.tools.BitmapTools;
import com.obrevio.tools.BitmapWorkerTask;

import java.util.ArrayList;
import java.util.HashMap;

public class MoreDragGridAdapter extends BaseAdapter {
	private ArrayList<Recycler_PhotoDao> list;
	private Context mContext;
	/**
	 * Target index of the last drag, the cell getView hides while isChanged is set and ShowItem is
	 * false.
	 */
	private int holdPosition;
	/**
	 * Set by update and not reset in this class, so the hiding rule stays active after the first
	 * drag.
	 */
	private boolean isChanged = false;
	private boolean ShowItem = false;
	private int oldx, oldy;
	private MoreDragGridAdapter adapter = this;
	public boolean isbatch = false;// 批量处理时true
	public boolean hasback = false;// 执行过批处理的回退动作true
	public MyApplication mapp;
	public Handler handler = null;
	private int width, height;
	private HashMap<String, Object> hm;

	public MoreDragGridAdapter(Context mContext,
			ArrayList<Recycler_PhotoDao> list, int width, int height) {
		super();
		this.mContext = mContext;
		this.list = list;
		this.width = width;
		this.height = height;
		this.mapp = MyApplication.getApplication(mContext);
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater mInflater = LayoutInflater.from(mContext);
		RelativeLayout.LayoutParams para = null;

		final View view = mInflater.inflate(R.layout.moreprocess_griditem, null);

		view.setTag(Integer.valueOf(position));
		RelativeLayout layout = (RelativeLayout) view
				.findViewById(R.id.moreprocess_relativelayout);
		// Cell height is 1.2 times one column's width. Example on a phone 1080 px wide at density
		// 3: dip2px(32) is 96, (1080 - 96) / 3 is 328, and 328 * 1.2 gives 393 px. Pads use 3
		// columns less 60dp in portrait and 5 columns less 90dp in landscape.
		if (mapp.isPad()) {
			if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				double tmp = (mapp.getDisplaywidth() - dip2px(60)) / 3;
				para = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
						(int) (tmp * 1.2));
			} else if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				double tmp = (mapp.getDisplaywidth() - dip2px(90)) / 5;
				para = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
						(int) (tmp * 1.2));
			}
		} else {
			double tmp = (mapp.getDisplaywidth() - dip2px(32)) / 3;
			para = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
					(int) (tmp * 1.2));
		}
		layout.setLayoutParams(para);

		final TextView textView = (TextView) view
				.findViewById(R.id.moreprocess_text);
		final ImageView imageView = (ImageView) view
				.findViewById(R.id.moreprocess_photo);
		final ImageView delete = (ImageView) view
				.findViewById(R.id.moreprocess_delete);
		final ProgressBar progressBar = (ProgressBar) view
				.findViewById(R.id.moreprocess_progressbar);

		// Labels are 1-based, so the first cell reads "1".
		textView.setText((position + 1) + "");
		float angle = 0;
		// An empty path means no processed image yet, so the original at oldPath is shown. The
		// "More" and "More_old" prefixes keep the two versions under separate cache keys.
		if (!list.get(position).getPath().equals("")) {
			String imageKey = "More" + list.get(position).getPath();
			if (mapp.getBitmapFromMemCache(imageKey) != null) {
				loadBitmap2(imageView, imageKey);
			} else {
				// Rotation is passed to the loader only when needrorate is set, otherwise angle
				// stays 0.
				if(list.get(position).isNeedrorate()){
					angle = list.get(position).getDgree();
				}
				loadBitmap(list.get(position).getPath(), imageView, imageKey,
						angle);
			}
		} else {
			String imageKey = "More_old" + list.get(position).getOldPath();
			if (mapp.getBitmapFromMemCache(imageKey) != null) {
				loadBitmap2(imageView, imageKey);
			} else {
				if(list.get(position).isNeedrorate()){
					angle = list.get(position).getDgree();
				}
				loadBitmap(list.get(position).getOldPath(), imageView, imageKey,
						angle);
			}
		}

		if (list.get(position).isShowProcess()) {
			progressBar.setVisibility(View.VISIBLE);
		} else {
			progressBar.setVisibility(View.GONE);
		}
		// Both listeners report the cell's position: the delete icon goes to onClick and the photo
		// goes to onItemClick.
		if (onItemClickListener != null) {
			delete.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onItemClickListener.onClick(v, position);
				}
			});
			imageView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onItemClickListener.onItemClick(v, position);
				}
			});
		}

		// Leaves a blank slot where the dragged item will land until showDropItem(true) is called.
		if (isChanged && (position == holdPosition) && !ShowItem) {
			view.setVisibility(View.INVISIBLE);
		}
		return view;
	}

	public void loadBitmap(String path, ImageView imageView, String imageKey,
			float angle) {
		// A new load starts only when cancelPotentialWork allows it for this path and view. The
		// 200x240 white placeholder is wrapped with the task in an AsyncDrawable and shown until
		// the task finishes.
		if (BitmapWorkerTask.cancelPotentialWork(path, imageView)) {
			final BitmapWorkerTask task = new BitmapWorkerTask(mContext,
					imageView, imageKey);
			// The task's flag is raised only during batch processing and only while no batch undo
			// has been done.
			if (isbatch && !hasback) {
				task.flag = true;
			}
			// The angle is truncated, so 90.7 becomes 90.
			task.degree = (int) angle;
			Bitmap bitmap = BitmapTools.decodeBitmapFromResource(
					mContext.getResources(), R.drawable.white,200, 240);
			final BitmapWorkerTask.AsyncDrawable asyncDrawable = new BitmapWorkerTask.AsyncDrawable(
					mContext.getResources(), bitmap, task);
			imageView.setImageDrawable(asyncDrawable);
			task.execute(path);
		}
	}

	public void loadBitmap2(ImageView imageView, String imageKey) {
		// Callers check that the cache holds the key before calling this.
		imageView.setImageDrawable(mapp.getBitmapFromMemCache(imageKey));
	}

	/**
	 * Moves one item, adding it before removing the old copy. Example [A,B,C,D] moving 1 to 3: add
	 * at 4 gives [A,B,C,D,B], then remove 1 gives [A,C,D,B]. Moving 3 to 1: add at 1 gives
	 * [A,D,B,C,D], then remove 4 gives [A,D,B,C]. Item position fields are left to updateList.
	 */
	public void update(int oldPostion, int newPosition) {
		mapp.setIslistchanged(true);
		holdPosition = newPosition;
		Recycler_PhotoDao dragItemInfo = list.get(oldPostion);// 取出需要拖动的item信息
		Log.i("TAG", "position=========" + oldPostion + " " + newPosition
				+ "  " + list.get(oldPostion).getPosition() + " "
				+ list.get(newPosition).getPosition());
		if (oldPostion < newPosition) {
			list.add(newPosition + 1, dragItemInfo);// 插入到拖动后的位置
			list.remove(oldPostion);// 删除之前的位置
		} else {

			list.add(newPosition, dragItemInfo);
			list.remove(oldPostion + 1);
		}
		isChanged = true;

		this.notifyDataSetChanged();

	}

	public void showDropItem(boolean showItem) {
		ShowItem = showItem;
	}

	/**
	 * IDs equal indices, so an ID follows the slot rather than the item after a drag.
	 */
	public long getItemId(int position) {
		return position;
	}
	
	public int getCount() {
		return list.size();
	}
	
	public Object getItem(int position) {
		return list.get(position);
	}
	
	/**
	 * Syncs stored positions with list order. After [A,C,D,B], item B gets position 3.
	 */
	public void updateList(){
		for (int i = 0; i < list.size(); i++) {
			list.get(i).setPosition(i);
		}
		Log.i("TAG", "========drag");
	}

	/**
	 * 根据手机的分辨率从 dip 的单位 转成为 px(像素)
	 */
	private int dip2px(float dpValue) {
		final float scale = mContext.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel, e.g. 10dp at density 1.33
		// gives 13.3 + 0.5, which becomes 13.
		return (int) (dpValue * scale + 0.5f);
	}

	public interface OnItemClickListener {
		public void onClick(View view, int postion);
		public void onItemClick(View view, int postion);
	}

	private MoreDragGridAdapter.OnItemClickListener onItemClickListener;
}
