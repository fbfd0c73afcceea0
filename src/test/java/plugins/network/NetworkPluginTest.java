/*
 * Posts from a page through the Network plugin to the app server. One test checks that the
 * server's JSON reply comes back whole; the other checks that, once the server is stopped, the
 * reply is an error naming the connection failure. The plugin answers asynchronously, so each test
 * waits until the callback holds a result before reading it.
 */
package plugins.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rendazo.fullmarketing.ui.web.SimpleWebActivity;
import com.rendazo.fullmarketing.ui.web.WebTestSupport;

import org.json.JSONObject;
import org.junit.Test;

/** A page posts to the app server through the Network plugin. */
public class NetworkPluginTest extends WebTestSupport {
    @Test
    public void handsBackServerJson() throws Exception {
        signIn(MOBILE);
        SimpleWebActivity page = open(PAGE, false);
        // The JSON object argument becomes the post's parameters, so asking for productId p2 must
        // return p2's detail.
        Answer answer = call(page, "Network", "post", "/rest/business/product.do?method=getProductDetail",
                new JSONObject().put("productId", "p2"));
        waitUntil(() -> answer.result != null);
        JSONObject reply = new JSONObject(answer.text());
        assertTrue(reply.getBoolean("success"));
        assertEquals("p2", reply.getJSONObject("data").getString("id"));
    }

    @Test
    public void failedPostHandsBackError() throws Exception {
        SimpleWebActivity page = open(PAGE, false);
        // With the server stopped the post cannot connect. The error text handed to the page
        // carries the exception's name.
        mServer.stop();
        Answer answer = call(page, "Network", "post", "/rest/business/product.do?method=getProductList");
        waitUntil(() -> answer.result != null);
        assertFalse(answer.ok());
        assertTrue(answer.text(), answer.text().contains("ConnectException"));
    }
}
