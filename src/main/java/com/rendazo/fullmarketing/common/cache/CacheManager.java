package com.rendazo.fullmarketing.common.cache;

import com.rendazo.fullmarketing.user.CurrentUserManager;

public class CacheManager {
    private static GlobalCache sGlobalCache = new GlobalCache();

    public static GlobalCache getGlobalCache() {
        return sGlobalCache;
    }

    /**
     * The cache of the signed-in user, or null when nobody is signed in.
     */
    public static UserCache getUserCache() {
        if (CurrentUserManager.getCurrentUser() == null) {
            return null;
        }
        return new UserCache();
    }
}
