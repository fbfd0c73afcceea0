/*
 * Checks three things about the NavButton plugin: it puts a page-given label on the header's
 * btn_more button, tapping that button runs the page's onclick script as a javascript: url, and
 * setNavTitleText replaces the header title.
 */
package plugins.appmgmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.rendazo.fullmarketing.R;
import com.rendazo.fullmarketing.ui.web.SimpleWebActivity;
import com.rendazo.fullmarketing.ui.web.WebTestSupport;

import org.junit.Test;

/** A page's header button with its script, and the header title. */
public class NavButtonTest extends WebTestSupport {
    @Test
    public void headerButtonAndTitle() throws Exception {
        SimpleWebActivity page = open(PAGE, false);
        assertTrue(call(page, "NavButton", "addSingleNavButton", "{\"text\":\"保存\",\"onclick\":\"save(1)\"}").ok());
        TextView button = (TextView) page.findViewById(R.id.btn_more);
        assertEquals("保存", button.getText().toString());
        // The onclick text is loaded after javascript: exactly as the page gave it, arguments
        // included.
        button.performClick();
        assertEquals("javascript:save(1)", shadowOf(page.getWebView()).getLastLoadedUrl());

        assertTrue(call(page, "NavButton", "setNavTitleText", "我的订单").ok());
        assertEquals("我的订单", ((TextView) page.findViewById(R.id.header_text)).getText().toString());
    }
}
