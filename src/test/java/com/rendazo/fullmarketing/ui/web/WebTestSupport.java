package com.rendazo.fullmarketing.ui.web;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.rendazo.fullmarketing.AppTestSupport;

import cordova.BaseWebActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.apache.cordova.engine.SystemWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Web screens on pages of the stand-in server, and plugin calls made as a page makes them: by
 * feature name through the Cordova plugin manager of the screen, answered to the page's callback.
 */
public abstract class WebTestSupport extends AppTestSupport {
    protected static final String PAGE = "http://127.0.0.1:18080/share/product/shareImage.html";

    /** Opens the url in a web screen; the web view, which loads nothing here, is told the page has loaded. */
    protected static SimpleWebActivity open(String url, boolean showLoading) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SimpleWebActivity.class)
                .putExtra(SimpleWebActivity.INTENT_KEY_URL, url)
                .putExtra(SimpleWebActivity.INTENT_KEY_SHOW_LOADING_ON_START, showLoading);
        SimpleWebActivity activity = Robolectric.buildActivity(SimpleWebActivity.class, intent).setup().get();
        WebView view = activity.getWebView();
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
        shadowOf(view).getWebViewClient().onPageStarted(view, url, null);
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
        return activity;
    }

    /** Calls the action of the feature with the arguments the page passes; null when the plugin does not know it. */
    protected static Answer call(BaseWebActivity activity, String feature, String action, Object... args)
            throws Exception {
        SystemWebView view = (SystemWebView) activity.getWebView();
        Answer answer = new Answer(view);
        boolean known = view.getCordovaWebView().getPluginManager().getPlugin(feature)
                .execute(action, new JSONArray(args).toString(), answer);
        return known ? answer : null;
    }

    /** What the plugin answered to the page's callback, null until it answers. */
    public static class Answer extends CallbackContext {
        public PluginResult result;

        Answer(SystemWebView view) {
            super("Page" + System.nanoTime(), view.getCordovaWebView());
        }

        @Override
        public void sendPluginResult(PluginResult pluginResult) {
            result = pluginResult;
        }

        public boolean ok() {
            return result != null && result.getStatus() == PluginResult.Status.OK.ordinal();
        }

        /** The value handed to the page's callback: a string or JSON text. */
        public String text() throws JSONException {
            return new JSONArray("[" + result.getMessage() + "]").get(0).toString();
        }
    }
}
