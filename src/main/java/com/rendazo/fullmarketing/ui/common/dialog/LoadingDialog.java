package com.rendazo.fullmarketing.ui.common.dialog;

import android.app.Dialog;
import android.content.Context;

import com.rendazo.fullmarketing.R;

/**
 * The "loading" box shown while a screen waits for the server.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, R.style.notitleDialog);
        setContentView(R.layout.pub_loading_dialog);
        setCanceledOnTouchOutside(false);
    }
}
