/*
 * Shows the first nine share-target names as a multiple-choice list. Each tick is saved to its own
 * preference, defulatcloud_0 to defulatcloud_8.
 */
package com.obrevio.tinyscanfree;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obrevio.tools.Util;

import java.util.Arrays;

/**
 * Ticks which share targets (0-8) the export sheet lists; the ticks are the preferences
 * Util.getCloudList reads.
 */
public class DefulatCloud_Activity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice,
                Arrays.copyOf(Util.CLOUD_NAMES, 9)));
        for (int i = 0; i < 9; i++) {
            // A target never set counts as ticked, so all nine start ticked.
            list.setItemChecked(i, preferences.getBoolean("defulatcloud_" + i, true));
        }
        list.setOnItemClickListener((parent, view, position, id) ->
                preferences.edit().putBoolean("defulatcloud_" + position, list.isItemChecked(position)).commit());
        setContentView(list);
    }
}
