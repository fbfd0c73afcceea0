package com.rendazo.fullmarketing.ui.common;

import android.support.v4.app.FragmentActivity;

/**
 * Common parent of the app's screens that host support fragments (the main screen).
 */
public class BaseFragmentActivity extends FragmentActivity {
}
