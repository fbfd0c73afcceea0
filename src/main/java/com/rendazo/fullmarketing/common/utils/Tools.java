package com.rendazo.fullmarketing.common.utils;

import android.widget.Toast;

import com.rendazo.fullmarketing.R;
import com.rendazo.fullmarketing.application.GlobalVars;
import com.rendazo.fullmarketing.common.network.ResponseEntity;

import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class Tools {
    /**
     * A mainland China mobile number: 11 digits, starting with 13 to 19.
     */
    private static final Pattern MOBILE_PATTERN = Pattern.compile("^1[3-9]\\d{9}$");

    public static void showToast(String msg) {
        Toast.makeText(GlobalVars.getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showNetworkError() {
        showToast(GlobalVars.getContext().getString(R.string.pub_network_error));
    }

    /**
     * True when the server reports success; otherwise shows the server's message and returns
     * false.
     */
    public static boolean processNetworkResponse(ResponseEntity response) {
        if (response.isSuccess()) {
            return true;
        }
        showToast(getErrorMessage(response));
        return false;
    }

    /**
     * The server's message, or a general one when the reply carries none.
     */
    public static String getErrorMessage(ResponseEntity response) {
        String message = response.getErrorMessage();
        return message.length() > 0 ? message : "操作失败，请稍后再试";
    }

    /**
     * The value as text ("true"/"false" for a boolean, the JSON text of an object), or "" when
     * the key is missing or null.
     */
    public static String getJsonString(JSONObject json, String key) {
        return json.isNull(key) ? "" : json.optString(key);
    }

    /**
     * 0 when the key is missing or not a number.
     */
    public static int getJsonInt(JSONObject json, String key) {
        return json.optInt(key);
    }

    /**
     * false when the key is missing or not a boolean.
     */
    public static boolean getJsonBoolean(JSONObject json, String key) {
        return json.optBoolean(key);
    }

    /**
     * null when the key is missing or not an array.
     */
    public static JSONArray getJsonArray(JSONObject json, String key) {
        return json.optJSONArray(key);
    }

    public static boolean isAvailableMobile(String mobile) {
        return MOBILE_PATTERN.matcher(mobile).matches();
    }
}
