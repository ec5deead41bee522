/*
 * Checks the privacy policy page: accepting starts the home activity and closes the page, while
 * deny and the back key both store 0 under "login" in the "TinyScanPro" preferences and close the
 * page.
 */
package com.obrevio.tinyscanfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.obrevio.tinyscan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyPageTest {

    private PrivacyPolicy_Page_Activity launch() {
        return Robolectric.buildActivity(PrivacyPolicy_Page_Activity.class).setup().get();
    }

    /**
     * Returns -1 when nothing is stored, so reading 0 shows the page actually wrote the value.
     */
    private int login(PrivacyPolicy_Page_Activity activity) {
        return activity.getSharedPreferences("TinyScanPro", Context.MODE_PRIVATE).getInt("login", -1);
    }

    @Test
    public void acceptOpensTheHomeScreen() {
        PrivacyPolicy_Page_Activity activity = launch();
        activity.findViewById(R.id.textview_page_accept).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Activity_Main.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void denyAndBackStoreLoginZeroAndClose() {
        PrivacyPolicy_Page_Activity activity = launch();
        activity.findViewById(R.id.textview_page_deny).performClick();
        assertEquals(0, login(activity));
        assertTrue(activity.isFinishing());

        // Clears the preferences first, so the back-key path must write 0 itself rather than leave
        // behind the value stored by deny.
        activity.getSharedPreferences("TinyScanPro", Context.MODE_PRIVATE).edit().clear().commit();
        PrivacyPolicy_Page_Activity again = launch();
        again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(0, login(again));
        assertTrue(again.isFinishing());
        // Back starts no other activity.
        assertEquals(null, shadowOf(again).getNextStartedActivity());
    }
}
