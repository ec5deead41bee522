/*
 * Stand-in for OpenCV's Android loader callback (org.opencv.android.LoaderCallbackInterface):
 * the status codes a loader reports.
 */
package org.opencv.android;

public interface LoaderCallbackInterface {
    int SUCCESS = 0;

    void onManagerConnected(int status);
}
