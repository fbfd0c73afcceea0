package com.rendazo.fullmarketing.ui.common;

import android.app.Activity;

/**
 * Common parent of the app's plain screens (sign-in and the detail screens).
 */
public class BaseActivity extends Activity {
}
