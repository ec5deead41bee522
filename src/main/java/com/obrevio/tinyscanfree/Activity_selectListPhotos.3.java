package com.obrevio.tinyscanfree;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import androidx.appcompat.widget.Toolbar;
import com.obrevio.db.MyDbHelper;
import com.obrevio.entity.Photo_info;
import com.obrevio.entity.Photo_item;
import com.obrevio.entity.PopuDao;
import com.obrevio.tinyscan.R;

import io.milton.config.HttpManagerBuilder;
import io.milton.http.HttpManager;
import io.milton.http.fs.FileSystemResourceFactory;
import io.milton.http.fs.NullSecurityManager;
import io.milton.http.fs.SimpleLockManager;
import io.milton.simpleton.SimpletonServer;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class Activity_selectListPhotos extends BaseActivity implements View.OnClickListener {
    private Context context;
    private String photo_path;
    private String folder_name;
    private ArrayList<Photo_item> idlist;
    public String root_doc;
    private Activity_selectListPhotos mActivity;
    private String root_Path2;
    private String compressJpeg_Path;
    private String compressipg_topdf_Path;
    private String compressipg_tojpg_zip;
    private ArrayList<Photo_info> mlist2_search = new ArrayList<>();
    private SQLiteDatabase db;

    private String[] month = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
    MyApplication mapp;
    private String folder_root_path;
    private MyDbHelper mDbHelper;
    private SharedPreferences.Editor editor;
    private SharedPreferences preferences;
    private Toolbar select_listphoto_toolbar;

    private int sort_type;
    private static ArrayList<Photo_item> list;
    public static HashMap<String, Object> hm;
    public static HashMap<String, Object> hm2;

    // Newest modification time first
    static Comparator<File> comparator4 = new Comparator<File>() {
        @Override
        public int compare(File file, File file1) {
            return Long.valueOf(file1.lastModified()).compareTo(Long.valueOf(file.lastModified()));
        }
    };

    // Compares the three characters before the ".jpg" extension
    static Comparator<String> comparator3 = new Comparator<String>() {
        @Override
        public int compare(String s, String s1) {
            return s.substring(s.length() - 7, s.length() - 4).compareTo(s1.substring(s1.length() - 7, s1.length() - 4));
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        mActivity = this;
        mapp = MyApplication.getApplication(context);
        if (mapp.isPad()) {
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_selectphotolist);
        root_Path2 = this.getExternalFilesDir("") + "/MyTinyScan/temporary/";
        compressJpeg_Path = this.getExternalFilesDir("") + "/MyTinyScan/temporary/Jpeg/";
        compressipg_topdf_Path = this.getExternalFilesDir("") + "/MyTinyScan/temporary/pdf/";
        compressipg_tojpg_zip = this.getExternalFilesDir("") + "/MyTinyScan/temporary/Zip/";
        root_doc = this.getExternalFilesDir("") + "/MyTinyScan/Documents/";
        select_listphoto_toolbar = findViewById(R.id.selectphotolist_toolbar);

        setSupportActionBar(select_listphoto_toolbar);


        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        select_listphoto_toolbar.setOnTouchListener(new View.OnTouchListener() {


            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i("TAG", "==========99");
                return false;
            }
        });
        mDbHelper = MyDbHelper.getHelper(context);
        db = mDbHelper.getWritableDatabase();
        idlist = new ArrayList<>();
        hm = new HashMap<>();
        hm2 = new HashMap<>();

        getIntent();
        preferences = getSharedPreferences("TinyScanPro", 0);
        editor = preferences.edit();

        editor.putInt("folder_id_select", 0);
        editor.commit();
        photo_path = preferences.getString("folder_path", "");
        folder_name = preferences.getString("folder_name", "");
        folder_root_path = preferences.getString("folder_root_path", "");
        initviewandOnclisenter();
        initListData();

        listByGrid();
        initDocuments();
    }

    // Scans the Documents and Folders directories and builds the document list used for searching
    private void initDocuments() {
        mlist2_search.clear();
        sort_type = preferences.getInt("sort_type", 0);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
        SimpleDateFormat sdf2 = new SimpleDateFormat("MM");
        SimpleDateFormat sdf3 = new SimpleDateFormat("dd");


        String root_Path = this.getExternalFilesDir("") + "/MyTinyScan/Documents/";
        String root_Path2 = this.getExternalFilesDir("") + "/MyTinyScan/Folders/";
        File f8 = new File(root_Path);
        File f9 = new File(root_Path2);
        if (f8.isDirectory() && f9.isDirectory()) {
            File[] s111 = new File(root_Path).listFiles();
            if (s111 != null && s111.length > 0) {
                for (int i = 0; i < s111.length; i++) {
                    if (s111[i].isDirectory()) {
                        String[] hh = s111[i].list();
                        List<String> list1 = new ArrayList<String>();
                        if (hh.length > 0) {
                            for (int j = 0; j < hh.length; j++) {
                                if (hh[j].matches("[0-9]{18}.jpg")) {
                                    list1.add(hh[j]);
                                }
                            }
                            if (list1.size() > 0) {
                                String yearName = sdf.format(new java.util.Date(s111[i].lastModified()));
                                String monthName = sdf2.format(new java.util.Date(s111[i].lastModified()));
                                String dayName = sdf3.format(new java.util.Date(s111[i].lastModified()));
                                String currentYearName = sdf.format(new java.util.Date(System.currentTimeMillis()));
                                String subtitleName;
                                subtitleName = month[Integer.parseInt(monthName) - 1] + " " + dayName;
                                if (!yearName.equals(currentYearName)) {
                                    subtitleName = subtitleName + ", " + yearName;
                                }

                                System.setProperty("java.com.obrevio.util.Arrays.useLegacyMergeSort", "true");
                                try {
                                    Collections.sort(list1, comparator3);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                                ArrayList<String> list2 = new ArrayList<String>();
                                list2.add(s111[i].getPath() + "/" + list1.get(0));

                                Photo_info photo_info = new Photo_info(s111[i].getName(), s111[i].getName(), subtitleName, s111[i].lastModified(),
                                        list1.size(), list2, false, false);


                                photo_info.setRotepath(root_Path);

                                mlist2_search.add(photo_info);

                            }


                        }


                    }
                }

            }


            File[] s11 = new File(root_Path2).listFiles();
            if (s11 != null && s11.length > 0) {
                for (int i = 0; i < s11.length; i++) {
                    if (s11[i].isDirectory()) {
                        File[] s1 = s11[i].listFiles();
                        ArrayList<File> ss = new ArrayList<File>();
                        for (File file : s1) {
                            ss.add(file);
                            System.setProperty("java.com.obrevio.util.Arrays.useLegacyMergeSort", "true");
                            try {
                                if (sort_type == 0) {
                                    Collections.sort(ss, comparator4);
                                } else {
                                    Collections.sort(ss, comparator5);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }


                        String yearName = sdf.format(new java.util.Date(s11[i].lastModified()));
                        String monthName = sdf2.format(new java.util.Date(s11[i].lastModified()));
                        String dayName = sdf3.format(new java.util.Date(s11[i].lastModified()));
                        String currentYearName = sdf.format(new java.util.Date(System.currentTimeMillis()));
                        String subtitleName;
                        subtitleName = month[Integer.parseInt(monthName) - 1] + " " + dayName;
                        if (!yearName.equals(currentYearName)) {
                            subtitleName = subtitleName + " ," + yearName;
                        }
                        ArrayList<String> h = new ArrayList<String>();
                        for (File s : ss) {
                            if (s.isDirectory()) {
                                String[] hh = s.list();
                                List<String> list1 = new ArrayList<String>();
                                if (hh.length > 0) {
                                    for (int j = 0; j < hh.length; j++) {
                                        if (hh[j].matches("[0-9]{18}.jpg")) {
                                            list1.add(hh[j]);
                                        }
                                    }
                                }
                                if (list1.size() > 0) {

                                    System.setProperty("java.com.obrevio.util.Arrays.useLegacyMergeSort", "true");
                                    try {
                                        Collections.sort(list1, comparator3);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    h.add(s.getPath() + "/" + list1.get(0));
                                    ArrayList<String> h1 = new ArrayList<String>();
                                    h1.add(s.getPath() + "/" + list1.get(0));

                                    Photo_info photo_info = new Photo_info(s.getName(), s.getName(), subtitleName, s.lastModified(),
                                            list1.size(), h1, false, false);
                                    photo_info.setRotepath(s11[i].getPath() + "/");

                                    mlist2_search.add(photo_info);

                                }

                            }
                        }


                    }
                }


            }

            try {
                System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
                if (sort_type == 0) {
                    Collections.sort(mlist2_search, comparator11);
                } else {
                    Collections.sort(mlist2_search, comparator2);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            mapp.setFolders_scan(mlist2_search);
        }
    }



    private Handler handler1 = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    mapp.setPort(mapp.getPort() + 1);
                    scanport();
                    break;
                case 2:
                    String dir = getExternalFilesDir("") + "/MyTinyScan";
                    FileSystemResourceFactory rf = new FileSystemResourceFactory(new File(dir), new NullSecurityManager(), "/");
                    rf.setAllowDirectoryBrowsing(true);
                    rf.setLockManager(new SimpleLockManager());
                    HttpManagerBuilder builder = new HttpManagerBuilder();
                    builder.setEnableFormAuth(false);
                    builder.setResourceFactory(rf);
                    HttpManager manager = builder.buildHttpManager();
                    mapp.setSs(new SimpletonServer(manager, builder.getOuterWebdavResponseHandler(), 100, 10));
                    mapp.getSs().setHttpPort(mapp.getPort());
                    mapp.getSs().start();
                    break;
                case 3:
                    mapp.setPort(mapp.getPort() + 1);
                    scanport();
                    break;
            }
        }
    };

    private ArrayList<PopuDao> moreData = new ArrayList<>();

    private boolean pdf_or_jpg = true;

    private int currentWidth = 0;


}
