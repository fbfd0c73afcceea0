package com.rendazo.fullmarketing.ui.common.share;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;

/**
 * Shares from a screen through the share SDK: the platforms offered, the content, and the panel.
 */
public class ShareUtil {

    private static final String DESCRIPTOR = "com.umeng.share";

    private final Activity mActivity;
    private final UMSocialService mController = UMServiceFactory.getUMSocialService(DESCRIPTOR);

    public ShareUtil(Activity activity) {
        mActivity = activity;
    }

    /**
     * Sets the platforms the share panel offers.
     */
    public void configPlatforms() {
        mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA, SHARE_MEDIA.SMS);
    }

    /**
     * The title and link travel with the picture, as the SDK's media carry them.
     */
    public void setShareContent(ShareEntity entity) {
        UMImage image = entity.getShareImage();
        image.setTitle(entity.getShareTitle());
        image.setTargetUrl(entity.getTargetUrl());
        mController.setShareContent(entity.getShareContent());
        mController.setShareMedia(image);
    }

    public void registerListener(SocializeListeners.SnsPostListener listener) {
        mController.registerListener(listener);
    }

    public void openShare() {
        mController.openShare(mActivity, false);
    }
}
