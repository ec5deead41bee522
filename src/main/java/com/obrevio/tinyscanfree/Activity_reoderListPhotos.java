package com.obrevio.tinyscanfree;

import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * The document screen's reorder place, served by the page-list screen: it gets the pages
 * (mapp.getReoderlist()) and the document's folder and name.
 */
public class Activity_reoderListPhotos extends Activity_ListPhotos_1 {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        SharedPreferences prefs = getSharedPreferences("TinyScanPro", MODE_PRIVATE);
        getIntent().putExtra("mlist", MyApplication.getApplication(this).getReoderlist())
                .putExtra("folder_root_path", prefs.getString("folder_root_path", ""))
                .putExtra("folder_name", prefs.getString("folder_name", ""))
                .putExtra("photo_path", prefs.getString("folder_path", ""));
        super.onCreate(savedInstanceState);
    }
}
