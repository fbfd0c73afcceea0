package com.rendazo.fullmarketing.ui.common.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * An empty view that fills the area it is added to, so the whole area answers a long press.
 */
public class LongPressView extends View {

    public LongPressView(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setLongClickable(true);
    }
}
