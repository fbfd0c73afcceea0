/*
 * Moves one message between three forms: a server JSON object (fromJson), a database row read
 * through a Cursor (fromCursor), and the ContentValues written to the database (toContentValues).
 * All three pair fields the same way: id, time and type go to the columns of like names, text to
 * the content column, and data to the extends column. A new field therefore has to be added to all
 * three to keep them in step.
 */
package com.rendazo.fullmarketing.ui.entity;

import android.content.ContentValues;
import android.database.Cursor;

import com.rendazo.fullmarketing.common.utils.Tools;
import com.rendazo.fullmarketing.db.MsgDBManager;

import org.json.JSONObject;

/**
 * One message from the server, as received and as stored in the user's database.
 */
public class MessageEntity {

    private String id;      //消息ID
    private String time;    //消息的发送时间
    private String type;    //消息类型，MsgConstants中的值
    private String text;    //消息文本内容
    private String data;    //消息内容数据(JSON文本)，如新商品消息的{"productId":..}

    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getTime() {
        return time;
    }
    public void setTime(String time) {
        this.time = time;
    }
    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type = type;
    }
    public String getText() {
        return text;
    }
    public void setText(String text) {
        this.text = text;
    }
    public String getData() {
        return data;
    }
    public void setData(String data) {
        this.data = data;
    }

    /**
     * A "data" object is kept as its JSON text.
     */
    public static MessageEntity fromJson(JSONObject json) {
        MessageEntity entity = new MessageEntity();
        entity.setId(Tools.getJsonString(json, "id"));
        entity.setTime(Tools.getJsonString(json, "time"));
        entity.setType(Tools.getJsonString(json, "type"));
        entity.setText(Tools.getJsonString(json, "text"));
        entity.setData(Tools.getJsonString(json, "data"));
        return entity;
    }

    /**
     * Reads the row the cursor stands on.
     */
    public static MessageEntity fromCursor(Cursor c) {
        MessageEntity entity = new MessageEntity();
        // getColumnIndexOrThrow throws IllegalArgumentException when the query did not select a
        // column, so the cursor must include all five.
        entity.setId(c.getString(c.getColumnIndexOrThrow(MsgDBManager.MSG_COL_ID)));
        entity.setTime(c.getString(c.getColumnIndexOrThrow(MsgDBManager.MSG_COL_TIME)));
        entity.setType(c.getString(c.getColumnIndexOrThrow(MsgDBManager.MSG_COL_TYPE)));
        // The text field lives in the content column, not in one named after it.
        entity.setText(c.getString(c.getColumnIndexOrThrow(MsgDBManager.MSG_COL_CONTENT)));
        entity.setData(c.getString(c.getColumnIndexOrThrow(MsgDBManager.MSG_COL_EXTENDS)));
        return entity;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        // Written under the same column keys that fromCursor reads, so a stored row maps back
        // field by field.
        values.put(MsgDBManager.MSG_COL_ID, id);
        values.put(MsgDBManager.MSG_COL_TIME, time);
        values.put(MsgDBManager.MSG_COL_TYPE, type);
        values.put(MsgDBManager.MSG_COL_CONTENT, text);
        values.put(MsgDBManager.MSG_COL_EXTENDS, data);
        return values;
    }
}
