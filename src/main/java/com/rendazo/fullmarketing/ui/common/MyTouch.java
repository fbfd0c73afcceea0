package com.rendazo.fullmarketing.ui.common;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Movement method that lets a tap on a ClickableSpan (such as the arrow picture of the sales
 * areas, an ImageSpan covered by a ClickableSpan) run the span's click.
 */
public class MyTouch extends LinkMovementMethod {

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            Layout layout = widget.getLayout();
            int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
            ClickableSpan[] spans = buffer.getSpans(offset, offset, ClickableSpan.class);
            if (spans.length > 0) {
                // The span takes this tap, so the click the text view has posted for its own
                // listener is dropped and the tap does not act twice.
                widget.cancelPendingInputEvents();
                spans[0].onClick(widget);
                return true;
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }
}
