/*
 * Gives SingleTouchView the fixed value 1 through the two-argument constructor that layout
 * inflation calls.
 */
package com.obrevio.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The signature overlay of slot 1.
 */
public class SingleTouchView1 extends SingleTouchView {
    public SingleTouchView1(Context context, AttributeSet attrs) {
        super(context, attrs, 1);
    }
}
