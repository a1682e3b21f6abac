package com.lorsanex.xana.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorsanex.xana.AppApplication;
import com.lorsanex.xana.TestUtil;
import com.lorsanex.xana.utils.SharedPreferencesUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class VolleyUtilTest {

    @Test
    public void getParamsGoOnTheUrlAndTheTokenOnlyWhenAsked() {
        String url = "http://feed.example/nodeart/page?nid=1";
        assertEquals(url, VolleyUtil.addParams(Request.Method.GET, url, null));

        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("keyWord", "雄安 plan");
        params.put("pageNo", "2");
        assertEquals(url + "&keyWord=%E9%9B%84%E5%AE%89+plan&pageNo=2", VolleyUtil.addParams(Request.Method.GET, url, params));
        assertEquals("http://feed.example/inter?pageNo=2",
                VolleyUtil.addParams(Request.Method.GET, "http://feed.example/inter", VolleyUtil.addParamTk(
                        java.util.Collections.singletonMap("pageNo", "2"), false)));
        assertEquals(url, VolleyUtil.addParams(Request.Method.POST, url, params));

        SharedPreferencesUtil.saveString("token", "tk1");
        assertEquals("tk1", VolleyUtil.addParamTk(null, true).get("token"));
        assertEquals("2", VolleyUtil.addParamTk(params, true).get("pageNo"));
    }

    /** The avatar upload as the profile screen sends it: the file part reaches the server, whose id then names it. */
    @Test
    public void aMultipartUploadSendsItsFileAndTheServerKnowsItById() throws Exception {
        TestUtil.server();
        File file = new File(AppApplication.getInstance().getCacheDir(), "avatar.png");
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[]{1, 2, 3, 4});
        out.close();

        final Map<String, Object>[] reply = new Map[2];
        IMarkedListener<JSONObject> listener = new IMarkedListener<JSONObject>() {
            @Override
            public void onResponse(Object requestType, Map<String, Object> response) {
                reply[(Integer) requestType] = response;
            }

            @Override
            public void onResponse(JSONObject response) {
            }
        };
        Response.ErrorListener errors = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                throw new AssertionError(error);
            }
        };
        MarkedMultiPartRequest upload = new MarkedMultiPartRequest(Request.Method.POST,
                "http://user.portal.example/servlet/user/uploadfile?type=image", listener, errors);
        upload.addFileUpload(file, "file");
        upload.addStringUpload("type", "image");
        upload.setRequestType(0);
        VolleyUtil.addToUploadQueue(upload);
        TestUtil.waitFor(() -> reply[0] != null);
        assertEquals("0", String.valueOf(reply[0].get("result")));
        assertNotNull(reply[0].get("id"));

        int id = Double.valueOf(String.valueOf(reply[0].get("id"))).intValue();
        MarkedJsonObjectRequest change = new MarkedJsonObjectRequest(Request.Method.POST,
                "http://user.portal.example/servlet/user/updateUserHeadpicture?headpicture=" + id, listener, errors, true);
        change.setRequestType(1);
        VolleyUtil.addToUploadQueue(change);
        TestUtil.waitFor(() -> reply[1] != null);
        assertEquals("0", String.valueOf(reply[1].get("result")));
        assertTrue(file.delete());
    }
}
