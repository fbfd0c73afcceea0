/*
 * Drives the signed-in main screen under Robolectric and checks four behaviours. It checks which
 * fragment fills the tab content area and which tab looks selected, and that a notification extra
 * opens the messages tab. It checks that Back must be pressed twice within three seconds to
 * finish, and that an update dialog appears at start unless the user cache turns the warning off.
 * Each test builds a fresh activity through start, which signs in first and then drains the main
 * looper, so posted work such as fragment transactions and the update check has run before any
 * assertion.
 */
package com.rendazo.fullmarketing.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.rendazo.fullmarketing.AppTestSupport;
import com.rendazo.fullmarketing.R;
import com.rendazo.fullmarketing.common.cache.CacheManager;
import com.rendazo.fullmarketing.ui.main.fragment.IncomingFragment;
import com.rendazo.fullmarketing.ui.main.fragment.MessageFragment;
import com.rendazo.fullmarketing.ui.main.fragment.ProductFragment;
import com.rendazo.fullmarketing.ui.main.fragment.SettingFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

/** The main screen's tabs, the notification intent, Back and the update check. */
public class MainActivityTest extends AppTestSupport {
    /**
     * The four tab view ids in the order the tests index them: index 0 is products, which start
     * shows by default, and index 2 is messages.
     */
    private static final int[] TABS = {R.id.tab_products, R.id.tab_incoming, R.id.tab_message, R.id.tab_setting};

    /**
     * Signs in before building so the activity finds a current user; setup runs create, start and
     * resume, and the idle runs what those steps posted to the main looper.
     */
    private MainActivity start(Intent intent) throws Exception {
        signIn(MOBILE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * The fragment now attached to the realtabcontent container, or null if none is.
     */
    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
    }

    /** Only the tab at index looks selected: its icon and text, whose colour differs from the others'. */
    private static void assertSelected(MainActivity activity, int index) {
        // Both the icon and the text of every tab are checked, so a tab left selected by an
        // earlier click also fails.
        for (int i = 0; i < TABS.length; i++) {
            View tab = activity.findViewById(TABS[i]);
            assertEquals(i == index, tab.findViewWithTag("tab_icon").isSelected());
            assertEquals(i == index, tab.findViewWithTag("tab_text").isSelected());
        }
        int selected = ((TextView) activity.findViewById(TABS[index]).findViewWithTag("tab_text")).getCurrentTextColor();
        // Compares with the next tab, wrapping round: for index 3, (3 + 1) % 4 is 0, the products
        // tab; the 4 matches the length of TABS.
        int other = ((TextView) activity.findViewById(TABS[(index + 1) % 4]).findViewWithTag("tab_text")).getCurrentTextColor();
        assertTrue(selected != other);
    }

    @Test
    public void tabsSwitchTheirFragmentAndSelectedLook() throws Exception {
        MainActivity activity = start(new Intent());
        assertTrue(shown(activity) instanceof ProductFragment);
        assertSelected(activity, 0);
        Class<?>[] fragments = {ProductFragment.class, IncomingFragment.class, MessageFragment.class, SettingFragment.class};
        // Visits the other three tabs and ends back on products, so switching back to a fragment
        // that was already shown is covered as well as the first switches.
        for (int i : new int[] {1, 2, 3, 0}) {
            activity.findViewById(TABS[i]).performClick();
            // The click's fragment transaction can be posted; idling lets it commit before shown
            // reads the container.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(fragments[i], shown(activity).getClass());
            assertSelected(activity, i);
        }
    }

    @Test
    public void notificationIntentOpensMessagesTab() throws Exception {
        // The boolean extra notifimsg alone selects the messages tab at index 2, with no tab
        // click.
        MainActivity activity = start(new Intent().putExtra("notifimsg", true));
        assertTrue(shown(activity) instanceof MessageFragment);
        assertSelected(activity, 2);
    }

    @Test
    public void backTwiceWithinThreeSecondsLeaves() throws Exception {
        MainActivity activity = start(new Intent());
        activity.onBackPressed();
        assertEquals("再次按下返回键退出", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // A second press after more than 3 s only warns again.
        activity.backTime = new Date(System.currentTimeMillis() - 3500);
        // Clears recorded toasts so the next assert sees the toast raised by this press and not
        // the earlier one.
        ShadowToast.reset();
        activity.onBackPressed();
        assertEquals("再次按下返回键退出", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // Follows the previous press at once, inside the window, so the activity finishes.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void updateCheckOnStartUnlessTurnedOff() throws Exception {
        // Stores version code 2 named 1.1 in the update preferences before start, so the check on
        // start finds a newer version and shows a dialog whose message names it.
        RuntimeEnvironment.getApplication().getSharedPreferences("umeng_update", Context.MODE_PRIVATE).edit()
                .putInt("version_code", 2).putString("version", "1.1").putString("update_log", "修复问题").apply();
        start(new Intent());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("1.1"));

        // Forgets the first dialog so the null check below only sees what the second start shows.
        ShadowAlertDialog.reset();
        // With mIsWarnNewVersion false in the user cache, the second start must show no update
        // dialog at all.
        CacheManager.getUserCache().putCache("mIsWarnNewVersion", false);
        start(new Intent());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
