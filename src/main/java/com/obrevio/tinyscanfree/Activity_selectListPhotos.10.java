package com.obrevio.tinyscanfree;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.obrevio.adpter.SharePopuList1Adapter;
import com.obrevio.adpter.SharePopuList1_padAdapter;
import com.obrevio.adpter.SharePopuList2Adapter;
import com.obrevio.adpter.SharePopuList2_padAdapter;
import com.obrevio.entity.DefulatCloudDao;
import com.obrevio.entity.Photo_item;
import com.obrevio.tinyscan.R;
import com.obrevio.tools.Util;
import com.obrevio.views.HorizontalListView;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Activity_selectListPhotos extends BaseActivity implements View.OnClickListener {
	private static ArrayList<Photo_item> list;
	MyApplication mapp;
	private Context context;
	private Activity_selectListPhotos mActivity;

	/**
	 * This is false after a pick from the cloud row (listview1) and true after a pick from the
	 * action row (listview2).
	 */
	private boolean isListView1OrListview2 = false;
	private int export_size = 0;// 0表示原图大小，1表示中号图片，2表示小号图片。
	private boolean pdf_or_jpg = true;

	private ArrayList<HashMap<String, Object>> padexportlist1;
	private ArrayList<HashMap<String, Object>> padexportlist2;
	private SharePopuList1_padAdapter exportAdapter1;
	private SharePopuList2_padAdapter exportAdapter2;


	private void addPDF_listdata(){
		padexportlist1 = new ArrayList<HashMap<String, Object>>();
		padexportlist2 = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map;

		Boolean isPro = false;
		// Only entries with is_check set are listed. The row id is the entry's index, not its
		// position in the cloud list.
		for (int i = 0; i <Util.getCloudList(mActivity,mapp).size(); i++) {
			if (((DefulatCloudDao) Util.getCloudList(mActivity,mapp).get(i)).isIs_check()) {
				map = new HashMap<String, Object>();
				map.put("id", ((DefulatCloudDao) Util.getCloudList(mActivity,mapp).get(i)).getIndex());
				map.put("isPro", isPro);
				map.put("isEnable", true);
				padexportlist1.add(map);
			}
		}

		for (int i = 0; i < 5; i++) {
			map = new HashMap<String, Object>();
			map.put("id", i);
			// The loop index is not the id. i=3 becomes id 6 and is kept only on API 19 and up,
			// and i=4 becomes id 3. The PDF row order is therefore 0, 1, 2, 6, 3, then 5.
			if(i == 3){
				map.put("id",6);
			}
			if(i == 4){
				map.put("id",3);
			}
			map.put("isPro", isPro);
			map.put("isEnable", true);
			if(i == 3){
				if (Build.VERSION.SDK_INT>=19) {
					padexportlist2.add(map);
				}
			}else{
				padexportlist2.add(map);
			}

		}

		if(!mapp.getIsContainCountry()) {
			// Index 2 always holds id 2 here, because rows 0 to 2 are added unconditionally before
			// the SDK check. This must run before id 5 is appended.
			padexportlist2.remove(2);
		}

		map = new HashMap<String, Object>();
		map.put("id",5);
		map.put("isPro", isPro);
		map.put("isEnable", true);
		padexportlist2.add(map);

	}



	private void addjpg_listdata(){
		padexportlist1 = new ArrayList<HashMap<String, Object>>();
		padexportlist2 = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map;

		Boolean isPro = false;
		for (int i = 0; i <Util.getCloudList(mActivity,mapp).size(); i++) {
			if (((DefulatCloudDao) Util.getCloudList(mActivity,mapp).get(i)).isIs_check()) {
				map = new HashMap<String, Object>();
				map.put("id", ((DefulatCloudDao) Util.getCloudList(mActivity,mapp).get(i)).getIndex());
				map.put("isPro", isPro);
				map.put("isEnable", true);
				padexportlist1.add(map);
			}
		}

		for (int i = 0; i < 5; i++) {
			// The JPG row list skips ids 2 and 3, giving 0, 1, 4, then 5.
			if (i != 2 && i != 3) {
				map = new HashMap<String, Object>();
				map.put("id", i);
				map.put("isPro", isPro);
				map.put("isEnable", true);
				padexportlist2.add(map);
			}
		}


		map = new HashMap<String, Object>();
		map.put("id",5);
		map.put("isPro", isPro);
		map.put("isEnable", true);
		padexportlist2.add(map);

	}


	private void saveMethod() {
	}

	/**
	 * Builds one ACTION_SEND_MULTIPLE intent per installed app whose package or activity name
	 * contains recName, then offers them through a chooser.
	 */
	public  boolean findAndGotoApp(String recName,ArrayList<Uri> imgs) {  
		
		Intent it = new Intent(Intent.ACTION_SEND_MULTIPLE); 
		it.putExtra(Intent.EXTRA_SUBJECT,"TinyScan");		
	    it.setType("application/pdf");//select all apps that can handle sending
		List pkgAppsList = new ArrayList();
		List<ResolveInfo> mApps = getPackageManager().queryIntentActivities(it, 0);
		if (!mApps.isEmpty()) {
 	        // Convert to Intents
	        for (ResolveInfo info : mApps) {
	            Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);

	            intent.setType("application/pdf");
	            intent.putExtra(Intent.EXTRA_SUBJECT,"TinyScan");
			    // Both names are lowercased before matching, so recName only matches if it is
			    // given in lower case.
			    if (info.activityInfo.packageName.toLowerCase().contains(recName) || 
	                    info.activityInfo.name.toLowerCase().contains(recName)) {
	                intent.putExtra(Intent.EXTRA_STREAM, imgs);
	                intent.setPackage(info.activityInfo.packageName);
	                pkgAppsList.add(intent);
	            }
	        }
		    if (pkgAppsList.size() > 0) {
				// The first matching intent becomes the chooser target. It is removed from the
				// list so it is not offered twice among the initial intents.
				Intent i = Intent.createChooser((Intent)pkgAppsList.remove(0), "Export");
				i.putExtra(Intent.EXTRA_INITIAL_INTENTS, ((ArrayList<Parcelable>)pkgAppsList).toArray(new Parcelable[0]));
				// The result comes back to onActivityResult with request code 4.
				startActivityForResult(i, 4);
				return true;
			}
		}
	    // Returns false when no installed app matches, so the caller can fall back.
	    return false;
	}  
	
	/**
	  * 检测本机IP上的应用端口能否连接，结果通过handler1发送（1可连接，2不可连接）
	  */
	public  void scanport() {
		// A socket connect on the main thread throws NetworkOnMainThreadException, so the probe
		// runs on its own thread and reports through handler1.
		new Thread() {
			@Override
			public void run() {
				try {
					Socket socket = new Socket();
					// Waits at most 2000 ms, so an unreachable port reports 2 after about two
					// seconds.
					socket.connect(new InetSocketAddress(
							Util.getIPAddress(true), mapp.getPort()), 2000);
					 handler1.sendEmptyMessage(1);
				} catch (UnknownHostException e) {
					handler1.sendEmptyMessage(2);
				} catch (IOException e) {
					handler1.sendEmptyMessage(2);
				}
			}
		}.start();
	}

	/**
	 * A full-screen export sheet with a PDF/JPG toggle, a cloud-target row, an action row and a
	 * size selector. Its pdf_or_jpg and list fields shadow the activity's fields of the same
	 * names.
	 */
	class SelectPicPopupWindow extends PopupWindow {

		private ArrayList<HashMap<String, Object>> exportlist1;
		private ArrayList<HashMap<String, Object>> exportlist2;
		private SharePopuList1Adapter exportAdapter1;
		private SharePopuList2Adapter exportAdapter2;
		private HorizontalListView listview1;
		private HorizontalListView listview2;

		private TextView filesize_tv;
		private TextView filesize_size;
		private long totalLength = 0;
		private boolean pdf_or_jpg = true;

		private View mMenuView;

		public SelectPicPopupWindow(final Activity context, final int width) {
			super(context);

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mMenuView = inflater.inflate(R.layout.share_popuwindow, null);

			RadioGroup rg_popu = (RadioGroup) mMenuView
					.findViewById(R.id_2.popu_radiogroup);

			final RadioButton popu_radiobutton_pdf = (RadioButton) mMenuView
					.findViewById(R.id_2.popu_radiobutton_pdf);
			final RadioButton popu_radiobutton_jpg = (RadioButton) mMenuView
					.findViewById(R.id_2.popu_radiobutton_jpg);


			// The listener uses listview1/listview2, which are assigned further down. It must not
			// fire before those lookups run.
			rg_popu.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					if(checkedId ==popu_radiobutton_pdf.getId()){
						pdf_or_jpg = true;
						// This resolves to the popup's own addPDF_listdata, which fills
						// exportlist1/exportlist2. The outer method of the same name fills
						// padexportlist1/padexportlist2, which this popup never reads.
						addPDF_listdata();
						exportAdapter1 = new SharePopuList1Adapter(context, exportlist1, width);
						exportAdapter2 = new SharePopuList2Adapter(context, exportlist2, width);

						listview1.setAdapter(exportAdapter1);
						listview2.setAdapter(exportAdapter2);
					}else if(checkedId == popu_radiobutton_jpg.getId()){
						pdf_or_jpg = false;
						addjpg_listdata();

						exportAdapter1 = new SharePopuList1Adapter(context, exportlist1, width);
						exportAdapter2 = new SharePopuList2Adapter(context, exportlist2, width);

						listview1.setAdapter(exportAdapter1);
						listview2.setAdapter(exportAdapter2);
					}
				}
			});

			if (popu_radiobutton_pdf.isChecked()) {
				pdf_or_jpg = true;
				addPDF_listdata();
			} else {
				pdf_or_jpg = false;
				addjpg_listdata();
			}


			exportAdapter1 = new SharePopuList1Adapter(context, exportlist1, width);
			exportAdapter2 = new SharePopuList2Adapter(context, exportlist2, width);

			listview1 = (HorizontalListView) mMenuView
					.findViewById(R.id_2.listview1);

			listview2 = (HorizontalListView) mMenuView
					.findViewById(R.id_2.listview2);
			filesize_tv = (TextView) mMenuView.findViewById(R.id_2.filesize_tv);
			filesize_size = (TextView) mMenuView
					.findViewById(R.id_2.filesize_size);
			totalLength = getfileSizeLength();

			filesize_tv.setText("File Size: "
					+ Util.FormetFileSize1(totalLength));
			filesize_size.setText("Large");
			// Resets the outer export_size so it agrees with the "Large" label shown on open.
			export_size = 0;
			listview1.setAdapter(exportAdapter1);
			listview2.setAdapter(exportAdapter2);
			// 设置SelectPicPopupWindow的View
			this.setContentView(mMenuView);
			// 设置SelectPicPopupWindow弹出窗体的宽
			this.setWidth(LayoutParams.MATCH_PARENT);
			// 设置SelectPicPopupWindow弹出窗体的高
			this.setHeight(LayoutParams.MATCH_PARENT);
			// 设置SelectPicPopupWindow弹出窗体可点击
			this.setFocusable(true);
			// 设置SelectPicPopupWindow弹出窗体动画效果
			this.setAnimationStyle(R.style.AnimBottom);
			// 实例化一个ColorDrawable颜色为半透明
			ColorDrawable dw = new ColorDrawable(0x4C000000);
			// 设置SelectPicPopupWindow弹出窗体的背景
			this.setBackgroundDrawable(dw);

			mMenuView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					// Taps above pop_layout's top edge dismiss the popup on release. Returning
					// true consumes every touch, so nothing passes through to the activity.
					int height = mMenuView.findViewById(R.id_2.pop_layout)
							.getTop();
					int y = (int) event.getY();
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (y < height) {
							dismiss();
						}
					}
					return true;
				}
			});

			filesize_size.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The label text is the state. The cycle is Large (0) → Medium (1) → Small (2)
					// → Large, matching the export_size codes. Renaming any label breaks the
					// cycle.
					if (filesize_size.getText().toString().equals("Large")) {
						filesize_size.setText("Medium");
						filesize_tv
								.setText("File Size: about "
										+ Util.FormetFileSize1(Util
												.getFilesizeAbout(totalLength,
														1)));
						export_size = 1;
					} else if (filesize_size.getText().toString()
							.equals("Medium")) {
						filesize_size.setText("Small");
						filesize_tv
								.setText("File Size: about "
										+ Util.FormetFileSize1(Util
												.getFilesizeAbout(totalLength,
														2)));
						export_size = 2;
					} else if (filesize_size.getText().toString()
							.equals("Small")) {
						filesize_size.setText("Large");
						filesize_tv.setText("File Size: "
								+ Util.FormetFileSize1(totalLength));
						export_size = 0;
					}

				}
			});
			listview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					if(pdf_or_jpg){

						isListView1OrListview2 = false;
						// listview1 passes the cloud entry's stored index, parsed from the map
						// value.
						createPDFHorizontalListview(exportlist1,Integer.valueOf(exportlist1.get(position).get("id").toString()));

					}else{
						isListView1OrListview2 = false;
						createPDFHorizontalListview_jpg(exportlist1,Integer.valueOf(exportlist1.get(position).get("id").toString()));
					}

				}

			});

			listview2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id1) {

					if(pdf_or_jpg){
						isListView1OrListview2 = true;
						// Unlike listview1, this passes the row position rather than the stored
						// "id". The two differ once rows are skipped or removed, as in the PDF
						// list.
						createPDFHorizontalListview(exportlist2,position);
					}else{
						isListView1OrListview2 = true;
						createPDFHorizontalListview_jpg(exportlist2,position);
					}

				}
			});
		}

		private void addPDF_listdata() {
			exportlist1 = new ArrayList<HashMap<String, Object>>();
			exportlist2 = new ArrayList<HashMap<String, Object>>();
			HashMap<String, Object> map;
			Boolean isPro = false;
			for (int i = 0; i <Util.getCloudList(mActivity,mapp).size(); i++) {
				if (((DefulatCloudDao) Util.getCloudList(mActivity,mapp).get(i)).isIs_check()) {
					map = new HashMap<String, Object>();
					map.put("id", ((DefulatCloudDao) Util.getCloudList(mActivity,mapp).get(i)).getIndex());
					map.put("isPro", isPro);
					map.put("isEnable", true);
					exportlist1.add(map);
				}
			}

			for (int i = 0; i < 5; i++) {
				map = new HashMap<String, Object>();
				map.put("id", i);
				if(i == 3){
					map.put("id",6);
				}
				if (i == 4) {
					map.put("id", 3);
				}
				map.put("isPro", isPro);
				map.put("isEnable", true);
				if(i == 3){
					if (Build.VERSION.SDK_INT>=19) {
						exportlist2.add(map);
					}
				}else  {
					exportlist2.add(map);
				}

			}

			if(!mapp.getIsContainCountry()) {
				exportlist2.remove(2);
			}

			map = new HashMap<String, Object>();
			map.put("id",5);
			map.put("isPro", isPro);
			map.put("isEnable", true);
			exportlist2.add(map);
		}

		private void addjpg_listdata() {
			exportlist1 = new ArrayList<HashMap<String, Object>>();
			exportlist2 = new ArrayList<HashMap<String, Object>>();
			HashMap<String, Object> map;
			Boolean isPro = false;
			for (int i = 0; i <Util.getCloudList(mActivity,mapp).size(); i++) {
				if (((DefulatCloudDao) Util.getCloudList(mActivity,mapp).get(i)).isIs_check()) {
					map = new HashMap<String, Object>();
					map.put("id", ((DefulatCloudDao) Util.getCloudList(mActivity,mapp).get(i)).getIndex());
					map.put("isPro", isPro);
					map.put("isEnable", true);
					exportlist1.add(map);
				}
			}
			for (int i = 0; i < 5; i++) {
				if (i != 2 && i != 3) {
					map = new HashMap<String, Object>();
					map.put("id", i);

					map.put("isPro", isPro);
					map.put("isEnable", true);
					exportlist2.add(map);
				}
			}


			map = new HashMap<String, Object>();
			map.put("id",5);
			map.put("isPro", isPro);
			map.put("isEnable", true);
			exportlist2.add(map);
		}
	}


	/**
	 * Class that implements the file name selection accepted by the dir.list(filter) method.
	 */
	class MyFilter2 implements FilenameFilter {
		/** Filter to filter out only files with the PDF file ending.
		 *
		 */
		@Override
		public boolean accept(File dir, String name) {
			// Matching is case-insensitive, so "A.PDF" is accepted.
			return name.toLowerCase().endsWith(".pdf");
		}



	}
	public class MyFilter implements FilenameFilter {

		/** The suffix to look for. */
		String name;

		/** The constructor.
		 *
		 * @param name the suffix to look for
		 */
		public MyFilter(String name)
		{
			this.name = name;
		}

		/** Implements the one-method interface.
		 *
		 * @return true if this file is accepted - i.e. ends with the given string
		 */
		@Override
		public boolean accept(File dir, String fileName) {
			// Matching is case-sensitive, and an empty suffix accepts every file.
			if (fileName.endsWith(name)) {
				return true;
			} else {
				return false;
			}

		}



	}


}
