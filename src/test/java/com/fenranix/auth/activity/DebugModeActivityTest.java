/*
 * Checks that each button on the SDK's debug screen runs its job by looking for what the job
 * leaves behind: a started screen, a Robolectric log line, a saved language or the logger's
 * switch. The buttons are tapped in one order on one screen. The wecan login and session are set
 * up after the first tap and before the rest. The purchase tap comes only after the clock has
 * moved a second past the guest binding tap.
 */
package com.fenranix.auth.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;

import com.fenranix.auth.R;
import com.fenranix.auth.SdkTest;
import com.fenranix.auth.SuperSDKManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DebugModeActivityTest extends SdkTest {
    /**
     * True when any line logged under the tag contains the text, as ShadowLog recorded it.
     */
    static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
    }

    /** The list of the popup menu shown last, from the windows on screen. */
    static ListView menuList() {
        // Takes the last root view name as the popup window that was added most recently.
        String[] names = WindowManagerGlobal.getInstance().getViewRootNames();
        View popup = WindowManagerGlobal.getInstance().getRootView(names[names.length - 1]);
        return find(popup);
    }

    /**
     * Searches the view tree depth first and returns the first ListView it finds, or null if there
     * is none.
     */
    private static ListView find(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = find(((ViewGroup) view).getChildAt(i));
                if (list != null) return list;
            }
        }
        return null;
    }

    @Test
    public void eachButtonRunsItsJob() {
        sdk.debugMode(host);
        DebugModeActivity debug = open(DebugModeActivity.class, host);
        debug.findViewById(R.id.tv_member_center).performClick();
        assertNull(shadowOf(debug).getNextStartedActivity()); // not logged in

        enteredWecanAccount(host);
        prefs.setSession("session-1");
        // With a login and a session saved, the same tap now starts the member center.
        debug.findViewById(R.id.tv_member_center).performClick();
        waitForStarted(debug, MemberCenterActivity.class);
        debug.findViewById(R.id.tv_show_announcement).performClick();
        waitForStarted(debug, AnnouncementActivity.class);
        debug.findViewById(R.id.tv_product_list).performClick();
        // The product list answer shows only in the SDK's log, so the test waits for the expected
        // log text.
        waitFor(() -> logged("SuperSDK", ": 16"));
        debug.findViewById(R.id.tv_events).performClick();
        assertTrue(logged("AppEventsLogger", "ican_create"));
        debug.findViewById(R.id.tv_guest_binding).performClick();
        assertTrue(logged("SuperSDK", "只有訪客帳號需要綁定"));
        // Advances the clock a second, so the purchase tap is not taken as a double click after
        // the guest binding tap.
        later();
        debug.findViewById(R.id.tv_purchase).performClick();
        waitFor(() -> logged("SuperSDK", "Purchase fail : not paid"));

        debug.findViewById(R.id.tv_change_language).performClick();
        menuList().performItemClick(null, 0, 0); // 英文
        assertEquals(SuperSDKManager.SuperSdkLanguage.EN, prefs.getSdkLanguage());

        // The log button flips logging on each tap: after the first tap logging is off, and after
        // the second it is on again.
        debug.findViewById(R.id.tv_log).performClick();
        assertFalse(SuperSDKManager.mLogger.isLogEnable());
        debug.findViewById(R.id.tv_log).performClick();
        assertTrue(SuperSDKManager.mLogger.isLogEnable());

        // Cancel finishes the debug screen.
        debug.findViewById(R.id.tv_cancel).performClick();
        assertTrue(debug.isFinishing());
    }
}
