/*
 * Calls the App plugin's actions the way a page does, through WebTestSupport.call, and checks
 * their answers and effects. It covers user info before and after sign-in, the server url, opening
 * web and native screens, passing data back from a child screen, a page's Back handler, and
 * closing. An action the plugin does not know makes call return null. A screen name it does not
 * know gives an ERROR answer instead.
 */
package plugins.appmgmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.rendazo.fullmarketing.ui.web.SimpleWebActivity;
import com.rendazo.fullmarketing.ui.web.WebTestSupport;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The App plugin's actions, called by a page of the stand-in server. */
public class AppPluginTest extends WebTestSupport {
    @Test
    public void userAndServerUrl() throws Exception {
        SimpleWebActivity page = open(PAGE, false);
        // Before signIn, the user info is an empty JSON object rather than an error.
        assertEquals("{}", call(page, "App", "getCurrentUserInfo").text());
        signIn(MOBILE);
        JSONObject user = new JSONObject(call(page, "App", "getCurrentUserInfo").text());
        assertEquals("u1001", user.getString("uid"));
        assertEquals(MOBILE, user.getString("mobile"));
        // getServerUrl answers the server's base address, with no path and no trailing slash.
        assertEquals("http://127.0.0.1:18080", call(page, "App", "getServerUrl").text());
        assertNull(call(page, "App", "noSuchAction"));
    }

    @Test
    public void opensWebScreens() throws Exception {
        SimpleWebActivity page = open(PAGE, false);
        // The url and the loading flag reach the started SimpleWebActivity as its url and
        // show_loading_on_start extras.
        assertTrue(call(page, "App", "showWebActivity", 0, "http://127.0.0.1:18080/a.html", true).ok());
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(SimpleWebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://127.0.0.1:18080/a.html", next.getStringExtra("url"));
        assertTrue(next.getBooleanExtra("show_loading_on_start", false));

        // For a result, relative to the page: the screen it opens closes with data for the page.
        Answer answer = call(page, "App", "showWebActivityForResult", 1, "order.html", false);
        // The relative order.html is resolved against the page's own folder, /share/product/.
        next = shadowOf(page).getNextStartedActivity();
        assertEquals("http://127.0.0.1:18080/share/product/order.html", next.getStringExtra("url"));
        // The for-result call leaves its callback unanswered until the child screen's result comes
        // back.
        assertNull(answer.result);
        SimpleWebActivity child = Robolectric.buildActivity(SimpleWebActivity.class, next).setup().get();
        // closeActivityAndReturnData finishes the child screen with result code 5 and "paid" as
        // its data.
        assertTrue(call(child, "App", "closeActivityAndReturnData", 5, "paid").ok());
        assertTrue(child.isFinishing());
        // Robolectric does not deliver the child's result to the page by itself, so it is passed
        // here. This delivery is what answers the earlier callback with resultCode and data.
        shadowOf(page).receiveResult(next, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        JSONObject result = new JSONObject(answer.text());
        assertEquals(5, result.getInt("resultCode"));
        assertEquals("paid", result.getString("data"));
    }

    @Test
    public void backHandlerNativeScreenAndClose() throws Exception {
        SimpleWebActivity page = open(PAGE, false);
        assertTrue(call(page, "App", "setBackButtonHandler", "onBack").ok());
        // Once a handler is set, Back loads javascript:onBack() into the web view and leaves the
        // screen open.
        page.onBackPressed();
        assertEquals("javascript:onBack()", shadowOf(page.getWebView()).getLastLoadedUrl());
        assertFalse(page.isFinishing());

        // showNativeActivity takes a screen's simple class name and a JSON object whose keys
        // become intent extras, as the url extra shows.
        assertTrue(call(page, "App", "showNativeActivity", "SimpleWebActivity", "{\"url\":\"" + PAGE + "\"}").ok());
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(SimpleWebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(PAGE, next.getStringExtra("url"));
        // An unknown screen is still a known action, so call returns an answer, but that answer's
        // status is ERROR.
        Answer unknown = call(page, "App", "showNativeActivity", "NoSuchScreen");
        assertEquals(PluginResult.Status.ERROR.ordinal(), unknown.result.getStatus());

        assertTrue(call(page, "App", "closeActivity").ok());
        assertTrue(page.isFinishing());
    }
}
