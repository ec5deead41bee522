package com.obrevio.tinyscanfree;

import android.content.Intent;
import android.os.Bundle;

import com.obrevio.data.AlbumFile;

import java.util.ArrayList;

/**
 * Hands the one picked photo (mapp.getPhotopath()) to the batch screen as a one-picture batch.
 */
public class Activity_Detect extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlbumFile picture = new AlbumFile();
        picture.setPath(mapp.getPhotopath());
        ArrayList<AlbumFile> pictures = new ArrayList<>();
        pictures.add(picture);
        mapp.setPicturepath(pictures);
        startActivity(new Intent(this, Activity_MoreProcess1.class));
        finish();
    }
}
