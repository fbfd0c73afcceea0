/*
 * Keeps the signed-in user in the global cache under one fixed key, with static set, get and clear
 * operations.
 */
package com.rendazo.fullmarketing.user;

import com.rendazo.fullmarketing.common.cache.CacheManager;

/**
 * Handle current user.
 */
public class CurrentUserManager {
    public static final String CACHE_KEY_CURRENT_USER = "current_user";

    public static void clearCurrentUser() {
        CacheManager.getGlobalCache().remove(CACHE_KEY_CURRENT_USER);
    }

    /**
     * Returns its argument so a caller can store and use the user in one expression.
     */
    public static UserInfo setCurrentUser(UserInfo userInfo) {
        CacheManager.getGlobalCache().putCache(CACHE_KEY_CURRENT_USER, userInfo);
        return userInfo;
    }

    public static UserInfo getCurrentUser() {
        // Casts whatever the global cache holds for this key to UserInfo.
        return (UserInfo) CacheManager.getGlobalCache().getCache(CACHE_KEY_CURRENT_USER);
    }
}
