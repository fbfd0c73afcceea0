/*
 * Has a page show the loading dialog from a separate thread, as bridge calls arrive, and then hide
 * it from the test thread.
 */
package plugins.dialogs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.rendazo.fullmarketing.ui.web.SimpleWebActivity;
import com.rendazo.fullmarketing.ui.web.WebTestSupport;

import org.junit.Test;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** A page shows and hides the screen's loading dialog, calling from the page's bridge thread. */
public class DialogPluginTest extends WebTestSupport {
    @Test
    public void showsAndHidesLoading() throws Exception {
        SimpleWebActivity page = open(PAGE, false);
        // The answer comes back on the worker thread, but the dialog shows only after the main
        // looper runs the work the plugin posted. That is why idle() comes before the isShowing
        // check.
        FutureTask<Answer> shown = new FutureTask<>(() -> call(page, "Dialogs", "showLoading", "正在提交..."));
        new Thread(shown).start();
        assertTrue(shown.get(10, TimeUnit.SECONDS).ok());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.getLoadingDialog().isShowing());
        assertTrue(call(page, "Dialogs", "hideLoading").ok());
        assertFalse(page.getLoadingDialog().isShowing());
    }
}
