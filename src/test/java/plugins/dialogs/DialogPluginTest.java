package plugins.dialogs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rendazo.fullmarketing.ui.web.SimpleWebActivity;
import com.rendazo.fullmarketing.ui.web.WebTestSupport;

import org.junit.Test;

/** Job 23: a page shows and hides the screen's loading dialog. */
public class DialogPluginTest extends WebTestSupport {
    @Test
    public void showsAndHidesLoading() throws Exception {
        SimpleWebActivity page = open(PAGE, false);
        assertTrue(call(page, "Dialogs", "showLoading", "正在提交...").ok());
        assertTrue(page.getLoadingDialog().isShowing());
        assertTrue(call(page, "Dialogs", "hideLoading").ok());
        assertFalse(page.getLoadingDialog().isShowing());
    }
}
