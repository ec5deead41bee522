package com.obrevio.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The progress ring that FileOperator.copyFolder reports through its Handler.
 */
public class MyArcProgress extends View {
    public MyArcProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
