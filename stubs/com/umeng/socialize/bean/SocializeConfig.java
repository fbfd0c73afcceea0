/*
 * Stand-in for the share SDK (com.umeng.socialize): the settings of a share service, here the
 * platforms its panel offers.
 */
package com.umeng.socialize.bean;

public class SocializeConfig {

    private SHARE_MEDIA[] mPlatforms = new SHARE_MEDIA[0];

    public void setPlatforms(SHARE_MEDIA... platforms) {
        mPlatforms = platforms;
    }

    public SHARE_MEDIA[] getPlatforms() {
        return mPlatforms;
    }
}
