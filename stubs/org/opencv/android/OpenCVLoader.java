/*
 * Stand-in for OpenCV's Android loader (org.opencv.android.OpenCVLoader), whose Android natives
 * can't load on this JVM: initDebug loads the natives that org.openpnp:opencv brings for this
 * machine instead.
 */
package org.opencv.android;

public class OpenCVLoader {
    private static Boolean loaded;

    /** Loads the OpenCV natives once; says whether they could be loaded. */
    public static synchronized boolean initDebug() {
        if (loaded == null) {
            try {
                nu.pattern.OpenCV.loadLocally();
                loaded = true;
            } catch (Throwable e) {
                e.printStackTrace();
                loaded = false;
            }
        }
        return loaded;
    }
}
