/*
 * Volley request that returns the response body as a String after HTML-unescaping it, delivered to
 * a plain Response.Listener. Parameters pass through VolleyUtil.addParamTk with the hasTK flag.
 * That result feeds both the request URL, through VolleyUtil.addParams with the method, and
 * getParams. Headers carry the same app User-Agent as the AES request. mRequestId is an id that
 * callers may set and read, and it defaults to 0.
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

/**
 * 处理一般网络请求返回的字符串数据, 基于Volley
 */
public class StringRequest extends Request<String> {

    private final Response.Listener<String> mListener;
    private Map<String, String> mMap;
    /**
     * 请求标识
     */
    private int mRequestId;

    /**
     * @param method        Method of the request
     * @param url           URL of the request to make
     * @param listener      Listener to receive the String response
     * @param errorListener Error listener, or null to ignore errors
     */
    public StringRequest(int method, String url, Map<String, String> map,
                         Response.Listener<String> listener, Response.ErrorListener errorListener, boolean hasTK) {
        // addParamTk is called twice with the same arguments, once for the URL and once for mMap,
        // so both calls must change together. The timeout is 3000 ms with one retry.
        super(method, VolleyUtil.addParams(method, url, VolleyUtil.addParamTk(map, hasTK)), errorListener);
        mMap = VolleyUtil.addParamTk(map, hasTK);
        mListener = listener;

        // 首先设置超时时间
        setRetryPolicy(new DefaultRetryPolicy(3000, 1, 1f));

    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return mMap;
    }

    @Override
    protected void deliverResponse(String response) {
        mListener.onResponse(response);

    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            // Uses the same marker step as the AES request: &quot; and &#34; become \" while other
            // entities decode normally. For example, {"t":"a &amp; &quot;b&quot;"} turns into
            // {"t":"a & \"b\""}.
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers))
                    .replace("&quot;", "#########").replace("&#34;", "#########");
            jsonString = StringEscapeUtils.unescapeHtml4(jsonString).replace("#########", "\\\"");
            return Response.success(jsonString,
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (Exception e) {
            e.printStackTrace();
            return Response.error(new ParseError(e));
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();
        headers.put(
                "User-Agent",
                "SZBAPPUA_android_"
                        + Tool.getAPPVersion(AppApplication.getInstance())
                        + "_"
                        + Tool.getIMEI(AppApplication.getInstance()));
        return headers;
    }

    public int getRequestId() {
        return mRequestId;
    }

    public void setRequestId(int pRequestId) {
        mRequestId = pRequestId;
    }
}
