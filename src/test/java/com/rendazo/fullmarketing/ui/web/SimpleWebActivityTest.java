package com.rendazo.fullmarketing.ui.web;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.rendazo.fullmarketing.R;

import org.apache.cordova.engine.SystemWebView;
import org.junit.Test;

import java.time.Duration;

/** The web screen opens its intent's url, lets its page reach the plugins, closes the loading dialog after the page, and leaves by Back. */
public class SimpleWebActivityTest extends WebTestSupport {
    @Test
    public void opensUrlClosesLoadingAndGoesBack() {
        SimpleWebActivity activity = open(PAGE, true);
        SystemWebView view = (SystemWebView) activity.getWebView();
        assertTrue(view.getCordovaWebView().getPluginManager().shouldAllowBridgeAccess(PAGE));
        assertTrue(activity.getLoadingDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(activity.getLoadingDialog().isShowing());
        activity.findViewById(R.id.btn_back).performClick();
        assertTrue(activity.isFinishing());

        activity = open(PAGE, false);
        assertFalse(activity.getLoadingDialog().isShowing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
