package com.obrevio.tools;

import android.os.Build;

/**
 * Version checks and gallery helpers shared by the screens.
 */
public class Utils {

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}
