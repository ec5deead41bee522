/*
 * Stand-in for OpenCV's Android loader callback (org.opencv.android.BaseLoaderCallback): a
 * failed load is logged; a screen overrides onManagerConnected to start its OpenCV work.
 */
package org.opencv.android;

import android.content.Context;
import android.util.Log;

public abstract class BaseLoaderCallback implements LoaderCallbackInterface {
    protected Context mAppContext;

    public BaseLoaderCallback(Context appContext) {
        mAppContext = appContext;
    }

    @Override
    public void onManagerConnected(int status) {
        if (status != SUCCESS) {
            Log.e("OpenCV", "OpenCV could not be loaded, status " + status);
        }
    }
}
