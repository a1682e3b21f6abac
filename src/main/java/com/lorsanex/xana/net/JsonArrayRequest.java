/*
 * Volley request that decodes the response body into an org.json JSONArray after undoing HTML
 * entities, then delivers it to a listener. Parameters pass through VolleyUtil into both the URL
 * and the body map, each request sends a User-Agent header, and a caller-set request id can be
 * stored on the instance.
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
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 此类为获取JsonArray返回值的请求基类
 */
public class JsonArrayRequest extends Request<JSONArray> {

	private final Response.Listener<JSONArray> mListener;
	private Map<String, String> mMap;
	/**
	 * Tag for the caller; the class itself only stores and returns it.
	 */
	private int mRequestId;

	public JsonArrayRequest(int method, String url, Map<String, String> listParams, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener, boolean hasTK) {
		super(method, VolleyUtil.addParams(method, url, VolleyUtil.addParamTk(listParams, hasTK)), errorListener);
		this.mMap = VolleyUtil.addParamTk(listParams, hasTK);
		mListener = listener;
		// 3000 ms timeout with one retry, matching the other request classes.
		setRetryPolicy(new DefaultRetryPolicy(3000, 1, 1.0F));
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		return mMap;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> headerMap = new HashMap<>();
        headerMap.put("User-Agent", "SZBAPPUA_android_" + Tool.getAPPVersion(AppApplication.getInstance()) + "_" + Tool.getIMEI(AppApplication.getInstance()));
		return headerMap;
	}

	@Override
	protected void deliverResponse(JSONArray response) {
		mListener.onResponse(response);
	}

	@Override
	protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
		try {
			String responseString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			// Encoded quotes are parked under a placeholder before unescapeHtml4 so they come back
			// as \" rather than a bare quote that would end a JSON string; for example "say
			// &quot;hi&quot;" becomes "say \"hi\"", while &amp; becomes &.
			responseString = StringEscapeUtils.unescapeHtml4(responseString
                    .replace("&quot;", "#########")
                    .replace("&#34;", "#########"))
                    .replace("#########", "\\\"");
			// A body that is not a JSON array, such as an object, throws JSONException and ends up
			// as a ParseError.
			return Response.success(new JSONArray(responseString), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JSONException je) {
			return Response.error(new ParseError(je));
		} catch (Exception e) {
			e.printStackTrace();
			return Response.error(new ParseError(e));
		}
	}

	public int getRequestId() {
		return mRequestId;
	}

	public void setRequestId(int requestId) {
		this.mRequestId = requestId;
	}
}
