/*
 * Stand-in for the share SDK (com.umeng.socialize): the platforms a share can go to.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN("微信"),
    WEIXIN_CIRCLE("微信朋友圈"),
    QQ("QQ"),
    QZONE("QQ空间"),
    SINA("新浪微博"),
    SMS("短信");

    private final String mDisplayName;

    SHARE_MEDIA(String displayName) {
        mDisplayName = displayName;
    }

    /**
     * The name the share panel shows.
     */
    public String getDisplayName() {
        return mDisplayName;
    }
}
