/*
 * Holds permission name strings under the app's package namespace for code that checks or requests
 * them.
 */
package com.rendazo.fullmarketing;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.rendazo.fullmarketing.permission.JPUSH_MESSAGE";
        public static final String LAUNCH_RECEIVER="com.rendazo.fullmarketing.permission.LAUNCH_RECEIVER";
    }
}
