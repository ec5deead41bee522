package com.obrevio.data;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Scans the device's pictures off the main thread and hands the folders, with the pictures that
 * were already checked, to the callback.
 */
public class MediaReadTask extends AsyncTask<Void, Void, ArrayList<AlbumFolder>> {

    public interface Callback {
        void onScanCallback(ArrayList<AlbumFolder> albumFolders, ArrayList<AlbumFile> checkedFiles);
    }

    private final List<AlbumFile> checkedFiles;
    private final MediaReader mediaReader;
    private final Callback callback;

    public MediaReadTask(int function, List<AlbumFile> checkedFiles, MediaReader mediaReader, Callback callback) {
        this.checkedFiles = checkedFiles;
        this.mediaReader = mediaReader;
        this.callback = callback;
    }

    @Override
    protected ArrayList<AlbumFolder> doInBackground(Void... params) {
        return mediaReader.getAllImage();
    }

    @Override
    protected void onPostExecute(ArrayList<AlbumFolder> albumFolders) {
        callback.onScanCallback(albumFolders, checkedFiles == null ? new ArrayList<AlbumFile>() : new ArrayList<>(checkedFiles));
    }
}
