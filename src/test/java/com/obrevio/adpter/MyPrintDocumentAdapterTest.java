/*
 * Stores a PDF path, name and page count in the TinyScanPro preferences and hands them to
 * MyPrintDocumentAdapter. It then calls onWrite for all pages into a write-only descriptor on a
 * second temporary file and requires the output bytes to equal the input.
 */
package com.obrevio.adpter;

import static org.junit.Assert.assertArrayEquals;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintDocumentAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MyPrintDocumentAdapterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writesThePdfToThePrinter() throws Exception {
        File pdf = tmp.newFile("Invoice.pdf");
        // The bytes are only a PDF header and trailer, so equality shows the file is copied
        // unchanged, not rebuilt.
        byte[] bytes = "%PDF-1.4 made for the print test %%EOF".getBytes();
        Files.write(pdf.toPath(), bytes);
        SharedPreferences preferences = RuntimeEnvironment.getApplication().getSharedPreferences("TinyScanPro", Context.MODE_PRIVATE);
        preferences.edit().putString("pdf_path", pdf.getPath()).putString("pdf_name", "Invoice").putInt("pdf_pages", 1).commit();

        File out = tmp.newFile("printed.pdf");
        // try-with-resources closes the descriptor before the file is read back.
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(out, ParcelFileDescriptor.MODE_WRITE_ONLY)) {
            // The callback overrides nothing; only the written bytes are checked.
            new MyPrintDocumentAdapter(preferences).onWrite(new PageRange[]{PageRange.ALL_PAGES}, fd, new CancellationSignal(),
                    new PrintDocumentAdapter.WriteResultCallback() {
                    });
        }
        assertArrayEquals(bytes, Files.readAllBytes(out.toPath()));
    }
}
