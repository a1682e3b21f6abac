/*
 * Generic Volley request that decodes a JSON response into a Map<String,Object> and passes it,
 * with a caller-chosen tag, to an IMarkedListener. setCharset picks how the bytes are decoded.
 * setType chooses the expected JSON shape: either a top-level object, or an array wrapped into a
 * map. Errors are shown as a toast before normal Volley error delivery. Call both setters before
 * queueing, because parseNetworkResponse reads them.
 */
package com.lorsanex.xana.net;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorsanex.xana.utils.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MarkedRequest extends Request<Map<String, Object>> {

	/**
	 * Response shapes handled by parseNetworkResponse; each branch below shows the keys of the
	 * resulting map.
	 */
	public static final int TYPE_DEFAULT = 0;
	public static final int TYPE_ARRAY_TO_OBJECT = 1;
	public static final int TYPE_ARRAY_TO_CONTENT = 2;
	
	protected Map<String, String> m_map;

	protected Object m_dynamicTag = null;

	protected IMarkedListener<JSONObject> m_listener;

	protected int m_type = TYPE_DEFAULT;
	
	protected String m_charset = "dynamic";//响应编码，"dynamic"表示从响应头解析
	
	public MarkedRequest(int method, String url,
			Map<String, String> map,IMarkedListener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.m_map = map;
		m_listener = listener;
	}

	public void setRequestType(Object pTag) {
		m_dynamicTag = pTag;
	}
	
	public Object getRequestType() {
		return m_dynamicTag;
	}
	
	public void setCharset(String pCharset){
		m_charset = pCharset;
	}
	
	public void setType(int pType){
		m_type = pType;
	}

	/** json -> map */
	protected static final Gson m_gson = new Gson();

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		return m_map;
	}

	@Override
	protected Response parseNetworkResponse(NetworkResponse response) {
		try {
			String jsonString = "";
			// "dynamic" takes the charset from the response headers, and Volley falls back to
			// ISO-8859-1 when none is given. Any other value is used as a charset name, and an
			// unknown name throws UnsupportedEncodingException, which is returned as a ParseError.
			if(m_charset.equals("dynamic")){
				jsonString = new String(response.data,
						HttpHeaderParser.parseCharset(response.headers));
			}else{
				jsonString = new String(response.data,m_charset);
			}
			if(m_type == TYPE_DEFAULT){
				return Response.success(m_gson.fromJson(
					jsonString, new TypeToken<Map<String, Object>>() {
					}.getType()), HttpHeaderParser.parseCacheHeaders(response));
			}else if(m_type == TYPE_ARRAY_TO_OBJECT){
				// Array elements are keyed by their index as strings. map.size() before each put
				// is the next free index, so [{..},{..},{..}] gives the keys "0", "1" and "2".
				ArrayList<Map<String, Object>> jsonArray = m_gson.fromJson(
					jsonString, new TypeToken<ArrayList<Map<String, Object>>>() {
					}.getType());
				Map<String, Object> map = new HashMap<String, Object> ();
				for (Map<String, Object> m : jsonArray) {
					map.put(map.size() + "", m);
				}
				return Response.success(map, HttpHeaderParser.parseCacheHeaders(response));
			}else if(m_type == TYPE_ARRAY_TO_CONTENT){
				ArrayList<Map<String, Object>> jsonArray = m_gson.fromJson(
					jsonString, new TypeToken<ArrayList<Map<String, Object>>>() {
					}.getType());
				Map<String, Object> map = new HashMap<String, Object> ();
				// The whole array is kept as a list under the single key "content".
				map.put("content", jsonArray);
				return Response.success(map, HttpHeaderParser.parseCacheHeaders(response));
			}
			return null;
			
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	public void deliverError(VolleyError error){
		// Shows error.toString() as a toast, then lets Volley pass the error on to the error
		// listener.
		ToastUtil.showToast(error.toString());
		super.deliverError(error);
	}
	
	@Override
	protected void deliverResponse(Map<String, Object> response) {
		m_listener.onResponse(m_dynamicTag, response);
	}
}
