/*
 * Sends a file to the app server in a multipart POST and returns the raw reply text. uploadFile
 * builds the address, then streams an optional session_id part, the file part and the closing
 * boundary, then reads the reply with RequestHelper.readText. It blocks the calling thread, and
 * failures reach the caller as IOException.
 */
package com.rendazo.fullmarketing.common.network;

import com.rendazo.fullmarketing.application.GlobalVars;
import com.rendazo.fullmarketing.user.CurrentUserManager;
import com.rendazo.fullmarketing.user.UserInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Uploads a file to the app server as multipart/form-data.
 */
public class UploadUtil {
    private static final String LINE_END = "\r\n";
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 60000;

    private static UploadUtil sInstance;

    private UploadUtil() {
    }

    public static synchronized UploadUtil getInstance() {
        if (sInstance == null) {
            sInstance = new UploadUtil();
        }
        return sInstance;
    }

    /**
     * Posts the file in the form field "file", with the signed-in user's session_id, and returns
     * the reply text, e.g. {"success":true,"data":{"resourceId":"..."}}.
     *
     * @param requestURL an absolute url, or a path starting with "/" on the app server
     */
    public String uploadFile(String filePath, String requestURL) throws IOException {
        // A path such as "/upload.do" gets the current server address in front of it; any other
        // text is used as the full address.
        String url = requestURL.startsWith("/") ? GlobalVars.getAppServerUrl() + requestURL : requestURL;
        // A fresh random boundary for each request, so it is not expected to appear inside the
        // file bytes.
        String boundary = UUID.randomUUID().toString();
        File file = new File(filePath);

        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // Chunked mode with the default chunk size streams the body without knowing its length
            // in advance, so the file is never held in memory.
            conn.setChunkedStreamingMode(0);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            try (OutputStream out = conn.getOutputStream()) {
                UserInfo user = CurrentUserManager.getCurrentUser();
                if (user != null) {
                    // The session part goes first, and only when someone is signed in.
                    write(out, "--" + boundary + LINE_END
                            + "Content-Disposition: form-data; name=\"session_id\"" + LINE_END + LINE_END
                            + user.getSession_id() + LINE_END);
                }
                write(out, "--" + boundary + LINE_END
                        + "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + LINE_END
                        + "Content-Type: application/octet-stream" + LINE_END + LINE_END);
                try (InputStream in = new FileInputStream(file)) {
                    byte[] buffer = new byte[4096];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                }
                // The CRLF ends the file content, and a boundary followed by "--" closes the body.
                write(out, LINE_END + "--" + boundary + "--" + LINE_END);
            }
            // For an error status, HttpURLConnection throws IOException here instead of returning
            // the body.
            try (InputStream in = conn.getInputStream()) {
                return RequestHelper.readText(in);
            }
        } finally {
            // Runs on success and on failure alike, releasing the connection.
            conn.disconnect();
        }
    }

    private static void write(OutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }
}
