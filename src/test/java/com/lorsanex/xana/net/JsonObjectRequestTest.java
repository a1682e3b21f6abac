/*
 * Checks JsonObjectRequest's parsing and headers without any network: parse() wraps a UTF-8 body
 * in a 200 NetworkResponse with a JSON content type and hands it straight to parseNetworkResponse.
 */
package com.lorsanex.xana.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class JsonObjectRequestTest {

    /**
     * Both listeners are null because these tests never deliver a result, only parse or read
     * headers.
     */
    private static JsonObjectRequest request() {
        return new JsonObjectRequest(Request.Method.GET, "http://feed.example/nodeart/page", null, null, null, false);
    }

    private static Response<JSONObject> parse(String body) throws Exception {
        Map<String, String> headers = Collections.singletonMap("Content-Type", "application/json; charset=utf-8");
        return request().parseNetworkResponse(new NetworkResponse(200, body.getBytes("UTF-8"), headers, false));
    }

    @Test
    public void theBodyIsHtmlUnescapedAndBadJsonIsAParseError() throws Exception {
        // Entities inside the JSON string are turned back into characters: &amp; into &, &lt; and
        // &gt; into angle brackets, and &quot; into a double quote that stays inside the value.
        Response<JSONObject> ok = parse("{\"Title\":\"A &amp; B &lt;new&gt; &quot;plan&quot;\"}");
        assertTrue(ok.isSuccess());
        assertEquals("A & B <new> \"plan\"", ok.result.getString("Title"));

        // A body that is not JSON comes back as a failed Response carrying a ParseError, not as a
        // thrown exception.
        Response<JSONObject> bad = parse("<html>not json</html>");
        assertTrue(bad.error instanceof ParseError);
    }

    @Test
    public void everyRequestCarriesTheAppAgentAndAuthorization() throws Exception {
        Map<String, String> headers = request().getHeaders();
        // Only the User-Agent's prefix is fixed, while Authorization is compared in full.
        assertTrue(headers.get("User-Agent").startsWith("SZBAPPUA_android_1.0_"));
        assertEquals("1234512345123451234512345", headers.get("Authorization"));
    }
}
