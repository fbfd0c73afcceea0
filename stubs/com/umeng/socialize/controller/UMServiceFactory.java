/*
 * Stand-in for the share SDK (com.umeng.socialize): hands out the share service of a descriptor.
 */
package com.umeng.socialize.controller;

public class UMServiceFactory {

    public static UMSocialService getUMSocialService(String descriptor) {
        return new UMSocialService(descriptor);
    }
}
