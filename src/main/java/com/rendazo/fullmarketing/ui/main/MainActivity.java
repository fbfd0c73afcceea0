/*
 * Hosts four tabs (products, incoming, messages, settings) and swaps the matching fragment into a
 * single container when a tab is tapped. onCreate wires the tab clicks, builds the fragment list
 * once, shows the products tab and then applies the launch intent. onNewIntent reruns that intent
 * check, so an intent with the notifimsg extra set can jump to the messages tab while the activity
 * already exists. The tab index used by onClick, processIntent and changeTab is both the child
 * position in the tabs layout and the position in mFragments. A back press first closes a shared
 * popup; otherwise it takes a second press within three seconds to leave.
 */
package com.rendazo.fullmarketing.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.rendazo.fullmarketing.R;
import com.rendazo.fullmarketing.common.cache.CacheManager;
import com.rendazo.fullmarketing.common.cache.UserCache;
import com.rendazo.fullmarketing.common.utils.KeyboardUtil;
import com.rendazo.fullmarketing.ui.common.BaseFragmentActivity;
import com.rendazo.fullmarketing.ui.main.fragment.IncomingFragment;
import com.rendazo.fullmarketing.ui.main.fragment.MessageFragment;
import com.rendazo.fullmarketing.ui.main.fragment.ProductFragment;
import com.rendazo.fullmarketing.ui.main.fragment.SettingFragment;
import com.rendazo.fullmarketing.ui.popup.CustPopupWindow;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MainActivity extends BaseFragmentActivity implements View.OnClickListener {
    private PopupWindow mPopupWindow;
    private LinearLayout mTabs;
    private List<Fragment> mFragments;
    /**
     * Time of the last back press that showed the exit toast; null until the first one.
     */
    Date backTime;
    UserCache mUserCache = CacheManager.getUserCache();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        
        // Runs the automatic update check unless the user cache holds false for mIsWarnNewVersion.
        if (getUpdateState()) {
            setUmengUpdate();
        }

        mTabs = (LinearLayout) findViewById(R.id.tabs);
        findViewById(R.id.tab_products).setOnClickListener(this);
        findViewById(R.id.tab_incoming).setOnClickListener(this);
        findViewById(R.id.tab_message).setOnClickListener(this);
        findViewById(R.id.tab_setting).setOnClickListener(this);

        // initFragments has to run before changeTab, which indexes mFragments; processIntent comes
        // last so its tab choice replaces the default products tab.
        initFragments();
        changeTab(0, findViewById(R.id.tab_products));
        processIntent(getIntent());
    }
    
    private boolean getUpdateState() {
        Object saved = mUserCache.getCache("mIsWarnNewVersion");
        // A missing entry counts as true, so the check runs until the cache says otherwise; a
        // stored value is cast to Boolean.
        return saved != null ? (Boolean) saved : true;
    }
    
    @Override
    protected void onStart() {
        super.onStart();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        processIntent(intent);
    }

    private void processIntent(Intent intent) {
        // Without the notifimsg extra, or with it false, the current tab is left as it is.
        if (intent.getBooleanExtra("notifimsg", false)) {
            changeTab(2, findViewById(R.id.tab_message));
        }
    }

    private void setUmengUpdate() {
        // Checks over any connection, not just Wi-Fi, and shows the prompt automatically. The
        // listener that SettingFragment's check left behind is dropped with its other settings.
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.setUpdateUIStyle(0);
        UmengUpdateAgent.setUpdateAutoPopup(true);
        UmengUpdateAgent.setUpdateListener(null);
        UmengUpdateAgent.update(this);
    }

    private void initFragments() {
        mFragments = new ArrayList<Fragment>();

        mFragments.add(new ProductFragment());
        mFragments.add(new IncomingFragment());
        mFragments.add(new MessageFragment());
        mFragments.add(new SettingFragment());
    }

    private void changeTab(int index, View v) {
        // Marks only the chosen child selected and clears the rest, so each child must hold views
        // tagged tab_icon and tab_text; with index 2, children 0, 1 and 3 are deselected.
        for (int i = 0; i < mTabs.getChildCount(); i++) {
            View view = mTabs.getChildAt(i);
            view.findViewWithTag("tab_icon").setSelected(index == i);
            view.findViewWithTag("tab_text").setSelected(index == i);
        }
        // The same fragment instances are reused on every switch; replace removes whatever sits in
        // realtabcontent before adding this one.
        Fragment fragment = mFragments.get(index);
        getSupportFragmentManager().beginTransaction().replace(R.id.realtabcontent, fragment)
                .commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tab_products:
            // Each tab hides the keyboard before switching, so it does not stay open over the new
            // fragment.
            KeyboardUtil.hideKeyboard(this);
            changeTab(0, v);
            break;

        case R.id.tab_incoming:
            KeyboardUtil.hideKeyboard(this);
            changeTab(1, v);
            break;

        case R.id.tab_message:
            KeyboardUtil.hideKeyboard(this);
            changeTab(2, v);
            break;

        case R.id.tab_setting:
            KeyboardUtil.hideKeyboard(this);
            changeTab(3, v);
            break;

        default:
            break;
        }

    }

    @Override
    public void onBackPressed() {

        // The popup comes from a static getter on CustPopupWindow, so this closes whichever popup
        // it currently holds; a press that closes it does not count toward exiting.
        mPopupWindow = CustPopupWindow.getPopupWindow();
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.setFocusable(false);
            mPopupWindow.dismiss();
            mPopupWindow = null;
        } else {
            Date currTime = new Date();
            // Exits only if the previous toast was at most 3000 ms earlier: presses at 0 ms and
            // 2500 ms exit, while presses at 0 ms and 3500 ms show the toast again and restart the
            // window at 3500.
            if (backTime == null || currTime.getTime() - backTime.getTime() > 3000) {
                Toast.makeText(getApplicationContext(), "再次按下返回键退出", Toast.LENGTH_SHORT).show();
                backTime = currTime;
            } else {
                super.onBackPressed();
            }
        }
    }
}
