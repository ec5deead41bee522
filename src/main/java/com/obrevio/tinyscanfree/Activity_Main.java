/*
 * Lists each document folder under MyTinyScan/Documents that holds pages, newest first, and starts
 * the other flows from it. onCreate makes the folders and wires the list and buttons. onResume
 * rebuilds the list from disk each time the screen comes back, so documents added or removed
 * elsewhere show up. Choices are passed on through the shared preferences and the application
 * state, written before the next screen starts.
 */
package com.obrevio.tinyscanfree;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.obrevio.AutoUpload.Backup_Detail_Actiivty;
import com.obrevio.adpter.Folder_ListAdapter;
import com.obrevio.entity.Photo_info;
import com.obrevio.tinyscan.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The home screen: the documents (folders with pages) under MyTinyScan/Documents, newest first;
 * a tap opens one. A new document starts from the camera or the gallery; the backup screen is
 * one tap away.
 */
public class Activity_Main extends BaseActivity {
    private final ArrayList<Photo_info> documents = new ArrayList<>();
    private Folder_ListAdapter adapter;
    private String root_doc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        String root_Path = getExternalFilesDir("") + "/MyTinyScan/";
        root_doc = root_Path + "Documents/";
        // Folders that already exist are left as they are.
        new File(root_doc).mkdirs();
        new File(root_Path + "Folders/").mkdirs();
        ListView listView = (ListView) findViewById(R.id.main_listview);
        adapter = new Folder_ListAdapter(this, documents);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            String name = documents.get(position).getName();
            // commit writes synchronously, so the chosen folder's path, name and root are stored
            // before the next screen starts.
            preferences.edit().putString("folder_path", root_doc + name).putString("folder_name", name)
                    .putString("folder_root_path", root_doc).commit();
            startActivity(new Intent(this, Activity_selectListPhotos.class));
        });
        findViewById(R.id.main_camera).setOnClickListener(v -> newDocument(true));
        findViewById(R.id.main_gallery).setOnClickListener(v -> newDocument(false));
        findViewById(R.id.main_backup).setOnClickListener(v -> startActivity(new Intent(this, Backup_Detail_Actiivty.class)));
    }

    /** Starts a new document from the camera or the gallery; its pages go under Documents. */
    private void newDocument(boolean camera) {
        mapp.setIs_editActivity_or_selectAcitiivty(false);
        mapp.setSavePath(root_doc);
        preferences.edit().putBoolean("where", false).commit();
        if (camera) {
            // Pads get their own camera screen; phones get the preview screen.
            startActivity(new Intent(this, mapp.isPad() ? Activity_PadCamera.class : Activity_CameraPreview.class));
        } else {
            mapp.setPhotofrom(false);
            mapp.clearCheckeditems();
            startActivity(new Intent(this, LocalAlbum.class));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared first, so each resume shows only what is on disk now.
        documents.clear();
        File[] docs = new File(root_doc).listFiles(File::isDirectory);
        if (docs != null) {
            // Sorts by folder modification time, largest first: a folder with lastModified 2000
            // sorts above one with 1000.
            Arrays.sort(docs, Comparator.comparingLong(File::lastModified).reversed());
            for (File doc : docs) {
                String[] pages = doc.list((dir, name) -> name.matches("[0-9]{18}\\.jpg"));
                int count = pages == null ? 0 : pages.length;
                // Folders without a single 18-digit .jpg page are left off the list.
                if (count == 0) {
                    continue;
                }
                documents.add(new Photo_info(doc.getName(), doc.getName(), "", doc.lastModified(),
                        count, new ArrayList<String>(), false, false));
            }
        }
        // The adapter holds this same list object, so refilling it and notifying is enough.
        adapter.notifyDataSetChanged();
        // A restore asks whether to keep or replace local data only when there are documents.
        preferences.edit().putBoolean("is_exsit_data", !documents.isEmpty()).commit();
    }
}
