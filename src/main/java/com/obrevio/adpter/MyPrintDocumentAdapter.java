/*
 * Hands an existing PDF file to the Android print framework. Layout reports the file's name and
 * page count from the preferences, and write copies the file's bytes unchanged to the printer's
 * descriptor. Both callbacks read the preferences each time they run, so the path, name and page
 * count must be stored before printing starts.
 */
package com.obrevio.adpter;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Prints the PDF that the preferences name: pdf_path, pdf_name and its pdf_pages.
 */
public class MyPrintDocumentAdapter extends PrintDocumentAdapter {
    private final SharedPreferences preferences;

    public MyPrintDocumentAdapter(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
                         CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras) {
        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }
        // Without pdf_pages the page count is reported as unknown, and without pdf_name the
        // document is called document.pdf.
        PrintDocumentInfo info = new PrintDocumentInfo.Builder(preferences.getString("pdf_name", "document") + ".pdf")
                .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                .setPageCount(preferences.getInt("pdf_pages", PrintDocumentInfo.PAGE_COUNT_UNKNOWN))
                .build();
        // Layout counts as changed only when the new print attributes differ from the previous
        // ones.
        callback.onLayoutFinished(info, !newAttributes.equals(oldAttributes));
    }

    @Override
    public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal,
                        WriteResultCallback callback) {
        // The whole file is copied whatever page ranges were asked for, so a finished write always
        // reports all pages. Any exception while opening or copying goes to onWriteFailed as its
        // text.
        try (InputStream in = new FileInputStream(preferences.getString("pdf_path", ""));
             OutputStream out = new FileOutputStream(destination.getFileDescriptor())) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0 && !cancellationSignal.isCanceled()) {
                out.write(buffer, 0, n);
            }
            if (cancellationSignal.isCanceled()) {
                callback.onWriteCancelled();
            } else {
                callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
            }
        } catch (Exception e) {
            callback.onWriteFailed(e.toString());
        }
    }
}
