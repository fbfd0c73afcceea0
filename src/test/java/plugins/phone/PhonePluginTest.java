/*
 * Has the Phone plugin dial a number and open an SMS draft, and checks the intents it starts. The
 * plugin starts them asynchronously, so each step waits until an intent is queued before taking
 * it.
 */
package plugins.phone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.rendazo.fullmarketing.ui.web.SimpleWebActivity;
import com.rendazo.fullmarketing.ui.web.WebTestSupport;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** A page dials a number and writes an SMS. */
public class PhonePluginTest extends WebTestSupport {
    @Test
    public void dialsAndWritesSms() throws Exception {
        SimpleWebActivity page = open(PAGE, false);
        ShadowActivity shadow = shadowOf(page);
        call(page, "Phone", "callPhone", "4008001234");
        waitUntil(() -> shadow.peekNextStartedActivity() != null);
        // ACTION_DIAL opens the dialer with the tel: number filled in; it does not place the call.
        Intent dial = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008001234", dial.getDataString());

        call(page, "Phone", "sendSms", "13912345678", "您好");
        waitUntil(() -> shadow.peekNextStartedActivity() != null);
        // The number goes into the smsto: data and the message into the sms_body extra.
        Intent sms = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13912345678", sms.getDataString());
        assertEquals("您好", sms.getStringExtra("sms_body"));
    }
}
