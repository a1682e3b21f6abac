/*
 * Multipart upload like MarkedMultiPartRequest, but built on MarkedRequest2, so results and
 * failures are dispatched as CMManager messages rather than to a listener. Files and text fields
 * are collected in two maps exposed through IMultiPartRequest, and the content type carries
 * BOUNDARY. No retry policy is set here, so Volley's default applies.
 */
package com.lorsanex.xana.net;

import com.android.volley.AuthFailureError;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 通过配置参数，实现模拟Html Form的多部分表单上传
 */
public class MarkedMultiPartRequest2 extends MarkedRequest2 implements IMultiPartRequest
{
	public static final String BOUNDARY = "---------------------------18923588026107";
	
	private Map<File,String> fileUploads = new HashMap<File,String>();
	private Map<String,String> stringUploads = new HashMap<String,String>();
	
	/**
	 * Passes null as the form map, so getParams yields null. Callers must set the request tag to
	 * an integer message type before the response is delivered.
	 */
	public MarkedMultiPartRequest2(int method, String url, Map<String, String> param)	
	{
		// 不传参数表单
		super(method, url, null);
		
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

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String,String> headers = new HashMap<String,String>();
		
        headers.put("User-Agent", System.getProperty("http.agent"));
        headers.put("Connection", "Keep-Alive");
		return headers;
	}
}
