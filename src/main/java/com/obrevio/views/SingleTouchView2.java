/*
 * Gives SingleTouchView the fixed value 2 through the two-argument constructor that layout
 * inflation calls.
 */
package com.obrevio.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The signature overlay of slot 2.
 */
public class SingleTouchView2 extends SingleTouchView {
    public SingleTouchView2(Context context, AttributeSet attrs) {
        super(context, attrs, 2);
    }
}
