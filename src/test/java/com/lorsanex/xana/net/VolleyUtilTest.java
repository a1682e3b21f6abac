/*
 * Checks VolleyUtil.addParams and addParamTk. For GET, parameters are appended to the URL
 * form-encoded and in map order. A POST URL is left as it is. The token joins the parameters only
 * when asked for.
 */
package com.lorsanex.xana.net;

import static org.junit.Assert.assertEquals;

import com.android.volley.Request;
import com.lorsanex.xana.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class VolleyUtilTest {

    @Test
    public void getParamsGoOnTheUrlAndTheTokenOnlyWhenAsked() {
        String url = "http://feed.example/nodeart/page?nid=1";
        // Null parameters leave the URL unchanged. This URL already holds "?nid=1", so the pairs
        // added below are joined with "&".
        assertEquals(url, VolleyUtil.addParams(Request.Method.GET, url, null));

        // LinkedHashMap keeps insertion order, so the expected string can fix keyWord before
        // pageNo.
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("keyWord", "雄安 plan");
        params.put("pageNo", "2");
        // The Chinese characters become UTF-8 percent escapes and the space becomes "+".
        assertEquals(url + "&keyWord=%E9%9B%84%E5%AE%89+plan&pageNo=2", VolleyUtil.addParams(Request.Method.GET, url, params));
        // With false, addParamTk adds no token, and a URL without "?" gets one before its first
        // pair.
        assertEquals("http://feed.example/inter?pageNo=2",
                VolleyUtil.addParams(Request.Method.GET, "http://feed.example/inter", VolleyUtil.addParamTk(
                        java.util.Collections.singletonMap("pageNo", "2"), false)));
        assertEquals(url, VolleyUtil.addParams(Request.Method.POST, url, params));

        SharedPreferencesUtil.saveString("token", "tk1");
        assertEquals("tk1", VolleyUtil.addParamTk(null, true).get("token"));
        assertEquals("2", VolleyUtil.addParamTk(params, true).get("pageNo"));
    }
}
