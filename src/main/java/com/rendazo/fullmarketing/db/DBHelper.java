/*
 * Holds one SQLite connection to the current user's database in a static field shared by every
 * subclass. openDbInstance must run after a user is set and before any subclass query.
 */
package com.rendazo.fullmarketing.db;

import android.database.sqlite.SQLiteDatabase;

import com.rendazo.fullmarketing.user.CurrentUserManager;

public class DBHelper {
    protected static SQLiteDatabase mDbInstance;//数据库操作类,在任何一个子类中都可以进行数据库操作

    public static void openDbInstance() {
        if (CurrentUserManager.getCurrentUser() != null && mDbInstance == null) {
            mDbInstance = DBManager.getUserDatabase(CurrentUserManager.getCurrentUser().getUid());
        }
    }

    public static void closeDbInstance() {
        if (mDbInstance != null) {
            mDbInstance.close();
            mDbInstance = null;
        }
    }

}
