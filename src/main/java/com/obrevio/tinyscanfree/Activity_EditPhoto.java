/*
 * Shows one page of the chosen document and opens the signing screen for it. onResume finds the
 * page at folder_id_select and keeps its path in page. The sign button passes that path to the
 * application state.
 */
package com.obrevio.tinyscanfree;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.obrevio.tinyscan.R;
import com.obrevio.tools.BitmapTools;

import java.io.File;
import java.util.Arrays;

/**
 * One page of a document (the page folder_id_select of folder_path), with its one action: sign.
 */
public class Activity_EditPhoto extends BaseActivity {
    private String page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editphoto);
        findViewById(R.id.editphoto_sign).setOnClickListener(v -> {
            if (page == null) {
                return;
            }
            mapp.setSignature_photo_path(page);
            // Flags whether any saved signature PNG exists. A missing Signature folder makes list
            // return null, which counts as none.
            String[] signatures = new File(getExternalFilesDir("") + "/MyTinyScan/Signature/")
                    .list((dir, name) -> name.contains("TinyScan_signature") && name.endsWith(".png"));
            mapp.setIs_first_one_jpegSignature(signatures != null && signatures.length > 0);
            startActivity(new Intent(this, Activity_Jpeg_Signature.class));
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        String[] pages = new File(preferences.getString("folder_path", ""))
                .list((dir, name) -> name.matches("[0-9]{18}\\.jpg"));
        int index = preferences.getInt("folder_id_select", 0);
        // When the folder can't be listed or the index is past the pages, the screen closes
        // instead of showing a page.
        if (pages == null || index < 0 || index >= pages.length) {
            finish();
            return;
        }
        // Orders by the name from its sixteenth character on, that is the last three digits and
        // ".jpg". So "…001.jpg" sorts before "…002.jpg" whatever the first fifteen digits are.
        Arrays.sort(pages, (a, b) -> a.substring(15).compareTo(b.substring(15)));
        page = preferences.getString("folder_path", "") + "/" + pages[index];
        ((ImageView) findViewById(R.id.editphoto_image)).setImageBitmap(BitmapTools.getPhoto2(page, 1080, 1440));
    }
}
