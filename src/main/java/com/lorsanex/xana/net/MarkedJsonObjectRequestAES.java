/*
 * Volley request whose response body is AES-decrypted with AESUtil, HTML-unescaped and parsed by
 * Gson into a map. The map is then handed, together with the request's tag, to an IMarkedListener.
 * Outgoing requests carry a User-Agent built from the app version and IMEI that Tool reports, and
 * getParams supplies the form fields in m_map. Set the tag with setRequestType before delivery,
 * because deliverResponse passes it on exactly as it is.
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
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lorsanex.xana.AppApplication;
import com.lorsanex.xana.utils.Tool;
import com.lorsanex.xana.utils.others.AESUtil;

import java.security.Key;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONObject;

public class MarkedJsonObjectRequestAES extends Request<Map<String, Object>> {
	
	private Map<String, String> m_map;
	
	/**
	 * Opaque tag that setRequestType stores and that is passed back unchanged to the listener with
	 * the parsed map; it stays null unless set.
	 */
	protected Object m_dynamicTag = null;
	
	protected IMarkedListener<JSONObject> m_listener;
	
	/**
	 * This constructor leaves m_map null, so getParams returns null and no form fields are sent.
	 * The retry policy gives a 3000 ms first timeout, one retry and a backoff multiplier of 1.
	 */
	public MarkedJsonObjectRequestAES(int method, String url,IMarkedListener<JSONObject> listener, Response.ErrorListener errorListener,boolean hasTK) {
		super(method, url, errorListener);
		setRetryPolicy(new DefaultRetryPolicy(3000, 1, 1f));
		m_listener = listener;
		
	}

	public MarkedJsonObjectRequestAES(int method, String url, Map<String, String> map,
			IMarkedListener<JSONObject> listener, Response.ErrorListener errorListener,boolean hasTK) {
		super(method, url, errorListener);
		this.m_map = map;
		setRetryPolicy(new DefaultRetryPolicy(3000, 1, 1f));
		m_listener = listener;
	}

	public void setRequestType(Object pTag) {
		m_dynamicTag = pTag;
	}

	public Object getRequestType() {
		return m_dynamicTag;
	}

	/** json -> map */
	protected static final Gson m_gson = new GsonBuilder()
			.enableComplexMapKeySerialization().create();

	protected Response parseNetworkResponse(NetworkResponse response) {
		try {
			AESUtil m_aesUtil = new AESUtil();
			// placeholder key
			byte[] raw = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
			Key key = new SecretKeySpec(raw, "AES");
			String jsonString = new String(response.data,HttpHeaderParser.parseCharset(response.headers));
			// Before unescapeHtml4 runs, &quot; and &#34; are swapped for a marker so that they
			// end up as \" instead of bare quotes that would break JSON strings. For example, "say
			// &quot;hi&quot;" becomes "say \"hi\"". Any literal ######### in the decrypted text is
			// also turned into \".
			jsonString = m_aesUtil.decoder(jsonString, key).replace("&quot;", "#########").replace("&#34;", "#########");
			jsonString = StringEscapeUtils.unescapeHtml4(jsonString).replace("#########", "\\\"");
			return Response.success(m_gson.fromJson(
					jsonString, new TypeToken<HashMap<String, Object>>() {
					}.getType()), HttpHeaderParser.parseCacheHeaders(response));
			
		} catch (Exception e) {
			// Any failure in decoding, decryption, unescaping or parsing is turned into a
			// ParseError, which Volley routes to the error listener.
			e.printStackTrace();
			return Response.error(new ParseError(e));
		}
	}
	
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put(
				"User-Agent",
				"SZBAPPUA_android_"
						+ Tool.getAPPVersion(AppApplication.getInstance())
						+ "_"
						+ Tool.getIMEI(AppApplication.getInstance()));
		return headers;
	}
	
	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		return m_map;
	}

	@Override
	protected void deliverResponse(Map<String, Object> response) {
		m_listener.onResponse(m_dynamicTag, response);
	}
}
