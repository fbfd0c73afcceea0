/*
 * Checks the settings tab: the signed-in user's name and account, and three notification switches
 * whose states are kept per user. It checks the update check from the tab, and again at a later
 * start after the activity holding the tab was destroyed. Sign-out is checked by its effects: no
 * current user, the user database handle closed and cleared, the sign-in screen started, and the
 * jpush preferences marked stopped with the alias gone. It also checks that the server then
 * refuses the old session. Tests sign in before openTab, since openTab does not.
 */
package com.rendazo.fullmarketing.ui.main.fragment;

import static com.rendazo.fullmarketing.ui.main.fragment.IncomingFragmentTest.openTab;
import static com.rendazo.fullmarketing.ui.main.fragment.IncomingFragmentTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ToggleButton;

import cn.jpush.android.api.JPushInterface;

import com.rendazo.fullmarketing.AppTestSupport;
import com.rendazo.fullmarketing.R;
import com.rendazo.fullmarketing.common.network.RequestHelper;
import com.rendazo.fullmarketing.common.utils.ParamBuilder;
import com.rendazo.fullmarketing.db.DBHelper;
import com.rendazo.fullmarketing.ui.LoginActivity;
import com.rendazo.fullmarketing.ui.main.MainActivity;
import com.rendazo.fullmarketing.user.CurrentUserManager;
import com.rendazo.fullmarketing.user.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings tab. */
public class SettingFragmentTest extends AppTestSupport {

    /** Reads the open user database handle. */
    private static class Db extends DBHelper {
        /**
         * As a subclass, Db can return DBHelper's protected static mDbInstance; the test holds it
         * before sign-out to check that sign-out closes and clears it.
         */
        static SQLiteDatabase get() {
            return mDbInstance;
        }
    }

    /**
     * States of the message, sale and app switches, in that order.
     */
    private static boolean[] switches(MainActivity activity) {
        int[] ids = {R.id.switch_msg_tip, R.id.switch_sale_tip, R.id.switch_app_tip};
        boolean[] checked = new boolean[ids.length];
        for (int i = 0; i < ids.length; i++) {
            checked[i] = ((ToggleButton) activity.findViewById(ids[i])).isChecked();
        }
        return checked;
    }

    @Test
    public void showsTheUserAndKeepsTheSwitchesPerUser() throws Exception {
        signIn(MOBILE);
        MainActivity activity = openTab(R.id.tab_setting);
        View root = activity.getWindow().getDecorView();
        assertEquals("张伟", text(root, R.id.set_login_username));
        assertEquals(MOBILE, text(root, R.id.set_login_acc));
        // A user with no saved choices starts with all three switches on.
        assertArrayEquals(new boolean[] {true, true, true}, switches(activity));
        activity.findViewById(R.id.switch_msg_tip).performClick();
        activity.findViewById(R.id.switch_app_tip).performClick();

        // A newly built activity reads back the two switches turned off, so the choices were saved
        // and not just shown.
        assertArrayEquals(new boolean[] {false, true, false}, switches(openTab(R.id.tab_setting)));

        // Another user gets their own name and all switches on, so the saved choices belong to the
        // first user only.
        signIn("13912345678");
        MainActivity other = openTab(R.id.tab_setting);
        assertEquals("李娜", text(other.getWindow().getDecorView(), R.id.set_login_username));
        assertArrayEquals(new boolean[] {true, true, true}, switches(other));
    }

    @Test
    public void checkForUpdatesSaysNewestOrOpensTheUpdateDialog() throws Exception {
        signIn(MOBILE);
        MainActivity activity = openTab(R.id.tab_setting);
        activity.findViewById(R.id.llayout_update).performClick();
        // The first toast appears on the click itself; the result only comes after idling.
        assertEquals("开始检测新版本...", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        // With no update preferences stored, the check reports that the app is already the newest
        // version.
        assertEquals("当前已经是最新版本", ShadowToast.getTextOfLatestToast());

        // Writes version code 2 named 1.1 with commit, so it is stored before the next check,
        // which finds a newer version and shows a dialog naming it.
        activity.getSharedPreferences("umeng_update", Context.MODE_PRIVATE).edit()
                .putInt("version_code", 2).putString("version", "1.1").putString("update_log", "修复已知问题").commit();
        activity.findViewById(R.id.llayout_update).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("1.1"));
    }

    @Test
    public void updateCheckOnStartStillRunsAfterTheSettingsTabIsGone() throws Exception {
        signIn(MOBILE);
        // Keeps the controller so the test can later pause, stop and destroy this activity.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.tab_setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Runs a check from the settings tab and then destroys the activity, so the next start
        // must not depend on the old tab.
        controller.get().findViewById(R.id.llayout_update).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().stop().destroy();

        // The newer version is stored only after the first activity is gone; the second start's
        // own check must still find it and show the dialog.
        RuntimeEnvironment.getApplication().getSharedPreferences("umeng_update", Context.MODE_PRIVATE).edit()
                .putInt("version_code", 2).putString("version", "1.1").putString("update_log", "修复已知问题").commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("1.1"));
    }

    @Test
    public void signOutTellsTheServerForgetsTheUserAndReturnsToSignIn() throws Exception {
        UserInfo user = signIn(MOBILE);
        SharedPreferences jpush = RuntimeEnvironment.getApplication().getSharedPreferences("jpush", Context.MODE_PRIVATE);
        // Stores the user's uid as the alias; sign-out is expected to remove it.
        jpush.edit().putString("alias", user.getUid()).commit();
        // Taken before sign-out so the closed state can be checked on this same object.
        SQLiteDatabase db = Db.get();
        MainActivity activity = openTab(R.id.tab_setting);

        // Sign-out acts on the click itself: user cleared, database closed, sign-in screen started
        // and activity finishing, all without idling.
        activity.findViewById(R.id.llayout_logout).performClick();
        assertNull(CurrentUserManager.getCurrentUser());
        assertFalse(db.isOpen());
        assertNull(Db.get());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // The push stop and the server's refusal come later, so both are polled.
        waitUntil(() -> jpush.getBoolean("stopped", false));
        assertFalse(jpush.contains("alias"));
        waitUntil(() -> {
            // Polls until the server refuses the old session id; the request's checked exceptions
            // are wrapped as RuntimeException.
            try {
                return !RequestHelper.sendRequest("/rest/business/commission.do?method=getSummary",
                        ParamBuilder.buildParam("session_id", user.getSession_id()).toHashMap()).isSuccess();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }
}
