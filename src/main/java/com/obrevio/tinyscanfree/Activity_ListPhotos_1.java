/*
 * Lets the user rename a scanned-document folder and commit deletions and reordering of its
 * photos, which are shown in a draggable grid. onCreate reads the photo list, folder paths and
 * batch flag from the launching Intent. saveMethod renames the folder on disk and records a
 * sanitized real name against the typed display name in the NameMaps table. It then rewrites every
 * photo path and the application's bitmap cache keys, and passes deletions and renumbering to a
 * worker thread. The worker reports back through handler, which sets result code 1 or 2 and
 * finishes the activity; the static list and idlist are shared with that worker and rewritten in
 * place.
 */
package com.obrevio.tinyscanfree;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.appcompat.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obrevio.db.MyDbHelper;
import com.obrevio.drawViews.DragGridAdapter;
import com.obrevio.drawViews.DragGridView;
import com.obrevio.entity.Photo_item;
import com.obrevio.tinyscan.R;
import com.obrevio.tools.BitmapTools;
import com.obrevio.tools.RecyclingBitmapDrawable;
import com.obrevio.tools.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

@SuppressLint("HandlerLeak")
public class Activity_ListPhotos_1 extends BaseActivity {

    /**
     * Grid of photo thumbnails, fed by adapter from list; hidden in batch mode.
     */
    private DragGridView dragView;

    private DragGridAdapter adapter = null;
    /**
     * Photos of the folder in grid order, received as the "mlist" extra; saveMethod and the worker
     * rewrite each item's path in place.
     */
    private static List<Photo_item> list;
    public static HashMap<String, Object> hm = null;
    public static HashMap<String, Object> hm2;

    private ImageView image;
    RelativeLayout ra;

    /**
     * Photos queued for deletion; the worker deletes each one's file and its ".original_"
     * companion, and handler case 0 or 2 clears it.
     */
    public static List<Photo_item> idlist;

    private ProgressDialog progressDialog;

    private Context context;

    private MyDbHelper mDbHelper;

    private SQLiteDatabase db;

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    /**
     * True once saveMethod sees that the text in num differs from folder_name; it decides whether
     * paths are rewritten and PDFs dropped.
     */
    private boolean isNameChanged = false;

    /**
     * Parent directory of the photo folder, joined directly to the new folder name with no
     * separator added.
     */
    private String folder_root_path;
    private String folder_name;
    /**
     * Current folder path; saveMethod replaces it with the renamed folder before the worker builds
     * new file names from it.
     */
    private String photo_path;
    public static EditText num;
    private Toolbar listphoto_toolbar;

    /**
     * Set by the worker thread and cleared by handler cases 0 and 2; while true, saveMethod does
     * nothing and the back key is not intercepted.
     */
    boolean isRun = false;
    /**
     * When true, only the last photo of list is shown full size instead of the grid.
     */
    boolean isBatch = false;

    MyApplication mapp;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        mapp = MyApplication.getApplication(context);
        // Only non-tablet devices are locked to portrait; tablets can rotate, which
        // onConfigurationChanged handles.
        if (!mapp.isPad()) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.photolist);
        listphoto_toolbar = (Toolbar) findViewById(R.id.listphoto_toolbar);
        setSupportActionBar(listphoto_toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mDbHelper = MyDbHelper.getHelper(context);
        db = mDbHelper.getWritableDatabase();
        list = new ArrayList<Photo_item>();
        idlist = new ArrayList<Photo_item>();
        hm = new HashMap<String, Object>();
        hm2 = new HashMap<String, Object>();
        Intent intent = getIntent();
        preferences = getSharedPreferences("TinyScanPro", MODE_PRIVATE);
        editor = preferences.edit();
        String string_path = null;
        // Replaces the empty list created just above; string_path stays null when the extra is
        // missing or empty.
        list = (ArrayList<Photo_item>) intent.getSerializableExtra("mlist");
        if (list != null && list.size() != 0) {
            string_path = list.get(list.size() - 1).getPath();
        }
        isBatch = getIntent().getBooleanExtra("isBatch", false);
        image = (ImageView) findViewById(R.id.listphoto_image);
        ra = (RelativeLayout) findViewById(R.id.listphoto_relative);
        // These extras are read without a null check, so the launching Intent must always carry
        // them.
        folder_root_path = intent.getExtras().getString("folder_root_path");

        folder_name = intent.getExtras().getString("folder_name");
        photo_path = intent.getExtras().getString("photo_path");
        num = (EditText) findViewById(R.id.photolist_num);

        num.setText(folder_name);
        num.requestFocus();

        dragView = (DragGridView) findViewById(R.id.drag_grid);
        dragView.setSelector(new ColorDrawable(0));
        // Three columns share the display width minus 32dp of margin, e.g. 1080px at density 3:
        // (1080 - 96) / 3 = 328px per column.
        dragView.setColumnWidth((mapp.getDisplaywidth() - dip2px(32)) / 3);
        dragView.setNumColumns(3);

        DisplayMetrics dm_main = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm_main);
        adapter = new DragGridAdapter(context, list, dm_main.widthPixels, dm_main.heightPixels);
        dragView.setAdapter(adapter);


        // Batch mode decodes the newest photo (the last list entry) in full; if the file is
        // missing, the ImageView gets a null bitmap.
        if (isBatch) {
            dragView.setVisibility(View.GONE);
            ra.setVisibility(View.VISIBLE);
            Bitmap bitmap = null;
            try {
                InputStream inStream = new FileInputStream(string_path);
                bitmap = BitmapFactory.decodeStream(inStream);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            image.setImageBitmap(bitmap);
        }


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu items for use in the action bar
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.listphoto_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation closes without saving; the save item runs saveMethod, and both still fall
        // through to the default handling.
        if(item.getItemId() == android.R.id.home){
            finish();
        } else if (item.getItemId() == R.id.action_listphoto_save){
            saveMethod();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Commits the folder name and photo changes. The rename runs on the UI thread, and file
     * deletions and renumbering run on a worker that finishes the activity through handler. When
     * nothing changed, it simply finishes.
     */
    private void saveMethod() {
        if(!isRun) {//需要加锁
            // An unchanged name skips the whole rename block, leaving paths and photo_path as they
            // are.
            if (num.getText().toString().equals(folder_name)) {
                isNameChanged = false;
            } else {
                File file = new File(photo_path);
                isNameChanged = true;
                // A blank or all-space name is rejected before any file is touched.
                if (num.getText().toString().trim().equals("")) {
                    showToast(getResources().getString(R.string.filemamecouldbeempty));
                    return;
                } else {
                    String name = num.getText().toString().trim();
                    String name2 = num.getText().toString().trim();
                    Log.i("TAG", "============name2=" + name2);
                    // Matches against display names (through getShowName), not raw directory
                    // names, so a sanitized folder still blocks its typed name.
                    if (checkFilename(name)) {
                        showToast(getResources().getString(R.string.filealreadyexists));
                        return;
                    } else {
                        // Names holding a reserved character are stored under a safe real name,
                        // and the typed name is kept in NameMaps for display, e.g. "a/b" becomes
                        // "a-b-20240101120000".
                        if (!checkName(name)) {
                            Timestamp now = new Timestamp(System.currentTimeMillis());
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
                            String nowstring = sdf.format(now);
                            String realname = name2.replaceAll("([*/\\\\\"?|:<>])", "-") + "-" + nowstring;
                            Log.i("TAG", "============realname=" + realname);
                            saveNameToDb(name, realname);
                            name = realname;
                        }
                        Log.i("TAG", "============name=" + name);
                        // The rename is skipped when the old folder does not exist, yet the new
                        // path is still adopted below.
                        File changefile = new File(folder_root_path + name);
                        if (file.exists() && !file.renameTo(changefile)) {
                            showToast(getResources().getString(R.string.renamefail));
                            return;
                        }
                        // Later deletePDF calls read "folder_path", so it must point at the
                        // renamed folder before they run.
                        editor.putString("folder_path", changefile.getPath());
                        editor.putString("folder_name", getShowName(changefile.getName()));
                        editor.commit();
                        photo_path = changefile.getPath();
                        // Cached thumbnails are moved to their new path keys so the grid does not
                        // have to decode them again after the rename.
                        for (Photo_item photo_item : list) {
                            BitmapDrawable bd = mapp.getBitmapFromMemCache(photo_item.getPath());
                            mapp.getmMemoryCache().remove(photo_item.getPath());
                            int intexw2 = photo_item.getPath().lastIndexOf("/");
                            mapp.addBitmapToMemoryCache(folder_root_path + name + "/" + photo_item.getPath().substring(intexw2 + 1, photo_item.getPath().length()), bd);
                            photo_item.setPath(folder_root_path + name + "/" + photo_item.getPath().substring(intexw2 + 1, photo_item.getPath().length()));

                        }

                    }

                }
            }


            // Rebuilds each path from photo_path plus the file name, which also reaches queued
            // deletions in idlist that the loop above did not touch.
            if (isNameChanged) {
                for (Photo_item photo_item : list) {
                    int intexw2 = photo_item.getPath().lastIndexOf("/");
                    photo_item.setPath(photo_path + "/" + photo_item.getPath().substring(intexw2 + 1, photo_item.getPath().length()));
                }
                for (Photo_item photo_item : idlist) {
                    int intexw2 = photo_item.getPath().lastIndexOf("/");
                    photo_item.setPath(photo_path + "/" + photo_item.getPath().substring(intexw2 + 1, photo_item.getPath().length()));
                }
                deletePDF();
                mapp.setUpdate(true);

            }

            // The worker runs only when photos are queued for deletion or the application flags
            // the order as changed.
            if (idlist != null) {
                if (mapp.isIslistchanged() || idlist.size() > 0) {
                    progressDialog = ProgressDialog.show(context, null,
                            getResources().getString(R.string.save));

                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            mapp.setUpdate(true);
                            deletePDF();
                            // isRun is raised inside the worker, so it only blocks a second save
                            // once this thread has started.
                            isRun = true;
                            for (int i = 0; i < idlist.size(); i++) {
                                File mfile = new File(idlist.get(i).getPath());

                                if (mfile.exists()) {
                                    if (mapp.getBitmapFromMemCache(mfile.getPath()) != null) {
                                        mapp.getmMemoryCache().remove(mfile.getPath());
                                    }
                                    mfile.delete();
                                }
                                // Each photo may have a hidden ".original_" copy beside it, which
                                // is removed together with the photo.
                                new File(mfile.getParent(), ".original_" + mfile.getName()).delete();
                                // Selection-state bitmaps are cached under the path prefixed with
                                // "select" and must be evicted as well.
                                mapp.getmMemoryCache().remove("select" + mfile.getPath());
                            }
                            if (mapp.isIslistchanged()) {

                                mapp.setIslistchanged(false);

                                // Move every photo to a temporary name first so the renumbering below cannot collide
                                for (int i = 0; i < list.size(); i++) {

                                    File file = new File(list.get(i).getPath());
                                    mapp.getmMemoryCache().remove(list.get(i).getPath());
                                    mapp.getmMemoryCache().remove("select" + list.get(i).getPath());
                                    // Renaming in two passes keeps a photo's new name from landing
                                    // on a file that still waits to be renamed, for example 001
                                    // moving to 000 while 000 still exists.
                                    file.renameTo(new File(list.get(i).getPath() + ".temp"));
                                    new File(file.getParent(), ".original_" + file.getName()).renameTo(new File(file.getParent(), ".original_" + file.getName() + ".temp"));

                                }

                                // Cleared after every old cache key is evicted, before the new
                                // thumbnails are cached.
                                mapp.clearReuseData();



                                // Renames each ".temp" file to its position in list, keeping the
                                // first 15 characters of the old name.
                                for (int i = 0; i < list.size(); i++) {
                                    File file = new File(list.get(i).getPath() + ".temp");
                                    String s = null;
                                    // Pads the index to three digits: 3 gives "003", 42 gives
                                    // "042", 150 gives "150"; from 1000 up the suffix grows to
                                    // four digits.
                                    if (i < 10) {
                                        s = "00" + i;
                                    } else if (i < 100) {
                                        s = "0" + i;
                                    } else {
                                        s = "" + i;
                                    }
                                    String name = file.getName().substring(0, 15) + s + ".jpg";
                                    File file1 = new File(photo_path + "/" + name);
                                    file.renameTo(file1);
                                    // file.getName() still ends in ".temp" here, matching the
                                    // ".original_" name given in the first pass.
                                    new File(file.getParent(), ".original_" + file.getName()).renameTo(new File(photo_path, ".original_" + name));
                                    // Thumbnails are decoded again at 300 by 400 and cached under
                                    // the new path, so the grid finds them by their renumbered
                                    // names.
                                    Bitmap bitmap = BitmapTools.getPhoto2(file1.getPath(), 300, 400);

                                    BitmapDrawable bd = Utils.hasHoneycomb() ? new BitmapDrawable(context.getResources(), bitmap) : new RecyclingBitmapDrawable(context.getResources(), bitmap);
                                    mapp.addBitmapToMemoryCache(file1.getPath(), bd);

                                }
                            }

                            // A folder left with files returns result 1 (message 0); one left
                            // empty is deleted and returns result 2 (message 2).
                            File deletefile = new File(photo_path);
                            if (deletefile.list().length > 0) {
                                Message m = new Message();
                                m.what = 0;
                                handler.sendMessage(m);
                            } else {
                                deletefile.delete();
                                Message m = new Message();
                                m.what = 2;
                                handler.sendMessage(m);

                            }

                        }
                    }).start();
                } else {
                    // With nothing to delete or reorder, a renamed folder still returns result 1
                    // so the caller reloads; otherwise the activity just closes.
                    if (isNameChanged) {
                        Message m = new Message();
                        m.what = 0;
                        handler.sendMessage(m);

                    } else {
                        finish();
                    }

                }
            }

        }



    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes without saving and clears the update flag, but only while no save is
        // running; during a save the default handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(!isRun){
                mapp.setUpdate(false);
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static collections are emptied and nulled so they do not keep photo data after the
        // activity is gone.
        if (list != null)
            list.clear();
        list = null;
        if (idlist != null)
            idlist.clear();
        idlist = null;
        if (hm != null)
            hm.clear();
        hm = null;
        if (hm2 != null)
            hm2.clear();
        hm2 = null;
        if (db != null) {
            db.close();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape gains two extra columns; the column width set in onCreate is not recomputed.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            dragView.setNumColumns(3);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dragView.setNumColumns(5);
        }

    }


    /**
     * delete PDF file
     */

    public void deletePDF() {
        // Uses the saved folder path, which saveMethod has already updated on a rename; an absent
        // key gives an empty path.
        File mfilePath = new File(preferences.getString("folder_path", ""));

        File[] subFile = mfilePath.listFiles(new MyFilter(".pdf"));
        // listFiles returns null for a missing directory, so nothing is deleted in that case.
        if (subFile != null && subFile.length > 0) {
            for (int i = 0; i < subFile.length; i++) {
                subFile[i].delete();
            }
        }

    }

    public void showToast(String str) {
        final String toast = str;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), toast, Toast.LENGTH_SHORT).show();
            }
        });
    }


    //    这里的 MyFilter类 实现了 FilenameFilter 类
    public class MyFilter implements FilenameFilter {
        /**
         * Suffix a file name must end with to be accepted; matching is case-sensitive.
         */
        String name;

        public MyFilter(String name) {
            this.name = name;

        }

        @Override
        public boolean accept(File dir, String filename) {

            if (filename.endsWith(name))

            {
                return true;

            }

            return false;
        }

    }

    /**
     * Orders names by the three characters just before a four-character extension, e.g.
     * "...012.jpg" gives "012"; names shorter than seven characters make substring throw.
     */
    Comparator<String> comparator = new Comparator<String>() {

        @Override
        public int compare(String lhs, String rhs) {
            String lhsnum = lhs.substring(lhs.length() - 7, lhs.length() - 4);
            String rhsnum = rhs.substring(rhs.length() - 7, rhs.length() - 4);
            return lhsnum.compareTo(rhsnum);
        }
    };


    /**
     * Returns true when any entry under folder_root_path shows the given name; duplicates only set
     * the same flag.
     */
    public boolean checkFilename(String showName) {
        File mfile = new File(folder_root_path);
        boolean isReplace = false;
        try {
            File[] subFiles = mfile.listFiles();//当一个folder都没有的时候，用这个判断就会出错
            for (File file : subFiles) {
                String filename = getShowName(file.getName());
                if (filename.equals(showName)) {
                    isReplace = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isReplace;
    }


    /**
     * Maps a directory name to the name shown to the user through NameMaps, taking the newest row
     * (highest id) when several match, and otherwise returning the name unchanged.
     */
    public String getShowName(String realName) {
        String[] reSelcet = {"id", "realname", "showname"};
        String[] strcet = {realName};
        Cursor picCursor = db.query("NameMaps", reSelcet, "realname = ?", strcet, null, null, "id DESC");
        String showname = null;
        if (picCursor.moveToFirst()) {
            showname = picCursor.getString(picCursor.getColumnIndex("showname"));
        } else {
            showname = realName;
        }
        picCursor.close();
        return showname;
    }


    /**
     * Returns false when the name holds any of * / \ " ? | : < >, the same set saveMethod replaces
     * with '-'.
     */
    public boolean checkName(String name) {
        if (name.contains("*") || name.contains("/") || name.contains("\\") || name.contains("\"") || name.contains("?") || name.contains("|") || name.contains(":") || name.contains("<") || name.contains(">")) {
            return false;
        }
        return true;
    }


    /**
     * Adds a real-name to display-name row; "id" is only the null-column hint for insert and is
     * not given a value.
     */
    public void saveNameToDb(String name, String realname) {
        ContentValues cv = new ContentValues();

        cv.put("realname", realname);
        cv.put("showname", name);
        db.insert("NameMaps", "id", cv);

    }


    /**
     * Converts dp to pixels and rounds to nearest, e.g. 32dp at density 2.0 gives 64.5, which
     * truncates to 64.
     */
    public int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Inverse of dip2px, e.g. 100px at density 2.0 gives 50.5, which truncates to 50.
     */
    public int px2dip(float pxValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Runs on the UI thread and turns worker results into UI work: 0 and 2 finish with result
     * codes 1 and 2, and 1 rebuilds the grid.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    isRun = false;
                    if (progressDialog != null && progressDialog.isShowing()) {

                        progressDialog.dismiss();

                    }
                    progressDialog = null;
                    // The Intent names Activity_EditPhoto but is only used as result data for the
                    // caller.
                    Intent i = new Intent(Activity_ListPhotos_1.this, Activity_EditPhoto.class);
                    idlist.clear();
                    setResult(1, i);
                    finish();
                    break;


                // Rebuilds the adapter over the current list so the grid shows the updated paths;
                // isRun is left unchanged.
                case 1:
                    if (progressDialog != null && progressDialog.isShowing()) {

                        progressDialog.dismiss();

                    }
                    progressDialog = null;
                    DisplayMetrics dm_main = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(dm_main);
                    adapter = new DragGridAdapter(context, list, dm_main.widthPixels, dm_main.heightPixels);
                    dragView.setAdapter(adapter);
                    break;
                // Same as case 0, but result code 2 tells the caller the folder ended up empty and
                // was deleted.
                case 2:
                    isRun = false;
                    if (progressDialog != null && progressDialog.isShowing()) {

                        progressDialog.dismiss();

                    }
                    progressDialog = null;
                    Intent intent = new Intent(Activity_ListPhotos_1.this, Activity_EditPhoto.class);
                    idlist.clear();
                    setResult(2, intent);
                    finish();
                    break;

            }
            super.handleMessage(msg);
        }
    };


}
