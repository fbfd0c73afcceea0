/*
 * Plain holder for one share's text, title, picture and target link. ShareUtil reads it and puts
 * the title and link onto the picture before handing everything to the share SDK.
 */
package com.rendazo.fullmarketing.ui.common.share;

import com.umeng.socialize.media.UMImage;

/**
 * What one share sends: its text, title, picture and the link it points to.
 */
public class ShareEntity {

    private String mShareContent;
    private String mShareTitle;
    /**
     * Must be set before sharing, because ShareUtil.setShareContent sets the title and link on
     * this image.
     */
    private UMImage mShareImage;
    private String mTargetUrl;

    public String getShareContent() {
        return mShareContent;
    }

    public void setShareContent(String shareContent) {
        mShareContent = shareContent;
    }

    public String getShareTitle() {
        return mShareTitle;
    }

    public void setShareTitle(String shareTitle) {
        mShareTitle = shareTitle;
    }

    public UMImage getShareImage() {
        return mShareImage;
    }

    public void setShareImage(UMImage shareImage) {
        mShareImage = shareImage;
    }

    public String getTargetUrl() {
        return mTargetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        mTargetUrl = targetUrl;
    }
}
