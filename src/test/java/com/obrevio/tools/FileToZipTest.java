/*
 * Exercises FileToZip and FileToZip1 on a small scan folder built in a temporary directory. The
 * folder holds two pages, one dot-prefixed ".original_" copy and one signature. Each test zips
 * that folder and then reads the entries, the file contents or the Handler messages that were
 * sent. The backup test also restores the zip, while the other tests check whether restoring
 * overwrites local files and which pages a JPG export includes.
 */
package com.obrevio.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obrevio.entity.Photo_item;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class FileToZipTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Filled only when the main looper is idled, so tests call idle() before counting.
     */
    private final List<Message> messages = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A copy is kept because the looper recycles the delivered Message once handleMessage
            // returns, which would clear its what and obj.
            messages.add(Message.obtain(msg));
        }
    };

    /**
     * Creates any missing parent folders and returns the written file; the text is stored in the
     * platform's default charset.
     */
    private File write(File dir, String name, String text) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        Files.write(f.toPath(), text.getBytes());
        return f;
    }

    /**
     * Builds four files under "ext/MyTinyScan", three of them without the ".original_" prefix, so
     * the counts 3 and 4 below depend on whether such copies are included.
     */
    private File tree() throws Exception {
        File root = new File(tmp.getRoot(), "ext/MyTinyScan");
        File doc = new File(root, "Documents/Invoice");
        write(doc, "202601010101011000.jpg", "page0");
        write(doc, "202601010101011001.jpg", "page1");
        write(doc, ".original_202601010101011000.jpg", "orig0");
        write(new File(root, "Signature"), "TinyScan_signature_1.png", "sig");
        return root;
    }

    /**
     * A sorted set makes the comparison independent of the order in which entries were written to
     * the zip.
     */
    private TreeSet<String> entries(File zip) throws Exception {
        TreeSet<String> names = new TreeSet<>();
        try (ZipFile z = new ZipFile(zip)) {
            z.stream().forEach(e -> names.add(e.getName()));
        }
        return names;
    }

    @Test
    public void backupZipLeavesOriginalsOutUnlessAskedAndRestores() throws Exception {
        File root = tree();
        File out = new File(tmp.getRoot(), "ext/Download/");
        // Both paths end in "/", and every entry name starts with "MyTinyScan/", so the root
        // folder's own name becomes the top level of the zip. With the last argument false, the
        // ".original_" copy is expected to be left out.
        FileToZip.fileToZip(root.getPath() + "/", out.getPath() + "/", "TinyScanner_backup", handler, 3, false);
        File zip = new File(out, "TinyScanner_backup.zip");
        assertEquals(new TreeSet<>(List.of("MyTinyScan/Documents/Invoice/202601010101011000.jpg",
                "MyTinyScan/Documents/Invoice/202601010101011001.jpg",
                "MyTinyScan/Signature/TinyScan_signature_1.png")), entries(zip));
        // Messages were posted to the main looper, and idling it delivers them to the list.
        shadowOf(Looper.getMainLooper()).idle();
        // Three messages for the three zipped files; the last has what 1 and obj "3/3".
        assertEquals(3, messages.size());
        assertEquals(1, messages.get(2).what);
        assertEquals("3/3", messages.get(2).obj);
        assertEquals(3, FileToZip.UnZipFolder_filecount(zip.getPath()));

        // Same zip name with true and a null handler: the zip is rewritten to four entries, and
        // the missing handler must not cause a failure.
        FileToZip.fileToZip(root.getPath() + "/", out.getPath() + "/", "TinyScanner_backup", null, 4, true);
        assertTrue(entries(zip).contains("MyTinyScan/Documents/Invoice/.original_202601010101011000.jpg"));
        assertEquals(4, FileToZip.UnZipFolder_filecount(zip.getPath()));

        File restore = new File(tmp.getRoot(), "restore");
        messages.clear();
        // Restores into an empty folder with true and expects the ".original_" copy's contents
        // back. The last of the four messages has what 10 and obj the Integer 4.
        FileToZip.UnZipFolder(zip.getPath(), restore.getPath(), handler, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("orig0", new String(Files.readAllBytes(
                new File(restore, "MyTinyScan/Documents/Invoice/.original_202601010101011000.jpg").toPath())));
        assertEquals(4, messages.size());
        assertEquals(10, messages.get(3).what);
        assertEquals(4, messages.get(3).obj);
    }

    @Test
    public void keepingLocalDataDoesNotOverwrite() throws Exception {
        File root = tree();
        File out = new File(tmp.getRoot(), "zip");
        FileToZip.fileToZip(root.getPath() + "/", out.getPath() + "/", "b", null, 3, false);
        File page = new File(root, "Documents/Invoice/202601010101011000.jpg");
        Files.write(page.toPath(), "changed".getBytes());
        new File(root, "Signature/TinyScan_signature_1.png").delete();

        // The target is the parent of MyTinyScan, so the "MyTinyScan/..." entries land back on the
        // same files.
        FileToZip.UnZipFolder(new File(out, "b.zip").getPath(), root.getParent(), null, false);
        assertEquals("changed", new String(Files.readAllBytes(page.toPath())));
        assertTrue(new File(root, "Signature/TinyScan_signature_1.png").exists());

        FileToZip.UnZipFolder(new File(out, "b.zip").getPath(), root.getParent(), null, true);
        assertEquals("page0", new String(Files.readAllBytes(page.toPath())));
    }

    @Test
    public void jpgExportZipsThePagesOrOnlyTheChosenOnes() throws Exception {
        File doc = new File(tree(), "Documents/Invoice");
        write(doc, "Invoice.pdf", "pdf");
        File out = new File(tmp.getRoot(), "Zip");
        FileToZip1.fileToZip(doc.getPath(), out.getPath() + "/", "Invoice_jpg", null);
        assertArrayEquals(new String[]{"202601010101011000.jpg", "202601010101011001.jpg"},
                entries(new File(out, "Invoice_jpg.zip")).toArray());

        Photo_item one = new Photo_item();
        one.setPath(new File(doc, "202601010101011001.jpg").getPath());
        // A list of chosen pages limits the zip to their paths. The same name is reused, and the
        // single entry shows that the earlier zip was replaced.
        FileToZip1.fileToZip(doc.getPath(), out.getPath() + "/", "Invoice_jpg", new ArrayList<>(List.of(one)));
        assertArrayEquals(new String[]{"202601010101011001.jpg"}, entries(new File(out, "Invoice_jpg.zip")).toArray());
    }
}
