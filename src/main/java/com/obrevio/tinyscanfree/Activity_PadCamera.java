package com.obrevio.tinyscanfree;

/**
 * The camera screen of pads; it works as the phone's does.
 */
public class Activity_PadCamera extends Activity_CameraPreview {
    public static Activity_PadCamera instance;

    @Override
    protected void remember() {
        instance = this;
    }
}
