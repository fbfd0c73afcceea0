/*
 * Opens the per-user SQLite database file, first seeding it from a bundled blank template when the
 * file is absent.
 */
package com.rendazo.fullmarketing.db;

import android.database.sqlite.SQLiteDatabase;

import com.rendazo.fullmarketing.common.files.ResourceFileManager;
import com.rendazo.fullmarketing.common.utils.FileUtils;

import java.io.File;

public class DBManager {
    /**
     * 获取用户数据库,如果已存在返回与该数据库有关连的数据库操作类
     * <p/>
     * 如果文件不存在,则从Assets中解压获取一份空白数据库文件,再返回与该数据库有关连的数据库操作类
     *
     * @param userId
     * @return 与该数据库有关连的数据库操作类
     */
    public static SQLiteDatabase getUserDatabase(String userId) {
        String pubDbDir = ResourceFileManager.getPublicDatabaseDir();
        // There is one file per user in the public database directory; for example, userId "42"
        // maps to that directory's 42.db.
        File userDatabase = new File(pubDbDir + File.separator + userId + ".db");
        if (!userDatabase.exists()) {
            FileUtils.copyFileFromAssets("database/user_profile.db", userDatabase.getAbsolutePath());
        }
        // The database is opened read-write, and a freshly copied file starts as the template's
        // contents.
        return SQLiteDatabase.openDatabase(userDatabase.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
    }
}
