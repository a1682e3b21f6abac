/*
 * Volley request that decodes the response body with Gson into an instance of the given class and
 * passes it to a listener. The constructor runs the URL through VolleyUtil.addParams with the
 * parameter map and keeps that same parameter set as the body returned by getParams. Every request
 * carries a User-Agent header, and any failure while decoding reaches the error listener as a
 * ParseError.
 */
package com.lorsanex.xana.net;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lorsanex.xana.AppApplication;
import com.lorsanex.xana.utils.Tool;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class GsonRequest<T> extends Request<T> {

    private final Gson mGson;
    private Class<T> mClass;
    private final Response.Listener<T> mListener;
    private Map<String, String> mMap;

    /**
     * Make a request and return a parsed object from JSON.
     *
     * @param url   URL of the request to make
     * @param clazz Relevant class object, for Gson's reflection
     */
    public GsonRequest(int method, String url, Map<String, String> listParams, Class<T> clazz, Response.Listener<T> listener,
                       Response.ErrorListener errorListener, boolean hasTK) {
        // addParamTk runs here and again on the next line because the super call must come first
        // and cannot use a local computed beforehand; the URL and the body map each get their own
        // result.
        super(method, VolleyUtil.addParams(method, url, VolleyUtil.addParamTk(listParams, hasTK)), errorListener);
        mMap = VolleyUtil.addParamTk(listParams, hasTK);
        this.mListener = listener;
        this.mGson = new Gson();
        this.mClass = clazz;
        // First timeout of 3000 ms and one retry; Volley's backoff adds the timeout times the
        // multiplier 1.0, so the retry waits up to 6000 ms.
        setRetryPolicy(new DefaultRetryPolicy(3000, 1, 1.0F));
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return mMap;
    }

    @Override
    protected void deliverResponse(T response) {
        mListener.onResponse(response);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headerMap = new HashMap<>();
        // A fixed prefix followed by the results of Tool.getAPPVersion and Tool.getIMEI, joined
        // with underscores; no other headers are sent.
        headerMap.put("User-Agent", "SZBAPPUA_android_" + Tool.getAPPVersion(AppApplication.getInstance()) + "_" + Tool.getIMEI(AppApplication.getInstance()));
        return headerMap;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header, and Volley falls back to ISO-8859-1
            // when none is given.
            String json = new String(
                    response.data, HttpHeaderParser.parseCharset(response.headers));
            // The response's cache headers decide how long Volley may reuse this entry.
            return Response.success(
                    mGson.fromJson(json, mClass), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return Response.error(new ParseError(e));
        } catch (Exception e) {
            e.printStackTrace();
            return Response.error(new ParseError(e));
        }
    }
}
