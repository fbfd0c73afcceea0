/*
 * Stand-in for the share SDK (com.umeng.socialize): the share service. Its panel lists the
 * configured platforms; the chosen one gets the share through the system share sheet.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.UMImage;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * In this stub every platform goes to the Android system share sheet, and onComplete reports 200
 * as soon as the sheet opens, before any app has sent anything; the Umeng service instead shares
 * through each platform's own client or API and reports the result that platform returns.
 */
public class UMSocialService {

    private static final int CODE_SUCCESS = 200;
    private static final int CODE_FAILED = 40000;

    private final SocializeEntity mEntity;
    private final SocializeConfig mConfig = new SocializeConfig();
    private final Set<SnsPostListener> mListeners = new LinkedHashSet<SnsPostListener>();
    private String mShareContent;
    private UMImage mShareMedia;

    UMSocialService(String descriptor) {
        mEntity = new SocializeEntity(descriptor);
    }

    public SocializeConfig getConfig() {
        return mConfig;
    }

    public void setShareContent(String shareContent) {
        mShareContent = shareContent;
    }

    public void setShareMedia(UMImage shareMedia) {
        mShareMedia = shareMedia;
    }

    /**
     * Registering the same listener again has no effect.
     */
    public void registerListener(SnsPostListener listener) {
        mListeners.add(listener);
    }

    /**
     * Shows the panel of the configured platforms.
     */
    public void openShare(final Activity activity, boolean forceLogin) {
        final SHARE_MEDIA[] platforms = mConfig.getPlatforms();
        String[] names = new String[platforms.length];
        for (int i = 0; i < platforms.length; i++) {
            names[i] = platforms[i].getDisplayName();
        }
        new AlertDialog.Builder(activity)
                .setTitle("分享到")
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        postShare(activity, platforms[which]);
                    }
                })
                .show();
    }

    private void postShare(Activity activity, SHARE_MEDIA platform) {
        for (SnsPostListener listener : mListeners) {
            listener.onStart();
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, mShareMedia.getTitle());
        send.putExtra(Intent.EXTRA_TEXT, mShareContent + " " + mShareMedia.getTargetUrl());
        Uri picture = mShareMedia.toFileUri();
        if (picture != null) {
            send.putExtra(Intent.EXTRA_STREAM, picture);
        }
        int code = CODE_SUCCESS;
        try {
            activity.startActivity(Intent.createChooser(send, platform.getDisplayName()));
        } catch (ActivityNotFoundException e) {
            code = CODE_FAILED;
        }
        for (SnsPostListener listener : mListeners) {
            listener.onComplete(platform, code, mEntity);
        }
    }
}
