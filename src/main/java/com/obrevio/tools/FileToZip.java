package com.obrevio.tools;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * The backup archive: zips the MyTinyScan folder with entries named MyTinyScan/..., and unzips
 * such an archive back into the external files folder, reporting progress to a Handler.
 */
public class FileToZip {

    /**
     * Writes zipDir + baseName + ".zip" holding every file under srcDir; names containing
     * "original_" are left out unless withOriginals. Each file added posts what=1 with "n/count".
     */
    public static boolean fileToZip(String srcDir, String zipDir, String baseName, Handler handler, long count,
                                    boolean withOriginals) throws IOException {
        File src = new File(srcDir);
        if (!src.isDirectory()) {
            return false;
        }
        new File(zipDir).mkdirs();
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(new File(zipDir, baseName + ".zip")))) {
            add(zos, src, src.getName() + "/", handler, new long[]{0, count}, withOriginals);
        }
        return true;
    }

    private static void add(ZipOutputStream zos, File dir, String prefix, Handler handler, long[] done,
                            boolean withOriginals) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                add(zos, f, prefix + f.getName() + "/", handler, done, withOriginals);
            } else if (withOriginals || !f.getName().contains("original_")) {
                zos.putNextEntry(new ZipEntry(prefix + f.getName()));
                try (InputStream in = new FileInputStream(f)) {
                    copy(in, zos);
                }
                zos.closeEntry();
                done[0]++;
                if (handler != null) {
                    handler.sendMessage(Message.obtain(handler, 1, done[0] + "/" + done[1]));
                }
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }

    /** The number of files in the archive. */
    public static int UnZipFolder_filecount(String zipPath) throws IOException {
        int count = 0;
        try (ZipFile zip = new ZipFile(zipPath)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                if (!entries.nextElement().isDirectory()) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Extracts the archive into outDir, posting what=10 with the Integer count of files so far.
     * When local data is kept (replace false), a file that already exists is left as it is.
     */
    public static void UnZipFolder(String zipPath, String outDir, Handler handler, boolean replace) throws IOException {
        File root = new File(outDir).getCanonicalFile();
        int done = 0;
        try (ZipFile zip = new ZipFile(zipPath)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(root, entry.getName()).getCanonicalFile();
                if (!target.getPath().startsWith(root.getPath() + File.separator)) {
                    throw new IOException("Entry outside the target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                if (replace || !target.exists()) {
                    target.getParentFile().mkdirs();
                    try (InputStream in = zip.getInputStream(entry); OutputStream out = new FileOutputStream(target)) {
                        copy(in, out);
                    }
                }
                done++;
                if (handler != null) {
                    handler.sendMessage(Message.obtain(handler, 10, Integer.valueOf(done)));
                }
            }
        }
    }
}
