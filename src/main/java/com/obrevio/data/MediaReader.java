/*
 * Builds the gallery's folder list from one MediaStore images query sorted by date added. It drops
 * rows whose file is gone or is rejected by the filters. Folders keep the order in which their
 * first, and so newest, picture appears, and each folder's pictures stay in query order.
 */
package com.obrevio.data;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the device's pictures from MediaStore and groups them by folder. A filter that is set
 * leaves out the pictures it does not accept, unless filtered pictures are to be shown.
 */
public class MediaReader {
    private final Context context;
    private final FileFilter sizeFilter;
    private final FileFilter mimeFilter;
    private final FileFilter durationFilter;
    private final boolean filterVisibility;

    public MediaReader(Context context, FileFilter sizeFilter, FileFilter mimeFilter, FileFilter durationFilter,
                       boolean filterVisibility) {
        this.context = context;
        this.sizeFilter = sizeFilter;
        this.mimeFilter = mimeFilter;
        this.durationFilter = durationFilter;
        this.filterVisibility = filterVisibility;
    }

    /**
     * A null filter is skipped. When a set filter rejects the file, filterVisibility decides, so
     * with it true every existing file is kept.
     */
    private boolean accepted(File file) {
        for (FileFilter filter : new FileFilter[]{sizeFilter, mimeFilter, durationFilter}) {
            if (filter != null && !filter.accept(file)) {
                return filterVisibility;
            }
        }
        return true;
    }

    /** The picture folders, each with its pictures, newest first. */
    public ArrayList<AlbumFolder> getAllImage() {
        Map<String, AlbumFolder> folders = new LinkedHashMap<>();
        String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.ORIENTATION};
        // A null cursor gives an empty list, and the try block closes the cursor when it is done.
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path == null || !new File(path).exists() || !accepted(new File(path))) {
                    continue;
                }
                String bucket = cursor.getString(1);
                // Rows without a bucket name are grouped under the name of the file's parent
                // directory.
                if (bucket == null) {
                    bucket = new File(path).getParentFile().getName();
                }
                // Pictures with the same bucket name share one folder even when they come from
                // different directories.
                AlbumFolder folder = folders.get(bucket);
                if (folder == null) {
                    folder = new AlbumFolder();
                    folder.setName(bucket);
                    folders.put(bucket, folder);
                }
                AlbumFile file = new AlbumFile();
                file.setPath(path);
                // The thumbnail is the picture itself, and a null orientation value counts as 0.
                file.setThumbPath(path);
                file.setOrientation(cursor.isNull(2) ? 0 : cursor.getInt(2));
                folder.getAlbumFiles().add(file);
            }
        }
        return new ArrayList<>(folders.values());
    }
}
