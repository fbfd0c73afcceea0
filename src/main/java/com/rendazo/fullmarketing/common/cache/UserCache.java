/*
 * Supplies a cache location specific to one user, built as the app files directory followed by
 * userprofile and the user id, for example filesDir/userprofile/42 for uid 42.
 */
package com.rendazo.fullmarketing.common.cache;

import com.rendazo.fullmarketing.application.GlobalVars;
import com.rendazo.fullmarketing.user.CurrentUserManager;

import java.io.File;

public class UserCache extends BaseCache {
    private String mCurrentUserId;

    public UserCache() {
        // A current user must exist when this is constructed, or getUid throws a
        // NullPointerException; the id is captured once and does not follow later user changes.
        mCurrentUserId = CurrentUserManager.getCurrentUser().getUid();
    }

    @Override
    protected String getTAG() {
        return "UserCache";
    }

    @Override
    protected String getCacheDir() {
        return new StringBuilder()
                .append(GlobalVars.getAppFilesDir())
                .append(File.separator)
                .append("userprofile")
                .append(File.separator)
                .append(mCurrentUserId).toString();
    }

    public String getUserId() {
        return mCurrentUserId;
    }
}
