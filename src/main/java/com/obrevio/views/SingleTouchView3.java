/*
 * Gives SingleTouchView the fixed value 3 through the two-argument constructor that layout
 * inflation calls.
 */
package com.obrevio.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The signature overlay of slot 3.
 */
public class SingleTouchView3 extends SingleTouchView {
    public SingleTouchView3(Context context, AttributeSet attrs) {
        super(context, attrs, 3);
    }
}
