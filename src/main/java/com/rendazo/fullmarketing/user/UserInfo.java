package com.rendazo.fullmarketing.user;

import android.os.Build;
import android.telephony.TelephonyManager;

import com.rendazo.fullmarketing.application.MApplication;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user, kept in the GlobalCache by CurrentUserManager.
 */
public class UserInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String session_id;
    private String uid;
    private String mobile;
    private String factoryId;
    private String personName;

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setFactoryId(String factoryId) {
        this.factoryId = factoryId;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    /**
     * The fields under their own names, for the web pages.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("session_id", session_id);
        json.put("uid", uid);
        json.put("mobile", mobile);
        json.put("factoryId", factoryId);
        json.put("personName", personName);
        return json;
    }

    /**
     * The device id, or "" when it cannot be had: before MApplication has started, without the
     * permission to read it, or on a device without one.
     */
    @SuppressWarnings("deprecation")
    public static String getImei() {
        TelephonyManager tm = MApplication.getTelephonyManager();
        if (tm == null) {
            return "";
        }
        String imei;
        try {
            imei = tm.getDeviceId();
        } catch (SecurityException e) {
            return "";
        }
        return imei == null ? "" : imei;
    }

    /**
     * E.g. "Xiaomi MI 4LTE, Android 5.1".
     */
    public static String getDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE;
    }
}
