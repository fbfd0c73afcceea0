/*
 * Exercises LoginActivity against the test server: requesting an SMS code and its countdown,
 * refusals, signing in with the right or a wrong code, switching the server between its two ports
 * by long press, the share page link and network failure. JUnit runs the base class's @Before
 * first, so the server is up before openLogin builds a fresh activity. Most steps click a view and
 * then run the main looper until a toast appears, because replies arrive asynchronously.
 * assertUnlocked is the shared check that a failed or finished request gives the controls back.
 */
package com.rendazo.fullmarketing.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.rendazo.fullmarketing.AppTestSupport;
import com.rendazo.fullmarketing.R;
import com.rendazo.fullmarketing.application.GlobalVars;
import com.rendazo.fullmarketing.db.MsgDBManager;
import com.rendazo.fullmarketing.ui.main.MainActivity;
import com.rendazo.fullmarketing.user.CurrentUserManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import appserver.AppServer;

/** SMS code, sign-in, switching the server and the share page, from LoginActivity. */
public class LoginTest extends AppTestSupport {
    /**
     * Views looked up once per test from the freshly created activity.
     */
    private LoginActivity mActivity;
    private EditText mPhone;
    private EditText mKey;
    private Button mGetCode;

    @Before
    public void openLogin() {
        mActivity = Robolectric.setupActivity(LoginActivity.class);
        mPhone = mActivity.findViewById(R.id.login_edit_phone);
        mKey = mActivity.findViewById(R.id.login_edit_key);
        mGetCode = mActivity.findViewById(R.id.login_btn_code);
    }

    /** Clicks and runs the main looper until a new toast shows. */
    private String clickForToast(int id) {
        // Taking the count before the click lets the wait notice a new toast even when its text
        // matches the previous one.
        int shown = ShadowToast.shownToastCount();
        mActivity.findViewById(id).performClick();
        waitUntil(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    private void assertUnlocked() {
        // Unlocked means the code button and phone field take input again and the button shows its
        // idle label instead of a countdown.
        assertTrue(mGetCode.isEnabled());
        assertTrue(mPhone.isEnabled());
        assertEquals("获取", mGetCode.getText().toString());
    }

    @Test
    public void getsSmsCodeAndCountsDown() {
        assertEquals("手机号码不能为空", clickForToast(R.id.login_btn_code));
        // Ten digits, one short of a mobile number, get the wrong-format toast rather than the
        // empty-field one.
        mPhone.setText("1380013800");
        assertEquals("请填写正确的手机号", clickForToast(R.id.login_btn_code));
        assertUnlocked();

        mPhone.setText(MOBILE);
        assertEquals("验证码已发送至您的手机", clickForToast(R.id.login_btn_code));
        // The server recorded a six-digit code for the number, so the request reached it.
        assertEquals(6, AppServer.lastSmsCode(MOBILE).length());
        assertFalse(mGetCode.isEnabled());
        assertFalse(mPhone.isEnabled());
        // The countdown starts at 60 and reads 59 after one simulated second; 61 seconds in all
        // carry it past zero, so the controls unlock.
        assertEquals("60秒", mGetCode.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59秒", mGetCode.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertUnlocked();
    }

    @Test
    public void unknownNumberIsRefusedAndUnlocks() {
        mPhone.setText("13700000000");
        // The refusal comes from the server, and the controls are given back rather than left
        // counting down.
        assertEquals("该手机号未注册", clickForToast(R.id.login_btn_code));
        assertUnlocked();
    }

    @Test
    public void signsInWithRightCode() {
        mPhone.setText(MOBILE);
        // Login with an empty code is stopped by a toast before any code has been requested.
        assertEquals("验证码不能为空", clickForToast(R.id.btn_login));
        clickForToast(R.id.login_btn_code);

        // The code the server last sent for the number is the right one.
        mKey.setText(AppServer.lastSmsCode(MOBILE));
        mActivity.findViewById(R.id.btn_login).performClick();
        // Success finishes LoginActivity; afterwards the seed agent's uid, an empty message
        // database, a jpush alias equal to the uid with pushes not stopped, and MainActivity as
        // the next screen are checked.
        waitUntil(mActivity::isFinishing);
        assertEquals("u1001", CurrentUserManager.getCurrentUser().getUid());
        assertEquals(MOBILE, CurrentUserManager.getCurrentUser().getMobile());
        assertTrue(MsgDBManager.queryMessages().isEmpty());
        SharedPreferences push = mActivity.getSharedPreferences("jpush", Context.MODE_PRIVATE);
        assertEquals("u1001", push.getString("alias", null));
        assertFalse(push.getBoolean("stopped", true));
        assertEquals(MainActivity.class.getName(),
                shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongCodeStaysWithServerMessage() {
        mPhone.setText(MOBILE);
        clickForToast(R.id.login_btn_code);
        // Any code other than the one sent is wrong; choosing between 000000 and 111111 by the
        // real code keeps the guess different in every case.
        mKey.setText(AppServer.lastSmsCode(MOBILE).equals("000000") ? "111111" : "000000");
        // The wrong-code toast comes from the server; the activity stays, nobody is signed in,
        // nothing starts and the controls unlock.
        assertEquals("验证码错误", clickForToast(R.id.btn_login));
        assertFalse(mActivity.isFinishing());
        assertNull(CurrentUserManager.getCurrentUser());
        assertNull(shadowOf(mActivity).getNextStartedActivity());
        assertUnlocked();
    }

    @Test
    public void longPressSwitchesServer() {
        // The long-press target is the first child of the test layout.
        View testArea = ((ViewGroup) mActivity.findViewById(R.id.id_test_layout)).getChildAt(0);
        // Each long press toggles the app server URL between the two ports the base class started,
        // with a toast naming the chosen environment.
        assertEquals("http://127.0.0.1:18080", GlobalVars.getAppServerUrl());
        testArea.performLongClick();
        assertEquals("服务器成功切换到测试环境", ShadowToast.getTextOfLatestToast());
        assertEquals("http://127.0.0.1:18081", GlobalVars.getAppServerUrl());
        testArea.performLongClick();
        assertEquals("服务器成功切换到正式环境", ShadowToast.getTextOfLatestToast());
        assertEquals("http://127.0.0.1:18080", GlobalVars.getAppServerUrl());
    }

    @Test
    public void tipsOpenSharePageOfCurrentServer() throws Exception {
        ((ViewGroup) mActivity.findViewById(R.id.id_test_layout)).getChildAt(0).performLongClick();
        // After one long press the tips link opens a view intent for the share page on port 18081,
        // and a real HTTP request to that URL must return 200.
        mActivity.findViewById(R.id.login_tips).performClick();
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        String url = intent.getData().toString();
        assertEquals("http://127.0.0.1:18081/share/product/shareImage.html", url);
        assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
    }

    @Test
    public void unreachableServerShowsNetworkError() {
        // With the server stopped, both the code and the login request end in the network-error
        // string; the code controls unlock and the activity does not finish.
        mServer.stop();
        String networkError = mActivity.getString(R.string.pub_network_error);
        mPhone.setText(MOBILE);
        assertEquals(networkError, clickForToast(R.id.login_btn_code));
        assertUnlocked();
        mKey.setText("123456");
        assertEquals(networkError, clickForToast(R.id.btn_login));
        assertFalse(mActivity.isFinishing());
    }
}
