/*
 * Writes a flat zip of page files. It takes either every visible .jpg of srcDir in file-name
 * order, or exactly the given pages in list order. Entries carry only the file name, with no
 * folder part.
 */
package com.obrevio.tools;

import com.obrevio.entity.Photo_item;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The JPG export archive: zipDir + baseName + ".zip" with the pages of srcDir, or only the given
 * pages, each under its own file name.
 */
public class FileToZip1 {

    public static void fileToZip(String srcDir, String zipDir, String baseName, ArrayList<Photo_item> pages)
            throws IOException {
        File[] files;
        if (pages == null) {
            // Files starting with a dot are skipped. A folder that can't be listed fails with an
            // IOException rather than giving an empty archive.
            files = new File(srcDir).listFiles((dir, name) -> name.endsWith(".jpg") && !name.startsWith("."));
            if (files == null) {
                throw new IOException("No pages in " + srcDir);
            }
            Arrays.sort(files);
        } else {
            files = new File[pages.size()];
            for (int i = 0; i < files.length; i++) {
                files[i] = new File(pages.get(i).getPath());
            }
        }
        new File(zipDir).mkdirs();
        // FileOutputStream replaces any existing archive of that name.
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(new File(zipDir, baseName + ".zip")))) {
            byte[] buffer = new byte[8192];
            for (File f : files) {
                // Two pages with the same file name would give the same entry name, which
                // ZipOutputStream rejects with a ZipException.
                zos.putNextEntry(new ZipEntry(f.getName()));
                try (InputStream in = new FileInputStream(f)) {
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        zos.write(buffer, 0, n);
                    }
                }
                zos.closeEntry();
            }
        }
    }
}
