/*
 * Creates a JPEG file named by the current time and asks the camera app to write into it through a
 * FileProvider URI. On a usable result it stores the file as the only picture for the batch screen
 * and opens that screen. The static instance lets the batch screen reach this activity later.
 */
package com.obrevio.tinyscanfree;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.obrevio.data.AlbumFile;

import java.io.File;
import java.util.ArrayList;

/**
 * Takes a photo with the system camera into MyTinyScan/temporary/picture and hands it to the
 * batch screen, which closes this screen when it is done.
 */
public class Activity_CameraPreview extends BaseActivity {
    public static Activity_CameraPreview instance;
    private static final int TAKE_PHOTO = 1;
    private File photo;

    /** Makes this screen the one the batch screen closes. */
    protected void remember() {
        instance = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        remember();
        File folder = new File(getExternalFilesDir("") + "/MyTinyScan/temporary/picture/");
        // The folder is made before the file's URI is built, so the camera has a directory to
        // write into.
        folder.mkdirs();
        photo = new File(folder, System.currentTimeMillis() + ".jpg");
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photo);
        // The write grant lets the camera app write the file through the content URI.
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(camera, TAKE_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != TAKE_PHOTO) {
            return;
        }
        // A cancelled capture, a missing file or an empty file ends this screen without handing
        // anything on.
        if (resultCode != RESULT_OK || !photo.isFile() || photo.length() == 0) {
            finish();
            return;
        }
        AlbumFile picture = new AlbumFile();
        picture.setPath(photo.getPath());
        ArrayList<AlbumFile> pictures = new ArrayList<>();
        pictures.add(picture);
        mapp.setPicturepath(pictures);
        startActivity(new Intent(this, Activity_MoreProcess1.class));
    }
}
