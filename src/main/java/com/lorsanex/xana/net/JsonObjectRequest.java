/*
 * Volley request that decodes the response body into an org.json JSONObject after undoing HTML
 * entities, then delivers it to a listener. Parameters pass through VolleyUtil into both the URL
 * and the body map, and each request gets a 3000 ms timeout with one retry. The headers add an
 * Authorization entry to the User-Agent used by the other request classes, and a caller-set
 * request id can be stored on the instance.
 */
package com.lorsanex.xana.net;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.lorsanex.xana.AppApplication;
import com.lorsanex.xana.utils.Tool;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此类为获取JsonObject返回值的请求基类
 */
public class JsonObjectRequest extends Request<JSONObject> {

    private final Response.Listener<JSONObject> mListener;
    private Map<String, String> mMap;
    /**
     * Tag for the caller; the class itself only stores and returns it.
     */
    private int mRequestId;

    public JsonObjectRequest(int method, String url, Map<String, String> listParams, Response.Listener<JSONObject> listener,
                             Response.ErrorListener errorListener, boolean hasTK) {
        super(method, VolleyUtil.addParams(method, url, VolleyUtil.addParamTk(listParams, hasTK)), errorListener);
        // Built by a second addParamTk call, because the super call above cannot share a local
        // value.
        this.mMap = VolleyUtil.addParamTk(listParams, hasTK);
        mListener = listener;
        setRetryPolicy(new DefaultRetryPolicy(3000, 1, 1.0F));
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return mMap;
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        mListener.onResponse(response);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String responseString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // Quote entities become escaped quotes while all other entities are decoded normally;
            // for example {"t":"a &quot;b&quot; &amp; c"} becomes {"t":"a \"b\" & c"}, which still
            // parses.
            responseString = StringEscapeUtils.unescapeHtml4(responseString
                    .replace("&quot;", "#########")
                    .replace("&#34;", "#########"))
                    .replace("#########", "\\\"");
            // A body whose top level is not a JSON object throws JSONException and reaches the
            // error listener as a ParseError.
            return Response.success(new JSONObject(responseString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        } catch (Exception e) {
            e.printStackTrace();
            return Response.error(new ParseError(e));
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("User-Agent", "SZBAPPUA_android_" + Tool.getAPPVersion(AppApplication.getInstance()) + "_" + Tool.getIMEI(AppApplication.getInstance()));
        // A header with a constant value is sent on every request alongside the User-Agent.
        headerMap.put("Authorization", "1234512345123451234512345");
        return headerMap;
    }

    public int getRequestId() {
        return mRequestId;
    }

    public void setRequestId(int requestId) {
        this.mRequestId = requestId;
    }
}
