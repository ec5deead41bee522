/*
 * Checks that the home screen lists the document folders it finds on disk. Before Activity_Main
 * starts, two folders, each with one empty page file, are made under MyTinyScan/Documents in the
 * app's external files directory. The test reads the name view of every adapter row and expects
 * exactly those two names. It also expects the Folders directory beside Documents, which the test
 * itself never makes.
 */
package com.obrevio.tinyscanfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.obrevio.tinyscan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {

    @Test
    public void listsTheDocumentsOnDisk() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File docs = new File(context.getExternalFilesDir(""), "MyTinyScan/Documents");
        for (String name : new String[]{"Invoice", "Doc 2026-12-18"}) {
            File doc = new File(docs, name);
            doc.mkdirs();
            new FileOutputStream(new File(doc, "202612180101011000.jpg")).close();
        }

        Activity_Main activity = Robolectric.buildActivity(Activity_Main.class).setup().get();
        ListView list = activity.findViewById(R.id.main_listview);
        // Gives the list a size before rows are inflated against it.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        Set<String> names = new HashSet<>();
        // Rows are built through the adapter rather than read from visible children, so every
        // entry is checked whether or not it would fit on screen.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list)
                    .findViewById(R.id.folder_item_name)).getText().toString());
        }
        assertEquals(Set.of("Invoice", "Doc 2026-12-18"), names);
        assertTrue(new File(context.getExternalFilesDir(""), "MyTinyScan/Folders").isDirectory());
    }
}
