/*
 * Reads and writes rows of the message table through the connection inherited from DBHelper.
 * DBHelper.openDbInstance must therefore have run first, or each method fails on a null
 * connection. Messages travel as MessageEntity objects, converted to ContentValues on insert and
 * built back from cursor rows on query.
 */
package com.rendazo.fullmarketing.db;

import android.database.Cursor;

import com.rendazo.fullmarketing.ui.entity.MessageEntity;

import java.util.ArrayList;
import java.util.List;

public class MsgDBManager extends DBHelper {

    /**
     * message table
     */

    //所属表名
    private static final String TB_MESSAGE = "message";

    //id
    public static final String MSG_COL_ID = "id";

    //消息的发送时间
    public static final String MSG_COL_TIME = "time";

    //消息类型
    public static final String MSG_COL_TYPE = "type";

    //消息文本内容
    public static final String MSG_COL_CONTENT = "text";

    //消息内容数据
    public static final String MSG_COL_EXTENDS = "data";

    /**
     * Every column name of the message table, for callers that need the full projection.
     */
    public static final String[] MSG_ALL_COLUMNS = {
            MSG_COL_ID, MSG_COL_TIME, MSG_COL_TYPE, MSG_COL_CONTENT, MSG_COL_EXTENDS
    };

    /**
     * 将一条消息记录插入数据库
     *
     * @param msg 消息记录实体
     */
    public static void insertMessage(MessageEntity msg) {
        // The row's column values come from the entity, and the new row id returned by insert is
        // discarded.
        mDbInstance.insert(TB_MESSAGE, null, msg.toContentValues());
    }

    /**
     * 获取数据库中所有消息,按时间降序排列
     *
     * @return 消息实体的列表
     */
    public static List<MessageEntity> queryMessages() {
        List<MessageEntity> list = new ArrayList<>();
        // Results come newest first; an empty table yields an empty list, not null.
        String sql = "select * from message order by " + MSG_COL_TIME + " desc";
        Cursor c = mDbInstance.rawQuery(sql, null);
        if (c != null) {
            while (c.moveToNext()) {
                MessageEntity messageEntity = MessageEntity.fromCursor(c);
                list.add(messageEntity);
            }
            c.close();
        }
        return list;
    }

    /**
     * 删除数据库中所有消息
     */
    public static void clearMessage() {
        String sql = "delete from " + TB_MESSAGE;
        // Removes every row but keeps the table itself.
        mDbInstance.execSQL(sql);
    }

    /**
     * 根据 id 查找对应的消息
     *
     * @param id
     * @return 消息实体
     */
    public static MessageEntity queryMessageById(int id) {
        String sql = "select * from " + TB_MESSAGE + " where " + MSG_COL_ID + "=?";
        // The id is bound as a string argument rather than concatenated into the SQL.
        Cursor c = mDbInstance.rawQuery(sql, new String[]{id + ""});
        MessageEntity msg = null;
        if (c != null) {
            // null when no message has the id
            if (c.moveToFirst()) msg = MessageEntity.fromCursor(c);
            c.close();
        }
        return msg;
    }

}
