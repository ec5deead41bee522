package com.obrevio.tinyscanfree;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of every screen: the context, the application state and the "TinyScanPro" preferences,
 * all set in onCreate.
 */
public class BaseActivity extends AppCompatActivity {
    protected Context context;
    protected MyApplication mapp;
    protected SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        mapp = MyApplication.getApplication(this);
        preferences = getSharedPreferences("TinyScanPro", Context.MODE_PRIVATE);
    }
}
