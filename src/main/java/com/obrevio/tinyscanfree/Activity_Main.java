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
 * The home screen: the documents under MyTinyScan/Documents, newest first, and the way to the
 * backup screen.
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
        new File(root_doc).mkdirs();
        new File(root_Path + "Folders/").mkdirs();
        ListView listView = (ListView) findViewById(R.id.main_listview);
        adapter = new Folder_ListAdapter(this, documents);
        listView.setAdapter(adapter);
        findViewById(R.id.main_backup).setOnClickListener(v -> startActivity(new Intent(this, Backup_Detail_Actiivty.class)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        documents.clear();
        File[] docs = new File(root_doc).listFiles(File::isDirectory);
        if (docs != null) {
            Arrays.sort(docs, Comparator.comparingLong(File::lastModified).reversed());
            for (File doc : docs) {
                String[] pages = doc.list((dir, name) -> name.matches("[0-9]{18}\\.jpg"));
                int count = pages == null ? 0 : pages.length;
                documents.add(new Photo_info(doc.getName(), doc.getName(), "", doc.lastModified(),
                        count, new ArrayList<String>(), false, false));
            }
        }
        adapter.notifyDataSetChanged();
    }
}
