package com.rendazo.fullmarketing.common.network;

import android.os.Handler;
import android.os.Looper;

import com.rendazo.fullmarketing.application.GlobalVars;
import com.rendazo.fullmarketing.user.CurrentUserManager;
import com.rendazo.fullmarketing.user.UserInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Posts form parameters to the app server (GlobalVars.getAppServerUrl() + path). The signed-in
 * user's session_id is added to every request.
 */
public class RequestHelper {
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    private static Handler sMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Sends the request in a background thread and answers on the main thread: onSuccess with
     * every reply that was read, onFailure when the server could not be reached or read.
     */
    public static void sendAsyncRequest(final String path, Map<String, String> params,
            final RequestCallback callback) {
        // The session is taken now, in the caller's thread, so that a sign-out right after the
        // call (SettingFragment's logout) still sends it.
        final Map<String, String> allParams = withSession(params);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final ResponseEntity response = sendRequest(path, allParams);
                    sMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(response);
                        }
                    });
                } catch (final IOException | JSONException e) {
                    sMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(e);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Sends the request in the calling thread, which must not be the main thread.
     *
     * @param params the form parameters, or null for none
     */
    public static ResponseEntity sendRequest(String path, Map<String, String> params)
            throws IOException, JSONException {
        byte[] body = encodeParams(withSession(params)).getBytes(StandardCharsets.UTF_8);

        HttpURLConnection conn = (HttpURLConnection) new URL(GlobalVars.getAppServerUrl() + path).openConnection();
        try {
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            conn.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
            try (InputStream in = conn.getInputStream()) {
                return new ResponseEntity(readText(in));
            }
        } finally {
            conn.disconnect();
        }
    }

    private static Map<String, String> withSession(Map<String, String> params) {
        Map<String, String> allParams = new HashMap<String, String>();
        if (params != null) {
            allParams.putAll(params);
        }
        UserInfo user = CurrentUserManager.getCurrentUser();
        if (user != null) {
            allParams.put("session_id", user.getSession_id());
        }
        return allParams;
    }

    private static String encodeParams(Map<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                    .append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
