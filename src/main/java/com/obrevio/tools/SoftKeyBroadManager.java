/*
 * Watches a window's layout passes and reports the keyboard opening and closing to registered
 * listeners. The constructor registers the object with the view tree observer, so watching starts
 * at once. A change is judged from the root view's height minus the visible frame's height.
 * isSoftKeyboardOpened makes each change get reported once.
 */
package com.obrevio.tools;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells its listeners when the soft keyboard opens or closes, judged from how much of the
 * window's root view the visible frame leaves out.
 */
public class SoftKeyBroadManager implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface SoftKeyboardStateListener {
        void onSoftKeyboardOpened(int keyboardHeightInPx);

        void onSoftKeyboardClosed();
    }

    private final List<SoftKeyboardStateListener> listeners = new ArrayList<>();
    private final View activityRootView;
    private boolean isSoftKeyboardOpened;

    public SoftKeyBroadManager(View activityRootView) {
        this.activityRootView = activityRootView;
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        View root = activityRootView.getRootView();
        root.getWindowVisibleDisplayFrame(r);
        int heightDiff = root.getHeight() - (r.bottom - r.top);
        // With a 2000-px root the threshold is 500. A 1200-px frame gives a difference of 800 and
        // reports opened with 800. A difference of exactly 500 changes nothing.
        if (!isSoftKeyboardOpened && heightDiff > root.getHeight() / 4) {
            isSoftKeyboardOpened = true;
            for (SoftKeyboardStateListener listener : listeners) {
                listener.onSoftKeyboardOpened(heightDiff);
            }
        } else if (isSoftKeyboardOpened && heightDiff < root.getHeight() / 4) {
            isSoftKeyboardOpened = false;
            for (SoftKeyboardStateListener listener : listeners) {
                listener.onSoftKeyboardClosed();
            }
        }
    }

    public void addSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
        listeners.add(listener);
    }
}
