package com.rendazo.fullmarketing.common.network;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A reply of the app server: {"success": true|false, "data": {...}, "message": "..."}.
 */
public class ResponseEntity {
    private String mOriginalText;
    private boolean mSuccess;
    private JSONObject mDataObject;
    private String mErrorMessage;

    public ResponseEntity(String originalText) throws JSONException {
        mOriginalText = originalText;
        JSONObject json = new JSONObject(originalText);
        mSuccess = json.optBoolean("success");
        mDataObject = json.optJSONObject("data");
        mErrorMessage = json.optString("message");
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    /**
     * The "data" object, or null when the reply has none.
     */
    public JSONObject getDataObject() {
        return mDataObject;
    }

    /**
     * The server's "message", or "" when the reply has none.
     */
    public String getErrorMessage() {
        return mErrorMessage;
    }

    public String getOriginalText() {
        return mOriginalText;
    }

    /**
     * The reply as received, for the log.
     */
    @Override
    public String toString() {
        return mOriginalText;
    }
}
