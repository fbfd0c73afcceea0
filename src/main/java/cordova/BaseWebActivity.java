/*
 * Hosts a Cordova web view in an AppCompat activity and acts as the CordovaInterface its plugins
 * call back into. onCreate sets the layout, reads the config.xml preferences and plugin entries,
 * builds the engine and view, places the view in R.id.cordova_webview, and hooks page start and
 * finish to the subclass; it loads no page itself. Plugins waiting for activity results or
 * permission answers are held until the answer arrives. The thread pool is shut down in onDestroy,
 * and pause, resume and destroy are passed to the web view.
 */
package cordova;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.rendazo.fullmarketing.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.LOG;
import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.json.JSONException;

/**
 * Screen that shows a web page in a Cordova web view, with the plugins of res/xml/config.xml.
 * The page goes into the view R.id.cordova_webview of the content layout.
 */
public abstract class BaseWebActivity extends AppCompatActivity implements CordovaInterface {
    private static final String TAG = "BaseWebActivity";

    private CordovaWebView mCordovaWebView;

    /**
     * Pool that getThreadPool hands to plugins for background work; it grows with demand.
     */
    private final ExecutorService mThreadPool = Executors.newCachedThreadPool();

    /**
     * The plugin waiting for the result of the activity it started.
     */
    private CordovaPlugin mActivityResultCallback;

    /**
     * The plugins waiting for permission results, by request code.
     */
    private final SparseArray<CordovaPlugin> mPermissionCallbacks = new SparseArray<CordovaPlugin>();

    /**
     * Name of the page's script function that Back calls instead of leaving; null leaves.
     */
    private String mBackButtonJsHandler;

    /**
     * @return the content layout, which holds R.id.cordova_webview; 0 for
     * R.layout.activity_simple_webcontent
     */
    protected abstract int getContentLayoutRes();

    /**
     * @return the address loadDefaultUrl() opens
     */
    protected abstract String getUrl();

    public abstract Dialog getLoadingDialog();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutRes = getContentLayoutRes();
        // A subclass returning 0 gets the stock layout. Any layout used must contain
        // R.id.cordova_webview, or the lookup below finds nothing to add the view to.
        setContentView(layoutRes == 0 ? R.layout.activity_simple_webcontent : layoutRes);

        ConfigXmlParser parser = new ConfigXmlParser();
        // The preferences feed both the engine and init, and the plugin entries tell the web view
        // which plugins to set up.
        parser.parse(this);
        SystemWebViewEngine engine = new SystemWebViewEngine(this, parser.getPreferences());
        mCordovaWebView = new CordovaWebViewImpl(engine);
        ((ViewGroup) findViewById(R.id.cordova_webview)).addView(mCordovaWebView.getView(),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The custom client below must be set after init, because init gives the web view the
        // engine's own client, which would replace one set earlier.
        mCordovaWebView.init(this, parser.getPluginEntries(), parser.getPreferences());

        // Extending SystemWebViewClient keeps Cordova's handling through the super calls and runs
        // the subclass hooks after it.
        getWebView().setWebViewClient(new SystemWebViewClient(engine) {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                BaseWebActivity.this.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                BaseWebActivity.this.onPageFinished(view, url);
            }
        });
    }

    /**
     * Called when a page starts loading.
     */
    protected abstract void onPageStarted(WebView view, String url, Bitmap favicon);

    /**
     * Called when a page has finished loading.
     */
    protected abstract void onPageFinished(WebView view, String url);

    /**
     * Opens the address of getUrl().
     */
    protected void loadDefaultUrl() {
        // Works only after onCreate, where the view is created.
        mCordovaWebView.loadUrl(getUrl());
    }

    public WebView getWebView() {
        return (WebView) mCordovaWebView.getView();
    }

    /**
     * @param handler name of a script function of the page, called by Back from now on
     */
    public void setBackButtonJsHandler(String handler) {
        mBackButtonJsHandler = handler;
    }

    @Override
    public void onBackPressed() {
        // An empty or null handler leaves the screen as usual. A handler "goBack" instead runs
        // javascript:goBack() in the page, which then decides what Back does.
        if (TextUtils.isEmpty(mBackButtonJsHandler)) {
            super.onBackPressed();
        } else {
            mCordovaWebView.loadUrl("javascript:" + mBackButtonJsHandler + "()");
        }
    }

    @Override
    public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
        // The plugin is stored before starting so onActivityResult can find it. Only one plugin
        // waits at a time; a second call replaces the first.
        setActivityResultCallback(command);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void setActivityResultCallback(CordovaPlugin plugin) {
        mActivityResultCallback = plugin;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cleared first: the plugin may start the next activity from its onActivityResult.
        CordovaPlugin callback = mActivityResultCallback;
        mActivityResultCallback = null;
        if (callback != null) {
            callback.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public AppCompatActivity getActivity() {
        return this;
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Messages the web view and plugins post; "exit" (navigator.app.exitApp) closes the screen.
     */
    @Override
    public Object onMessage(String id, Object data) {
        if ("exit".equals(id)) {
            finish();
        }
        return null;
    }

    @Override
    public ExecutorService getThreadPool() {
        return mThreadPool;
    }

    @Override
    public void requestPermission(CordovaPlugin plugin, int requestCode, String permission) {
        // A single permission goes through the array form, so both share one callback table.
        requestPermissions(plugin, requestCode, new String[] {permission});
    }

    @Override
    public void requestPermissions(CordovaPlugin plugin, int requestCode, String[] permissions) {
        // Keyed by request code, so a second request with the same code replaces the plugin
        // waiting for the first.
        mPermissionCallbacks.put(requestCode, plugin);
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    @Override
    public boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Looked up and removed so each answer reaches its plugin once. The plugin must have asked
        // through requestPermissions with this code.
        CordovaPlugin plugin = mPermissionCallbacks.get(requestCode);
        mPermissionCallbacks.remove(requestCode);
        try {
            plugin.onRequestPermissionResult(requestCode, permissions, grantResults);
        } catch (JSONException e) {
            // A plugin's JSONException is logged, not thrown on.
            LOG.e(TAG, "permission result not handled", e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // true keeps the page's timers running while the screen is paused; plugins are still told
        // of the pause.
        mCordovaWebView.handlePause(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mCordovaWebView.handleResume(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mCordovaWebView.handleDestroy();
        // shutdown lets queued tasks finish but accepts no new ones.
        mThreadPool.shutdown();
    }
}
