/*
 * Volley request that decodes the body into a HashMap<String,Object> with Gson and passes it to an
 * IMarkedListener together with a caller-set tag, so one listener can tell several requests apart.
 * Responses go through the same HTML-entity unescaping as the other request classes, and any
 * failure becomes a ParseError.
 */
package com.lorsanex.xana.net;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lorsanex.xana.AppApplication;
import com.lorsanex.xana.utils.Tool;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONObject;

/**
 * 普通的Json请求
 */
public class MarkedJsonObjectRequest extends Request<Map<String,Object>>
{
	protected IMarkedListener<JSONObject> m_listener;
	private Map<String, String> m_map;
	/**
	 * Null until setRequestType is called; deliverResponse passes whatever is stored at delivery
	 * time.
	 */
	protected Object m_dynamicTag = null;
	/**
	 * Shared by all instances; enableComplexMapKeySerialization only changes how maps with
	 * non-string keys are written, not the parsing done here.
	 */
	protected static final Gson m_gson = new GsonBuilder().enableComplexMapKeySerialization().create();
	/**
	 * 构造方法
	 */
	public MarkedJsonObjectRequest(int method, String url, IMarkedListener<JSONObject> listener, Response.ErrorListener errorListener, boolean hasTK)
	{
		// This form leaves m_map null, so getParams returns null and Volley sends no form body;
		// the URL is used as given.
		super(method, url, errorListener);
		setRetryPolicy(new DefaultRetryPolicy(3000, 1, 1.0F));
		this.m_listener = listener;
	}

	/**
	 * 构造方法
	 */
	public MarkedJsonObjectRequest(int method, String url, Map<String, String> param, IMarkedListener<JSONObject> listener, Response.ErrorListener errorListener, boolean hasTK)
	{
		// addParamTk runs twice, once for the URL and once for the body map, since super must be
		// the first statement.
		super(method, VolleyUtil.addParams(method, url, VolleyUtil.addParamTk(param, hasTK)), errorListener);
		m_map = VolleyUtil.addParamTk(param, hasTK);
		setRetryPolicy(new DefaultRetryPolicy(3000, 1, 1.0F));
		this.m_listener = listener;
	}
	
	/**
	 * 设置请求标号
	 */
	public void setRequestType(Object dynamicTag)
	{
		this.m_dynamicTag = dynamicTag;
	}

	/**
	 * 获取请求标号
	 */
	public Object getRequestType()
	{
		return this.m_dynamicTag;
	}

	@Override
	protected Response parseNetworkResponse(NetworkResponse response)
	{
		try
		{
			String responseString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			responseString = StringEscapeUtils.unescapeHtml4(responseString
                    .replace("&quot;", "#########")
                    .replace("&#34;", "#########"))
                    .replace("#########", "\\\"");
			// Gson turns JSON numbers inside the Object values into Double, so 5 arrives as 5.0,
			// nested objects become maps and arrays become lists; a top-level array fails and ends
			// as a ParseError.
			return Response.success(m_gson.fromJson(responseString,new TypeToken<HashMap<String,Object>>(){}.getType()), HttpHeaderParser.parseCacheHeaders(response));			
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (Exception e) {
			e.printStackTrace();
			return Response.error(new ParseError(e));
		}
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> headerMap = new HashMap<>();
        headerMap.put("User-Agent", "SZBAPPUA_android_" + Tool.getAPPVersion(AppApplication.getInstance()) + "_" + Tool.getIMEI(AppApplication.getInstance()));
		return  headerMap;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError
	{
		return m_map;
	}

	@Override
	protected void deliverResponse(Map<String, Object> response)
	{
		// Uses the listener's two-argument onResponse, not the one inherited from
		// Response.Listener.
		m_listener.onResponse(m_dynamicTag, response);
	}
	
	@Override
    public void deliverError(VolleyError error)  
	{
        // Only forwards to Volley, which passes the error to the error listener given in the
        // constructor.
        super.deliverError(error);  
    }
	
}
