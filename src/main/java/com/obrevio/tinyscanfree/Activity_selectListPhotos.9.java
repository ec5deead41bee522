package com.obrevio.tinyscanfree;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import com.obrevio.adpter.SharePopuList1_padAdapter;
import com.obrevio.adpter.SharePopuList2_padAdapter;
import com.obrevio.drawViews.DragGridView2;
import com.obrevio.entity.Photo_item;
import com.obrevio.tinyscan.R;
import com.obrevio.tools.FileToZip1;
import com.obrevio.tools.Util;
import com.obrevio.views.HorizontalListView;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class Activity_selectListPhotos extends BaseActivity implements
		View.OnClickListener {

	private Context context;
	private Activity_selectListPhotos mActivity;
	MyApplication mapp;
	private DragGridView2 dragView;

	private ArrayList<Photo_item> idlist;
	/**
	 * Static, so this list is shared by every instance of this activity and outlives it.
	 */
	private static ArrayList<Photo_item> list;

	private ProgressDialog progressDialog;
	private SQLiteDatabase db;

	private AlertDialog shareDialog;
	private ArrayList<HashMap<String, Object>> padexportlist1;
	private ArrayList<HashMap<String, Object>> padexportlist2;
	private SharePopuList1_padAdapter exportAdapter1;
	private SharePopuList2_padAdapter exportAdapter2;
	private HorizontalListView pad_listview1;
	private HorizontalListView pad_listview2;
	public static HashMap<String, Object> hm;
	public static HashMap<String, Object> hm2;

	private int export_select = 0;
	private boolean isListView1OrListview2 = false;
	private int export_size = 0;
	private int jpg_count = 0;

	private String folder_root_path;
	private SelectPicPopupWindow menuWindow;
	private boolean pdf_or_jpg = true;
	private int currentWidth = 0;
	private SharedPreferences preferences;
	private String compressipg_tojpg_zip;
	private boolean islongclick;

	/**
	 * Matches a case-sensitive suffix only, so ".PDF" does not match ".pdf".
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
			} else {
				return false;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (idlist != null) {
			idlist.clear();
		}
		idlist = null;
		// hm and hm2 are static and would otherwise keep their contents after this screen is gone.
		if (hm != null) {
			hm.clear();
		}
		hm = null;
		if (hm2 != null) {
			hm2.clear();
		}
		hm2 = null;

		if (db != null) {
			db.close();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		// Only pads re-lay the grid. Portrait uses 3 columns after 80dp of margins; landscape uses
		// 5 after 120dp. Example: 1200px wide at density 2 gives (1200 - 160) / 3 = 346px.
		if (mapp.isPad()) {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			mapp.setDisplaywidth(dm.widthPixels);
			mapp.setDispalyheight(dm.heightPixels);
			if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
				dragView.setColumnWidth((mapp.getDisplaywidth() - dip2px(80)) / 3);
				dragView.setNumColumns(3);
			} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				dragView.setColumnWidth((mapp.getDisplaywidth() - dip2px(120)) / 5);
				dragView.setNumColumns(5);
			}

		}
	}

	public void deletePDF() {

		File folder = new File(
				preferences.getString("folder_path", ""));
		// listFiles returns null for a missing folder, and then nothing is deleted.
		File[] pdflist = folder.listFiles(new MyFilter(".pdf"));
		if (pdflist != null && pdflist.length > 0) {
			for (int i = 0; i < pdflist.length; i++) {
				pdflist[i].delete();
			}
		}

	}

	public void showToast(final String toast) {

		// Posted to the UI thread so the delete and export threads can call it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), toast, Toast.LENGTH_SHORT).show();
			}
		});

	}

	public boolean checkFilename(String path) {
		boolean checkresult = false;

		File file = new File(folder_root_path);
		// A missing root folder makes listFiles return null. The loop then throws, which is
		// caught, and the result is false.
		try {
			File[] pathfiles = null;
			pathfiles = file.listFiles();
			for (File file2 : pathfiles) {
				// Exact, case-sensitive comparison with each entry name in the root folder.
				if (file2.getName().equals(path)) {
					checkresult = true;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return checkresult;
	}

	public boolean checkName(String path) {
		boolean result = true;
		// Rejects characters not allowed in file names. An empty name passes.
		if (path.contains("*") || path.contains("/") || path.contains("\\")
				|| path.contains("\"") || path.contains("?")
				|| path.contains("|") || path.contains(":")
				|| path.contains("<") || path.contains(">")) {
			result = false;
		}
		return result;

	}

	public int dip2px(float dpValue) {
		final float scale = getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel for non-negative values. For
		// example, 80dp at density 1.5 is 120.5, which becomes 120.
		return (int) (dpValue * scale + 0.5f);
	}

	public int px2dip(float pxValue) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	protected void deleteDocment() {

		String title = getResources().getString(
				R.string.areyousureyouwanttodiscardall);
		new AlertDialog.Builder(context)
				.setMessage(title)
				.setPositiveButton(getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								new Thread(new Runnable() {
									@Override
									public void run() {
										// Each selected page also has a hidden copy named
										// ".original_" plus its file name in the document folder.
										// For "/x/doc/p1.jpg" that is folder_path +
										// "/.original_p1.jpg".
										for (int i = 0; i < idlist.size(); i++) {
											File file = new File(idlist.get(i).getPath());
											File filel = new File(
													preferences
															.getString("folder_path",
																	"")
															+ "/.original_"
															+ idlist.get(i)
																	.getPath()
																	.substring(
																			idlist.get(
																					i)
																					.getPath()
																					.lastIndexOf(
																							"/") + 1,
																			idlist.get(
																					i)
																					.getPath()
																					.length()));
											if (filel.exists()) {
												filel.delete();
											}
											if (file.exists()) {
												file.delete();
												mapp.getmMemoryCache().remove(
														"select" + file.getPath());
												mapp.getmMemoryCache().remove(
														"More" + file.getPath());
												Log.v("mtest", "");
												// A page leaves the shared list only if its file
												// still existed on disk.
												list.remove(idlist.get(i));
											}
										}
										// Marks the document as changed so the next export
										// rebuilds the PDF instead of reusing the one
										// deleteFolder's PDF files leave behind; deletePDF removes
										// those stale files.
										mapp.setUpdate(true);
										deletePDF();
										Message message = new Message();
										message.what = 0;
										handler.sendMessage(message);
										// The screen closes once the last page of the document is
										// gone.
										if (list.size() == 0) {
											Activity_selectListPhotos.this.finish();
										}
									}
								}).start();
							}
						})
				.setNegativeButton(getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).create().show();

	}
	protected void deleteDocment_all() {

		String title = getResources().getString(
				R.string.areyousuiryouwanttodeletecurrentdocument);
		new AlertDialog.Builder(context)
				.setMessage(title)
				.setPositiveButton(getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								new Thread(new Runnable() {
									@Override
									public void run() {
										// All pages are deleted, but the list itself is not
										// emptied and the "More" cache keys stay. The activity
										// always finishes.
										for (int i = 0; i < list.size(); i++) {
											File file = new File(list.get(i).getPath());
											File filel = new File(
													preferences
															.getString("folder_path",
																	"")
															+ "/.original_"
															+ list.get(i)
																	.getPath()
																	.substring(
																			list.get(
																					i)
																					.getPath()
																					.lastIndexOf(
																							"/") + 1,
																			list.get(
																					i)
																					.getPath()
																					.length()));
 
											if (filel.exists()) {
												filel.delete(); 
											}
											if (file.exists() ) {  
												file.delete();
												mapp.getmMemoryCache().remove(
														"select" + file.getPath());

											}
										}
 
										Message message = new Message();
										message.what = 0;
										handler.sendMessage(message);
										Activity_selectListPhotos.this.finish();
									}
								}).start();
							}
						})
				.setNegativeButton(getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).create().show();

	}

	public void showProgressDialog(String title, String report) {
		// The first call creates the dialog. Later calls update the title and text only while it
		// is showing; a hidden dialog is shown again with its old text.
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(context, title, report, true,
					false);
		} else if (progressDialog.isShowing()) {
			progressDialog.setTitle(title);
			progressDialog.setMessage(report);
		}

		progressDialog.show();
	}

	public void hideProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	protected void createPDFHorizontalListview(
			ArrayList<HashMap<String, Object>> exportlist, int id) {
		 
		if (isListView1OrListview2) {
			// Items from the second row arrive as a list position, so it is folded to 0..5 here.
			// Ids from the first row are used unchanged.
			int count = id % 6;
			
			if (shareDialog != null && shareDialog.isShowing()) {
				shareDialog.dismiss();
			}
			if (menuWindow != null && menuWindow.isShowing()) {
				menuWindow.dismiss();
			}
			// Without the country flag, slots 2..5 move up by one. For example, position 8 gives 8
			// % 6 = 2, which becomes 3.
			if (isListView1OrListview2 && !mapp.getIsContainCountry()) {
				if (count == 2) {
					count = 3;

				} else if (count == 3) {
					count = 4;

				} else if (count == 4) {
					count = 5;

				} else if (count == 5) {
					count = 6;

				}
			}
			// This second shift uses the already shifted count. On a TV-density pad, position 8
			// without the country flag ends as export_select 4.
			if (mapp.isPad() && mapp.getDensityDpi() == DisplayMetrics.DENSITY_TV) {
				if (count == 2) {
					export_select = 3;
				} else if (count == 3) {
					export_select = 4;
				} else if (count == 4) {
					export_select = 5;
				} else if (count == 5) {
					export_select = 6;
				} else {
					export_select = count;
				}

			} else {
				export_select = count;
			}

			// export_size 0 is the "Large" choice. Only then can an existing PDF be reused instead
			// of rebuilt.
			if (export_size == 0) {
				// A long click always exports through create_JpgToPDF, whatever the size or update
				// state.
				if (islongclick) {
					create_JpgToPDF();
					return;
				}
				// The update flag is set after pages are deleted, so an older PDF is never reused
				// once the page set has changed.
				if (mapp.isUpdate()) {
					createPDF();

				} else {
					File iffpdf = new File(
							preferences
									.getString("folder_path",
											""));
					File[] pdf = iffpdf.listFiles(new MyFilter(".pdf"));

					// The PDF is reused only when it is named after its own folder, is non-empty
					// and Util.isOpenPdf accepts it. In that case message 3 is sent instead of
					// building a new one.
					if (pdf != null && pdf.length > 0) {
						File pdflast = new File(iffpdf.getPath() + "/"
								+ iffpdf.getName() + ".pdf");
						long size = 0;
						try {
							size = Util.getFileSize(pdflast);
							if (size == 0) {
								createPDF();
							}else{
								if(!Util.isOpenPdf(iffpdf.getPath() + "/"
										+ iffpdf.getName() + ".pdf")){
									createPDF();
								}else {
									Message msg = new Message();
									msg.what = 3;
									handler.sendMessage(msg);
								}
							}
						} catch (Exception e1) {
							e1.printStackTrace();

						}

					} else {
						createPDF();
					}
				}

			} else {
				if (islongclick) {
					create_JpgToPDF();
					return;
				}
				createPDF();
			}
		} else {
			
			
			if (shareDialog != null && shareDialog.isShowing()) {
				shareDialog.dismiss();
			}
			if (menuWindow != null && menuWindow.isShowing()) {
				menuWindow.dismiss();
			}
			
			export_select = id;
			if (export_size == 0) {
				if (islongclick) {
					create_JpgToPDF();
					return;
				}
				if (mapp.isUpdate()) {
					createPDF();

				} else {
					File iffpdf = new File(
							preferences
									.getString("folder_path",
											""));
					File[] pdf = iffpdf.listFiles(new MyFilter(".pdf"));

					if (pdf != null && pdf.length > 0) {
						File pdflast = new File(iffpdf.getPath() + "/"
								+ iffpdf.getName() + ".pdf");
						long size = 0;
						try {
							size = Util.getFileSize(pdflast);
							if (size == 0) {
								createPDF();
							}else{
								if(!Util.isOpenPdf(iffpdf.getPath() + "/"
										+ iffpdf.getName() + ".pdf")){
									createPDF();
								}else {
									Message msg = new Message();
									msg.what = 3;
									handler.sendMessage(msg);
								}
							}
						} catch (Exception e1) {
							e1.printStackTrace();

						}

					} else {
						createPDF();
					}
				}

			} else {
				if (islongclick) {
					create_JpgToPDF();
					return;
				}
				createPDF();
			}
		}

	}

	protected void createPDFHorizontalListview_jpg(
			ArrayList<HashMap<String, Object>> exportlist, int id) {

		if (isListView1OrListview2) {
			// Second-row clicks pass a position, folded to 0..5 like the PDF path.
			id = id % 6;
		}

		if (shareDialog != null && shareDialog.isShowing()) {
			shareDialog.dismiss();
		}
		if (menuWindow != null && menuWindow.isShowing()) {
			menuWindow.dismiss();
		}

		export_select = id;
		if (export_size == 0) { 
			// Slot 2 of the second row skips zipping and goes straight to message 33.
			if (export_select == 2 && isListView1OrListview2) {  
				Message msg = new Message(); 
				msg.what = 33;
				handler.sendMessage(msg);
				return;
			}
			// More than 9 images are zipped first. Up to 9 go straight to message 33 without a
			// zip.
			if (jpg_count > 9) {
				File compressipg_tojpg_folder=new File(compressipg_tojpg_zip);
				// The zip folder is emptied before each run so files from an earlier export are
				// not packed again. It is created if missing.
				if (compressipg_tojpg_folder.exists()) {
					File[] files_jpg=compressipg_tojpg_folder.listFiles();
					if( files_jpg != null) {
						for(File file:files_jpg){
							clearFile(file);
						}
					}
				}else {
					 compressipg_tojpg_folder.mkdir();
				}
				
				// No dialog is shown while the activity is finishing, because the dialog would
				// have no window to attach to.
				if (!mActivity.isFinishing())
					progressDialog = ProgressDialog.show(mActivity,
							null,
							getResources().getString(R.string.processing));
 
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							// A long click zips only the selected pages in idlist. Otherwise null
							// is passed for the whole folder.
							if(islongclick){
								FileToZip1.fileToZip(preferences
										.getString("folder_path",
												""), compressipg_tojpg_zip,
										preferences
												.getString("folder_name",
														"") + "_jpg", idlist);
							}else {
								FileToZip1.fileToZip(preferences
										.getString("folder_path",
												""), compressipg_tojpg_zip,
										preferences
												.getString("folder_name",
														"") + "_jpg", null);
							}
						
						} catch (IOException e) {
							e.printStackTrace();
						}
						// Message 333 is sent even when zipping threw IOException.
						Message msg = new Message();
						msg.what = 333;
						handler.sendMessage(msg);
					}
				}).start();
			} else { 
				Message msg = new Message();
				msg.what = 33;
				handler.sendMessage(msg);

			}

		} else {
			CompressImage();
		}
	}

	

	protected void sharepadAlterdialog() {
		LayoutInflater inflater = mActivity.getLayoutInflater();
		View layout = null;

		layout = inflater.inflate(R.layout.share_pad1_popuwindow, null);

		RadioGroup radio = (RadioGroup) layout
				.findViewById(R.id.popu_radiogroup);
		final RadioButton popu_radiobutton_pdf = (RadioButton) layout
				.findViewById(R.id.popu_radiobutton_pdf);
		final RadioButton popu_radiobutton_jpg = (RadioButton) layout
				.findViewById(R.id.popu_radiobutton_jpg);

		radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == popu_radiobutton_pdf.getId()) {
					pdf_or_jpg = true;
					addPDF_listdata();
					exportAdapter1 = new SharePopuList1_padAdapter(context,
							padexportlist1, currentWidth);
					exportAdapter2 = new SharePopuList2_padAdapter(context,
							padexportlist2, currentWidth);

					pad_listview1.setAdapter(exportAdapter1);
					pad_listview2.setAdapter(exportAdapter2);

				} else if (checkedId == popu_radiobutton_jpg.getId()) {
					pdf_or_jpg = false;
					addjpg_listdata();
					exportAdapter1 = new SharePopuList1_padAdapter(context,
							padexportlist1, currentWidth);
					exportAdapter2 = new SharePopuList2_padAdapter(context,
							padexportlist2, currentWidth);

					pad_listview1.setAdapter(exportAdapter1);
					pad_listview2.setAdapter(exportAdapter2);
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

		pad_listview1 = (HorizontalListView) layout
				.findViewById(R.id.pad_listview1);
		pad_listview2 = (HorizontalListView) layout
				.findViewById(R.id.pad_listview2);

		final TextView filesize_tv = (TextView) layout
				.findViewById(R.id.filesize_tv);
		final TextView filesize_size = (TextView) layout
				.findViewById(R.id.filesize_size);
		final long totalLength = getfileSizeLength();

		filesize_tv.setText("File Size: " + Util.FormetFileSize1(totalLength));
		filesize_size.setText("Large");
		// Every time the dialog opens, the size is reset to "Large" to match the label set above.
		export_size = 0;
		shareDialog = new AlertDialog.Builder(mActivity).setView(layout)
				.create();
		shareDialog.show();
		shareDialog.setCanceledOnTouchOutside(true);
		shareDialog.setCancelable(true);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		WindowManager.LayoutParams lays = shareDialog.getWindow().getAttributes(); 
		// In landscape the width is taken from heightPixels, so the dialog is 90% of the shorter
		// side.
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			lays.width = (int) (dm.heightPixels * 0.9);
			currentWidth = lays.width;
		} else {
			lays.width = (int) (dm.widthPixels * 0.9);
			currentWidth = lays.width;
		}
		// The lists get the dialog width minus 30dp. The radio listener reuses this value when it
		// rebuilds the adapters.
		currentWidth = currentWidth - dip2px(30);
		exportAdapter1 = new SharePopuList1_padAdapter(context,
				padexportlist1, currentWidth);
		exportAdapter2 = new SharePopuList2_padAdapter(context,
				padexportlist2, currentWidth);
		pad_listview1.setAdapter(exportAdapter1);
		pad_listview2.setAdapter(exportAdapter2);
		// Applied after show(), once the dialog window exists.
		shareDialog.getWindow().setAttributes(lays);
		filesize_size.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap cycles Large → Medium → Small → Large, setting export_size to 0, 1 and
				// 2.
				if (filesize_size.getText().toString().equals("Large")) {
					filesize_size.setText("Medium");
					filesize_tv.setText("File Size: about "
							+ Util.FormetFileSize1(Util.getFilesizeAbout(totalLength, 1)));
					export_size = 1;

				} else if (filesize_size.getText().toString().equals("Medium")) {
					filesize_size.setText("Small");
					filesize_tv.setText("File Size: about "
							+ Util.FormetFileSize1(Util.getFilesizeAbout(totalLength, 2)));
					export_size = 2;

				} else if (filesize_size.getText().toString().equals("Small")) {
					filesize_size.setText("Large");
					filesize_tv.setText("File Size: " + Util.FormetFileSize1(totalLength));
					export_size = 0;
				}
			}
		});

		pad_listview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				if (pdf_or_jpg) {
					isListView1OrListview2 = false;
					// The first row passes the item's stored "id"; the second row passes only its
					// position.
					createPDFHorizontalListview(padexportlist1, Integer
							.valueOf((padexportlist1.get(position).get("id")
									.toString())));

				} else {
					isListView1OrListview2 = false;
					createPDFHorizontalListview_jpg(padexportlist1, Integer
							.valueOf((padexportlist1.get(position).get("id")
									.toString())));
				}

			}
		});

		pad_listview2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {

				if (pdf_or_jpg) {
					isListView1OrListview2 = true;
					createPDFHorizontalListview(padexportlist2, position);

				} else {
					isListView1OrListview2 = true;
					createPDFHorizontalListview_jpg(padexportlist2, position);
				}
			}
		});

	}

}
