/*
 * Holds the application context, read from GlobalVars when the class loads, and reaches the
 * per-user cache through CacheManager.
 */
package com.rendazo.fullmarketing.user;

import android.content.Context;

import com.rendazo.fullmarketing.application.GlobalVars;
import com.rendazo.fullmarketing.common.cache.CacheManager;
import com.rendazo.fullmarketing.common.cache.UserCache;

public class UserProfileManager {
    private static Context sContext = GlobalVars.getContext();

    private static UserCache getCache() {
        return CacheManager.getUserCache();
    }
}
