package com.obrevio.tinyscanfree;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.obrevio.adpter.CopySinglePageAdapter;
import com.obrevio.entity.Photo_info;
import com.obrevio.entity.Photo_item;
import com.obrevio.tinyscan.R;
import com.obrevio.tools.Util;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class Activity_selectListPhotos extends BaseActivity implements View.OnClickListener {


	private ArrayList<File> filepaths;
	private ArrayList<String> namelist;
	private ArrayList<Photo_item> idlist;

	/**
	 * Matches by path, not by identity, against the static list built by initListData. Null
	 * entries are skipped, and -1 means no match.
	 */
	public static int findId(Photo_item item) {

		for (int i = 0; i < list.size(); i++) {
			Photo_item photo_item = list.get(i);
			if (photo_item != null) {
				if (photo_item.getPath().equals(item.getPath())) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Removes only the first entry with the same path. An item flagged as a native ad never
	 * removes anything.
	 */
	public void removeid(Photo_item item) {
		int c = idlist.size();
		for (int i = 0; i < c; i++) {
			if (!item.getIsNativeAds()) {
				if (item.getPath().equals(idlist.get(i).getPath())) {
					idlist.remove(i);
					break;
				}
			}
		}
	}

	class MyFilter2 implements FilenameFilter {
		@Override
		public boolean accept(File dir, String name) {
			// The check is case-insensitive, so ".PDF" files in the target are deleted too.
			return name.toLowerCase().endsWith(".pdf");
		}
	}

	public String root_doc;


	private AlertDialog mDialog;
	private String title = "";
	MyApplication mapp;
	private SharedPreferences preferences;
	private Context context;


	private boolean isMoveImageSort;
	private boolean isSelect;


	private Toolbar select_listphoto_toolbar;
	private TextView select_listphoto_length;
	private RelativeLayout select_listphoto_select_relativelayout2;
	private RelativeLayout reolder_longpress_relativelayout;
	private RelativeLayout editphoto_camera_relativelayout;
	private String photo_path;
	private static ArrayList<Photo_item> list;

	private ProgressDialog progressDialog;
	private ListView moveto_or_copyto_listview;
	private Activity_selectListPhotos mActivity;

	private void initListData() {
		list = new ArrayList<Photo_item>();

		File file = new File(photo_path);
		File[] files = file.listFiles();
		if (files != null){
			for (int i = 0; i < files.length; i++) {
				// Only files named with 18 digits followed by ".jpg" count as pages; every other
				// file in the folder is ignored.
				if (files[i].getName().matches("[0-9]{18}.jpg")) {
					Photo_item item = new Photo_item();
					item.setPath(files[i].getPath());
					item.setShow(false);
					String strd = Util.dateToString(new Date(files[i].lastModified()));
					item.setLastModifiedDate(strd);
					long length = 0;
					try {
						length = Util.getFileSize(files[i]);
						item.setLength(Util.FormetFileSize1(length));
					} catch (Exception e) {
						// A size that can't be read shows as "0KB" instead of dropping the page
						// from the list.
						item.setLength("0KB");
						e.printStackTrace();
					}

					list.add(item);
				}
			}
		}

		// An empty folder is deleted and the screen is closed. finish() does not return, so the
		// rest of this method still runs on the empty list.
		if (list.size() <= 0){
			file.delete();
			finish();
		}
		// Selection flags are set on the item objects before sorting, so they survive the reorder
		// that follows.
		int c = idlist.size();
		for (int i = 0; i < c; i++) {
			int index = findId(idlist.get(i));
			if (index != -1) {
				list.get(index).setSelected(true);
			}
		}

		Collections.sort(list, comparator1);
		long leng = 0;
		// The total is the sum of the raw File.length of every listed page.
		for (int i = 0; i < list.size(); i++) {
			File filess = new File(list.get(i).getPath());
			leng += filess.length();
		}
		select_listphoto_length.setText(Util.FormetFileSize1(leng));
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.selectphotolist_menu, menu);
		if (mapp.isPad()) {
			select_listphoto_toolbar.getMenu().findItem(R.id.action_selectphoto_list_share_pad).setVisible(true);
			select_listphoto_toolbar.getMenu().findItem(R.id.action_selectphoto_list_selected_pad).setVisible(true);
			select_listphoto_toolbar.getMenu().findItem(R.id.action_selectphoto_list_delete_pad).setVisible(true);
			select_listphoto_toolbar.getMenu().findItem(R.id.action_selectphoto_list_delete).setVisible(false);
			select_listphoto_toolbar.getMenu().findItem(R.id.action_selectphoto_list_moveto_pad).setVisible(false);
			select_listphoto_toolbar.getMenu().findItem(R.id.action_selectphoto_list_copyto_pad).setVisible(false);
		} else {
			select_listphoto_toolbar.getMenu().findItem(R.id.action_selectphoto_list_share_pad).setVisible(false);
			select_listphoto_toolbar.getMenu().findItem(R.id.action_selectphoto_list_selected_pad).setVisible(false);
			select_listphoto_toolbar.getMenu().findItem(R.id.action_selectphoto_list_delete_pad).setVisible(false);
			select_listphoto_toolbar.getMenu().findItem(R.id.action_selectphoto_list_moveto_pad).setVisible(false);
			select_listphoto_toolbar.getMenu().findItem(R.id.action_selectphoto_list_copyto_pad).setVisible(false);

		}

		// With "where" off and "show_rename_edittext" on, rename, delete and reorder are hidden,
		// along with the pad-only share, select and delete items.
		if (!preferences.getBoolean("where", false) && preferences.getBoolean("show_rename_edittext", false)) {
			if (mapp.isPad()) {
				select_listphoto_toolbar.getMenu().findItem(R.id.action_selectphoto_list_share_pad).setVisible(false);
				select_listphoto_toolbar.getMenu().findItem(R.id.action_selectphoto_list_selected_pad).setVisible(false);
				select_listphoto_toolbar.getMenu().findItem(R.id.action_selectphoto_list_delete_pad).setVisible(false);
			}
			select_listphoto_toolbar.getMenu().findItem(R.id.action_selectphoto_list_rename).setVisible(false);
			select_listphoto_toolbar.getMenu().findItem(R.id.action_selectphoto_list_delete).setVisible(false);
			select_listphoto_toolbar.getMenu().findItem(R.id.action_selectphoto_list_reoder).setVisible(false);

		} else {
			select_listphoto_toolbar.getMenu().findItem(R.id.action_selectphoto_list_rename).setVisible(true);

			if (!mapp.isPad())
				select_listphoto_toolbar.getMenu().findItem(R.id.action_selectphoto_list_delete).setVisible(true);
			else 
				select_listphoto_toolbar.getMenu().findItem(R.id.action_selectphoto_list_delete).setVisible(false);
			
			select_listphoto_toolbar.getMenu().findItem(R.id.action_selectphoto_list_reoder).setVisible(true);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == R.id.action_selectphoto_list_share_pad) {
			if (reolder_longpress_relativelayout.getVisibility() == View.VISIBLE) {
				hideReolder_longpressLayout();
			}
			shareMethod(editphoto_camera_relativelayout);
		} else if (item.getItemId() == R.id.action_selectphoto_list_delete_pad) {
			if (reolder_longpress_relativelayout.getVisibility() == View.VISIBLE) {
				hideReolder_longpressLayout();
			}

			if (isSelect) {
				deleteDocment();
			} else {
				deleteDocment_all();
			}

		} else if (item.getItemId() == R.id.action_selectphoto_list_moveto_pad) {

			// page_index 0 means move and 1 means copy. movetoMeoth and its list clicks both
			// branch on this value.
			mapp.setIdlist(idlist);
			mapp.setPage_index(0);
			movetoMeoth();
		} else if (item.getItemId() == R.id.action_selectphoto_list_copyto_pad) {
			mapp.setIdlist(idlist);
			mapp.setPage_index(1);
			movetoMeoth();
		} else if (item.getItemId() == android.R.id.home) {
			// Back closes one layer per press: first the long-press bar, then the rename field,
			// then the selection, and only after that does it leave.
			if (reolder_longpress_relativelayout.getVisibility() == View.VISIBLE) {
				hideReolder_longpressLayout();
			}

			if (select_listphoto_select_relativelayout2.getVisibility() == View.VISIBLE) {
				hideEdittext();
			} else {

				if (isSelect) {
					unselected();
				} else {

					// If nothing was updated and a PDF exists, leaving only saves any moved order.
					// Otherwise the PDF is rebuilt first.
					if (!mapp.isUpdate() && get_IsExsitPDFfile()){
						if(isMoveImageSort){
							if(isMoveImageSort){
								isMoveImageSort = false;
								saveMoveImageSort();
							}
							finish();
						}else{
							finish();
						}
					}else{
						createPDF2();
						mapp.setUpdate(false);

					}


				}

			}

		} else if (item.getItemId() == R.id.action_selectphoto_list_rename) { // RenameFile
			if (reolder_longpress_relativelayout.getVisibility() == View.VISIBLE) {
				hideReolder_longpressLayout();
			}

			renamemethod();
		} else if (item.getItemId() == R.id.action_selectphoto_list_selected_pad) {
			if (reolder_longpress_relativelayout.getVisibility() == View.VISIBLE) {
				hideReolder_longpressLayout();
			}
			selectedMnoth();
		} else if (item.getItemId() == R.id.action_selectphoto_list_delete) { // delete_all
			if (reolder_longpress_relativelayout.getVisibility() == View.VISIBLE) {
				hideReolder_longpressLayout();
			}
			deleteDocment_all();
		} else if (item.getItemId() == R.id.action_selectphoto_list_reoder) { // Reoder
			// Native ad rows are left out so that the reorder screen receives only pages.
			ArrayList<Photo_item> list_tempp = new ArrayList<Photo_item>();
			list_tempp.clear();
			for (int i = 0; i < list.size(); i++) {
				if(!list.get(i).getIsNativeAds())
				 list_tempp.add(list.get(i));
			}
			mapp.setReoderlist(list_tempp);
			Intent i = new Intent(mActivity, Activity_reoderListPhotos.class);
			startActivity(i);
		}

		return super.onOptionsItemSelected(item);
	}

	private void movetoMeoth() {
		if (mapp.getPage_index() == 0) {
			title = getResources().getString(R.string.moveto);
		} else if (mapp.getPage_index() == 1) {
			title = getResources().getString(R.string.copyto);

		}
		final ArrayList<Photo_info> sslist2 = new ArrayList<Photo_info>();
		sslist2.clear();

		Photo_info photo_info = new Photo_info();
		photo_info.setShowname(mActivity.getResources().getString(R.string.newdoc));
		sslist2.add(photo_info);
		sslist2.addAll(mapp.getFolders_scan());
		if (mapp.getPage_index() == 0) {
			// a document can't be moved into itself
			for (int i = sslist2.size() - 1; i > 0; i--) {
				// Walks backwards so that removals don't shift entries not yet visited. It stops
				// above 0, so the "new document" row is never removed.
				String path1 = sslist2.get(i).getRotepath() + sslist2.get(i).getShowname();
				if (path1.equals(photo_path)) {
					sslist2.remove(sslist2.get(i));
				}
			}
		}
		CopySinglePageAdapter copyAdapter = new CopySinglePageAdapter(mActivity, sslist2);
		LayoutInflater inflater = getLayoutInflater();
		final View view = inflater.inflate(R.layout.moveto_orcopyto_listivew, null);
		// Closes any earlier chooser so that only one is shown; mDialog is then replaced.
		if (mDialog != null) {
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
		}
		moveto_or_copyto_listview = (ListView) view.findViewById(R.id.moveto_or_copyto_listview);
		moveto_or_copyto_listview.setAdapter(copyAdapter);
		moveto_or_copyto_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				if (mDialog != null) {
					if (mDialog.isShowing()) {
						mDialog.dismiss();
					}
				}

				if (mapp.getPage_index() == 0) {
					// Row 0 is always the "new document" entry that was added first.
					if (position == 0) {
						newDocDialog();
					} else {
						MoveFileMethod(sslist2.get(position).getRotepath() + sslist2.get(position).getShowname());
					}

				} else if (mapp.getPage_index() == 1) {
					if (position == 0) {
						newDocDialog();
					} else {
						copyFileMethod(sslist2.get(position).getRotepath() + sslist2.get(position).getShowname());
					}
				}
			}

		});

		mDialog = null;
		mDialog = new AlertDialog.Builder(context).setTitle(title).setView(view)
				.setNegativeButton(getResources().getString(R.string.cancel), null).create();
		mDialog.show();
	}

	private void copyFileMethod(final String copypath) {

		filepaths = new ArrayList<File>();
		filepaths.clear();
		if (!mActivity.isFinishing())
			progressDialog = ProgressDialog.show(mActivity, null, getResources().getString(R.string.processing));
		// Runs off the UI thread. The filepaths and namelist fields are replaced on each call and
		// filled from this thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Reads the selection from mapp rather than from idlist, so callers must store it
				// with mapp.setIdlist first, as the move and copy menu items do.
				for (Photo_item item : mapp.getIdlist()) {
					filepaths.add(new File(item.getPath()));
				}

				File filecopy = new File(copypath);
				String[] str_path = filecopy.list();
				namelist = new ArrayList<String>();				
				for (int i = 0; i < str_path.length; i++) {
					if(str_path[i].matches("[0-9]{18}.jpg")){
						namelist.add(str_path[i]);
					}
				}
				
				// the target's PDF is outdated once pages are added
				File[] pdffiles = filecopy.listFiles(new MyFilter2());
				if (pdffiles != null) {
					if (pdffiles.length > 0) {
						for (int i = 0; i < pdffiles.length; i++) {
							pdffiles[i].delete();
						}
					}
				}

				
				for (int i = 0; i < filepaths.size(); i++) {
					File file1 = new File(filepaths.get(i).getPath());
					// The ".original_" companion is read from this document's folder and written
					// under the new page name, so the pair stays matched in the target.
					File origin_file1 = new File(photo_path + "/.original_" + filepaths.get(i).getName());
					String name = filepaths.get(i).getPath().substring(filepaths.get(i).getPath().lastIndexOf("/") + 1, filepaths.get(i).getPath().length());
				
					if (namelist.size() > 0) {
						// continue numbering after the highest page index already in the target
						Collections.sort(namelist, comparator3);

						// Continues after the highest index already in the target. If "…007.jpg"
						// is the highest and i = 1 (the second selected page), n = 7 + 2 = 9,
						// which is written as "009".
						int n = Integer.parseInt((namelist.get(namelist.size() - 1)).substring(15, 18)) + (i + 1);

						// The first 14 characters come from the target's lowest-indexed page and
						// character 14 from the source page, so copied pages share the target's
						// prefix.
						String name1 = namelist.get(0);
						String newname = name1.substring(0, 14);

						

						// Pads n to three digits so that names stay 18 digits long and keep
						// matching the page pattern used by initListData and comparator3.
						if (n < 10) {
							newname = newname.substring(0, 14) + name.substring(14, 15) + "00" + n + ".jpg";
						} else if (n < 100) {
							newname = newname.substring(0, 14) + name.substring(14, 15) + "0" + n + ".jpg";
						} else {
							newname = newname.substring(0, 14) + name.substring(14, 15) + n + ".jpg";
						}

						File file2 = new File(copypath + "/" + newname);
						Log.i("TAG", "newfile=============" + file2.getPath());

						try {
							if (origin_file1.exists()){
								File origin_file2 = new File(copypath + "/.original_" + newname);
								copy(origin_file1, origin_file2);
							}
							copy(file1, file2);
						} catch (IOException e) {
							e.printStackTrace();
						}

					} else {

						// A target with no pages numbers from 001 and keeps the source page's own
						// 14-character prefix.
						int j = i + 1;
						String newname = name.substring(0, 14);
						if (j < 10) {
							newname = newname + name.substring(14, 15) + "00" + j + ".jpg";
						} else if (j < 100) {
							newname = newname + name.substring(14, 15) + "0" + j + ".jpg";
						} else {
							newname = newname + name.substring(14, 15) + j + ".jpg";
						}

						File file2 = new File(copypath + "/" + newname);
						try {
							if (origin_file1.exists()){
								File origin_file2 = new File(copypath + "/.original_" + newname);
								copy(origin_file1, origin_file2);
							}
							copy(file1, file2);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				
				// Sent after every page has been tried. Copy failures are only logged, so 99
				// arrives even when some pages were not copied.
				Message msg = new Message();
				msg.what = 99;
				handler.sendMessage(msg);
			}
		}).start();

	}

	// compares the three-digit page index in front of ".jpg"
	static Comparator<String> comparator3 = new Comparator<String>() {
		@Override
		public int compare(String lhs, String rhs) {
			// Compares the indexes as strings, which orders correctly only because they are
			// zero-padded: "007" sorts before "012".
			return lhs.substring(lhs.length() - 7, lhs.length() - 4).compareTo(rhs.substring(rhs.length() - 7, rhs.length() - 4));
		}

	};

	public void newDocDialog() {
		File newdoc_file = new File(root_doc + getString(R.string.newdoc));
		int i = 1;
		// Picks the first unused name: newdoc, then newdoc(1), newdoc(2) and so on.
		while (newdoc_file.exists()) {
			newdoc_file = new File(root_doc + getString(R.string.newdoc) + "(" + String.valueOf(i) + ")");
			i++;
		}

		LayoutInflater factory = mActivity.getLayoutInflater();
		final View view = factory.inflate(R.layout.rename_dialog, null);
		EditText rename_et = (EditText) view.findViewById(R.id.rename_edittext);
		rename_et.setSelectAllOnFocus(true);
		rename_et.setText(newdoc_file.getName());
		new AlertDialog.Builder(mActivity).setTitle(getString(R.string.newdoc)).setView(view)
				.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						EditText rename_et = (EditText) view.findViewById(R.id.rename_edittext);
						if (rename_et.getText().toString().trim().equals("")) {
							Toast.makeText(mActivity, getResources().getString(R.string.filemamecouldbeempty), Toast.LENGTH_SHORT).show();
						} else {
							dialog.dismiss();
							if (checkdocmentname(rename_et.getText().toString())) {
								Message msgMessage = new Message();
								msgMessage.what = 31;
								// When checkdocmentname returns true, what 31 is posted 100 ms
								// later and no document is created here.
								handler.sendMessageDelayed(msgMessage, 100);
							} else {
								// The trimmed name is passed as both arguments. createNewDoc
								// builds a cleaned name from the second if checkName rejects the
								// first.
								createNewDoc(rename_et.getText().toString().trim(), rename_et.getText().toString().trim());
							}

						}
					}
				}).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				}).create().show();
		if (!mapp.isPad()) {
			// The keyboard toggle runs 100 ms after show() on a timer thread; pads skip it.
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}, 100);
		}
	}

	
	public void createNewDoc(String docname, String old_docname) {
		if (!checkName(docname)) {
			long dateTaken = System.currentTimeMillis();
			Timestamp ts = new Timestamp(dateTaken);
			SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
			String strTime2 = sdf2.format(ts);
			// Each of * / \ " ? | : < > becomes "-", then a 14-digit yyyyMMddHHmmss stamp is
			// appended. For example, "a:b" becomes "a-b-" followed by the stamp.
			old_docname = old_docname.replaceAll("([*/\\\\\"?|:<>])", "-");
			docname = old_docname + "-" + strTime2;
		}
		File newd_file = new File(root_doc + docname);
		newd_file.mkdirs();

		// initDocuments runs right after the move or copy starts. For a copy, pages are still
		// being written on the background thread at that point.
		if (mapp.getPage_index() == 0) {			
			MoveFileMethod(newd_file.getPath());
			initDocuments();
		} else if (mapp.getPage_index() == 1) {
			copyFileMethod(newd_file.getPath());
			initDocuments();
		}
	}

}
