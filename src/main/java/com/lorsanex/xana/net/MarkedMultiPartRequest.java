/*
 * Multipart form upload request built on MarkedRequest. Callers register files and text fields in
 * two maps, which the IMultiPartRequest getters expose, and the content type names BOUNDARY.
 * Responses use MarkedRequest's parsing and listener delivery. No URL-encoded parameter map is
 * passed, and the timeout is raised to 30000 ms with one retry.
 */
package com.lorsanex.xana.net;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 通过配置参数，实现模拟Html Form的多部分表单上传
 */
public class MarkedMultiPartRequest extends MarkedRequest implements IMultiPartRequest
{
	public static final String BOUNDARY = "---------------------------18923588026107";
	
	/**
	 * Keyed by File, so adding the same file twice keeps only the last parameter name.
	 */
	private Map<File,String> fileUploads = new HashMap<File,String>();
	/**
	 * Keyed by field name, so adding the same name again replaces the earlier content.
	 */
	private Map<String,String> stringUploads = new HashMap<String,String>();
	
	public MarkedMultiPartRequest(int method, String url, IMarkedListener<JSONObject> listener,Response.ErrorListener errorListener)	
	{
		// 不传参数表单
		super(method, url, null, listener, errorListener);
		
		// 首先设置超时时间
		setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1f));
	}
	
	@Override 
	public void addFileUpload(File file, String param)
	{
		fileUploads.put(file, param);
	}
	
	@Override 
	public void addStringUpload(String param, String content)
	{
		stringUploads.put(param, content);
	}
	
	@Override 
	public Map<File,String> getFileUploads()
	{
		return fileUploads;
	}
	
	@Override 
	public Map<String,String> getStringUploads()
	{
		return stringUploads;
	}
	
	@Override 
	public String getBodyContentType()
	{
		return "multipart/form-data;boundary=" + BOUNDARY;
	}

	/**
	 * Replaces the default headers entirely: User-Agent comes from the http.agent system property
	 * rather than the app-specific string that other requests here send.
	 */
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String,String> headers = new HashMap<String,String>();
		
        headers.put("User-Agent", System.getProperty("http.agent"));
        headers.put("Connection", "Keep-Alive");
		return headers;
	}
}
