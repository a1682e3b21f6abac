/*
 * Checks the Marked request classes. A GET request carries its parameters and the saved token on
 * the URL, while the POST variant returns them from getParams(). A delivered error reaches the
 * error listener as the same object. A reply body produced by AESUtil.encoder is read back into a
 * map with its HTML entities unescaped.
 */
package com.lorsanex.xana.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorsanex.xana.utils.SharedPreferencesUtil;
import com.lorsanex.xana.utils.others.AESUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class MarkedRequestTest {

    /**
     * Builds a fresh mutable map on each call, so no two requests share one parameter map.
     */
    private static Map<String, String> params() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("nid", "11171075");
        return params;
    }

    @Test
    public void theParametersAndTheTokenAreSent() throws Exception {
        // The token is saved under the key "token" before any request that should carry it is
        // used.
        SharedPreferencesUtil.saveString("token", "tk1");
        MarkedJsonObjectRequest get = new MarkedJsonObjectRequest(Request.Method.GET,
                "http://feed.example/nodeart/page", params(), null, null, true);
        // Only the prefix and the presence of each pair are checked, so the order of nid and token
        // on the URL is free.
        assertTrue(get.getUrl().startsWith("http://feed.example/nodeart/page?"));
        assertTrue(get.getUrl().contains("nid=11171075"));
        assertTrue(get.getUrl().contains("token=tk1"));

        // The POST variant takes no token flag, yet its getParams still holds the token beside
        // nid.
        MarkedJsonObjectRequest2 post = new MarkedJsonObjectRequest2(Request.Method.POST,
                "http://feed.example/nodeart/page", params(), null, null);
        assertEquals("11171075", post.getParams().get("nid"));
        assertEquals("tk1", post.getParams().get("token"));
    }

    @Test
    public void aFailureReachesTheErrorListener() {
        // A one-slot array lets the anonymous listener record the error it receives.
        final VolleyError[] heard = new VolleyError[1];
        MarkedRequest request = new MarkedRequest(Request.Method.GET, "http://feed.example/nodeart/page", null, null,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        heard[0] = error;
                    }
                });
        VolleyError error = new VolleyError("timeout");
        // deliverError is called directly, the way Volley calls it on a failed request, so no
        // network is involved.
        request.deliverError(error);
        assertSame(error, heard[0]);
    }

    @Test
    public void quotesInsideAnEncryptedReplyStayInTheirString() throws Exception {
        // The reply body is the text AESUtil.encoder gives for a JSON object whose Title holds
        // &quot; and &amp; entities.
        String body = new AESUtil().encoder("{\"Title\":\"A &quot;plan&quot; &amp; more\"}",
                new SecretKeySpec(new byte[16], "AES"));
        MarkedJsonObjectRequestAES request = new MarkedJsonObjectRequestAES(Request.Method.GET,
                "http://feed.example/nodeart/page", null, null, false);
        Response<Map<String, Object>> parsed = request.parseNetworkResponse(new NetworkResponse(200,
                body.getBytes("UTF-8"), Collections.singletonMap("Content-Type", "text/plain; charset=utf-8"), false));
        assertTrue(parsed.isSuccess());
        // Unescaping &quot; must not end the JSON string early, so the whole phrase A "plan" &
        // more stays one value.
        assertEquals("A \"plan\" & more", parsed.result.get("Title"));
    }
}
