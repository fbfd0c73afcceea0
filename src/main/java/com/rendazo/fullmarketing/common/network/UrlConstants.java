/*
 * Builds the download and thumbnail addresses of a stored resource on the server chosen at each
 * call, so switching to the test server affects the next address built.
 */
package com.rendazo.fullmarketing.common.network;

import com.rendazo.fullmarketing.application.GlobalVars;

/**
 * Addresses of the pictures kept on the app server.
 */
public class UrlConstants {
    private static final String FILE_PATH = "/WTCManager/file/resources/file.do";

    public static String getResourceUrl(String resourceId) {
        return GlobalVars.getAppServerUrl() + FILE_PATH + "?method=download&resourceId=" + resourceId;
    }

    public static String getImageThumbUrl(String resourceId) {
        return GlobalVars.getAppServerUrl() + FILE_PATH + "?method=thumb&resourceId=" + resourceId;
    }
}
