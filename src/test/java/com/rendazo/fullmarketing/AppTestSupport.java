package com.rendazo.fullmarketing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import androidx.test.platform.app.InstrumentationRegistry;

import com.rendazo.fullmarketing.common.network.RequestHelper;
import com.rendazo.fullmarketing.common.network.ResponseEntity;
import com.rendazo.fullmarketing.common.utils.ParamBuilder;
import com.rendazo.fullmarketing.db.DBHelper;
import com.rendazo.fullmarketing.user.CurrentUserManager;
import com.rendazo.fullmarketing.user.UserInfo;
import com.umeng.update.UmengUpdateAgent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import appserver.AppServer;

/**
 * Base of the app's tests: the stand-in app server on the two ports of res/raw/config, fresh seed
 * data for each test, and the sign-in of a seed agent through the server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
    protected static final String MOBILE = "13800138000";

    protected AppServer mServer;

    @Before
    public void startServer() {
        mServer = AppServer.start(18080, 18081);
        // As on a phone, where the user's touch puts the screens in touch mode (no list selection).
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    @After
    public void stopServer() throws Exception {
        // Background tasks still running (MessageFragment's loading) finish before their database
        // closes: one failing in a worker thread would end the JVM through MApplication's handler.
        FutureTask<Void> drained = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(drained);
        drained.get(10, TimeUnit.SECONDS);
        DBHelper.closeDbInstance();
        UmengUpdateAgent.setUpdateListener(null);
        mServer.stop();
    }

    /** Signs the agent in through the server, as LoginActivity does, and opens their database. */
    protected static UserInfo signIn(String mobile) throws Exception {
        RequestHelper.sendRequest("/rest/user.do?method=sendLoginSMS", ParamBuilder.buildParam("mobile", mobile).toHashMap());
        ResponseEntity response = RequestHelper.sendRequest("/rest/user.do?method=login",
                ParamBuilder.buildParam("mobile", mobile).append("smsCode", AppServer.lastSmsCode(mobile)).toHashMap());
        JSONObject data = response.getDataObject();
        UserInfo user = new UserInfo();
        user.setSession_id(data.getString("session_id"));
        user.setUid(data.getString("uid"));
        user.setMobile(data.getString("mobile"));
        user.setFactoryId(data.getString("factoryId"));
        user.setPersonName(data.getString("personName"));
        CurrentUserManager.setCurrentUser(user);
        DBHelper.openDbInstance();
        return user;
    }

    /** Runs the main looper until the condition holds, as replies arrive from the server. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
