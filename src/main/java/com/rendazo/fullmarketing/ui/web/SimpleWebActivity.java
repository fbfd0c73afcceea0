/*
 * Hosts a web page on the Cordova-based activity base, loading the URL passed in the launch
 * intent, and adds a back button that finishes the activity. An optional intent flag shows a
 * loading dialog at start, which is closed shortly after a page finishes loading.
 */
package com.rendazo.fullmarketing.ui.web;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.rendazo.fullmarketing.R;
import com.rendazo.fullmarketing.common.utils.LogUtil;
import com.rendazo.fullmarketing.ui.common.dialog.LoadingDialog;

import cordova.BaseWebActivity;

public class SimpleWebActivity extends BaseWebActivity {
    /**
     * Extra holding the page address that getUrl returns.
     */
    public static final String INTENT_KEY_URL = "url";
    public static final String INTENT_KEY_SHOW_LOADING_ON_START = "show_loading_on_start";
    private static final String TAG = "SimpleWebActivity";

    private LoadingDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        loadDefaultUrl();
        // Shown after the default URL load starts, and only when the caller sets this extra to
        // true; it defaults to false.
        if (getIntent().getBooleanExtra(INTENT_KEY_SHOW_LOADING_ON_START, false)) {
            getLoadingDialog().show();
        }
    }

    @Override
    protected int getContentLayoutRes() {
        return 0;
    }

    @Override
    protected String getUrl() {
        return getIntent().getStringExtra(INTENT_KEY_URL);
    }

    @Override
    public Dialog getLoadingDialog() {
        // Created lazily on first use and then reused, so show and dismiss act on the same dialog.
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        return mLoadingDialog;
    }

    @Override
    protected void onPageStarted(WebView view, String url, Bitmap favicon) {
        LogUtil.info(TAG, "onPageStarted >>> url: " + url);
    }

    @Override
    protected void onPageFinished(WebView view, String url) {
        LogUtil.info(TAG, "onPageFinished >>> url: " + url);
        // Dismissal is posted 500 ms later on the back button's view, and only when the dialog is
        // showing, so a page that finishes with no dialog shown does nothing.
        if (getLoadingDialog().isShowing()) {
            findViewById(R.id.btn_back).postDelayed(new Runnable() {
                @Override
                public void run() {
                    getLoadingDialog().dismiss();
                }
            }, 500);
        }
    }
}
