package com.obrevio.tools;

import androidx.multidex.MultiDexApplication;

/**
 * The running application under the name the image editor knows it by; MyApplication extends it.
 */
public class MyApp extends MultiDexApplication {
    private static MyApp app;

    public MyApp() {
        app = this;
    }

    public static MyApp getApp() {
        return app;
    }
}
