/*
 * Stand-in for the share SDK (com.umeng.socialize): the listener of a share's start and result.
 */
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

public class SocializeListeners {

    public interface SnsPostListener {
        /**
         * Called when the user has chosen a platform, before the share is sent.
         */
        void onStart();

        /**
         * @param eCode 200 when the share went out, 40000 when it could not be sent
         */
        void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity);
    }
}
