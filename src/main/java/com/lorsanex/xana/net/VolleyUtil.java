/*
 * Shared request helpers. addParams appends URL-encoded query parameters to GET URLs, and
 * addParamTk adds the saved token to a parameter map. addToUploadQueue sends requests through a
 * Volley queue created on first use with MultiPartStack. That stack hands ordinary requests to
 * HurlStack. For an IMultiPartRequest, it opens its own POST connection and streams the string and
 * file parts through writeMultiPart.
 */
package com.lorsanex.xana.net;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HttpResponse;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.lorsanex.xana.AppApplication;
import com.lorsanex.xana.utils.SharedPreferencesUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 请求的公共处理：GET 参数拼接、token 参数，以及上传用的请求队列
 */
public class VolleyUtil {

	/**
	 * Created on the first upload and kept for the life of the process; the synchronized method
	 * ensures only one is built.
	 */
	private static RequestQueue mUploadQueue;

	/**
	 * GET 请求把参数拼到地址后面；其他请求和没有参数时地址不变
	 */
	public static String addParams(int method, String url, Map<String, String> params) {
		if (method != Request.Method.GET || params == null || params.isEmpty()) {
			return url;
		}
		StringBuilder sb = new StringBuilder(url);
		// Uses & when the URL already has a query; for example "a?x=1" with {y: 2} becomes
		// "a?x=1&y=2".
		sb.append(url.contains("?") ? "&" : "?");
		boolean first = true;
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (!first) {
				sb.append("&");
			}
			first = false;
			// Keys and values are form-encoded in the map's iteration order; a null value becomes
			// "y=".
			sb.append(encode(entry.getKey())).append("=").append(encode(entry.getValue()));
		}
		return sb.toString();
	}

	/**
	 * hasTK 时在参数中加上保存的 token
	 */
	public static Map<String, String> addParamTk(Map<String, String> params, boolean hasTK) {
		if (!hasTK) {
			return params;
		}
		// Works on a copy, so the caller's map is left as it was; without a saved token,
		// readString's default is sent.
		Map<String, String> map = params == null ? new HashMap<String, String>() : new HashMap<String, String>(params);
		map.put("token", SharedPreferencesUtil.readString("token", ""));
		return map;
	}

	/**
	 * 上传队列：多部分表单请求的文件和字符串由这个队列的连接写出
	 */
	public static synchronized void addToUploadQueue(Request<?> request) {
		if (mUploadQueue == null) {
			// Built with the application instance, so the queue holds no activity.
			mUploadQueue = Volley.newRequestQueue(AppApplication.getInstance(), new MultiPartStack());
		}
		mUploadQueue.add(request);
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * 普通请求照常发送；IMultiPartRequest 按 multipart/form-data 写出它的字符串和文件
	 */
	static class MultiPartStack extends HurlStack {

		@Override
		public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders)
				throws IOException, AuthFailureError {
			if (!(request instanceof IMultiPartRequest)) {
				return super.executeRequest(request, additionalHeaders);
			}
			// createConnection is HurlStack's own hook, so any connection setup it does still
			// applies.
			HttpURLConnection connection = createConnection(new URL(request.getUrl()));
			connection.setConnectTimeout(request.getTimeoutMs());
			connection.setReadTimeout(request.getTimeoutMs());
			connection.setUseCaches(false);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			// Request headers are applied over the additional headers, so they win on a clash;
			// null values are skipped.
			Map<String, String> headers = new HashMap<String, String>(additionalHeaders);
			headers.putAll(request.getHeaders());
			for (Map.Entry<String, String> header : headers.entrySet()) {
				if (header.getValue() != null) {
					connection.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			// The Content-Type comes from the request, and its boundary must be the one
			// writeMultiPart writes.
			connection.setRequestProperty("Content-Type", request.getBodyContentType());
			OutputStream out = connection.getOutputStream();
			writeMultiPart((IMultiPartRequest) request, out);
			out.close();

			int code = connection.getResponseCode();
			List<Header> responseHeaders = new ArrayList<Header>();
			for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
				if (entry.getKey() != null) {
					for (String value : entry.getValue()) {
						responseHeaders.add(new Header(entry.getKey(), value));
					}
				}
			}
			// For status 400 and above, HttpURLConnection puts the body in the error stream, and
			// getInputStream would throw.
			InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
			// getContentLength is -1 when the server sends no length.
			return new HttpResponse(code, responseHeaders, connection.getContentLength(), in);
		}
	}

	/**
	 * 写出多部分表单：先字符串部分，再文件部分，以结束分隔线收尾
	 */
	static void writeMultiPart(IMultiPartRequest request, OutputStream out) throws IOException {
		// Each part opens with "--" plus the boundary, and the closing line adds a trailing "--".
		String boundary = "--" + MarkedMultiPartRequest.BOUNDARY;
		for (Map.Entry<String, String> part : request.getStringUploads().entrySet()) {
			out.write((boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"" + part.getKey() + "\"\r\n\r\n"
					+ part.getValue() + "\r\n").getBytes("UTF-8"));
		}
		// The map value is the form field name and the file's own name becomes the filename; each
		// file is streamed in 8 KB chunks, not loaded whole.
		for (Map.Entry<File, String> part : request.getFileUploads().entrySet()) {
			File file = part.getKey();
			out.write((boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"" + part.getValue() + "\"; filename=\"" + file.getName() + "\"\r\n"
					+ "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				in.close();
			}
			// CRLF ends the file's body before the next boundary line.
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write((boundary + "--\r\n").getBytes("UTF-8"));
	}
}
