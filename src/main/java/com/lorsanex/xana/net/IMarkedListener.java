/*
 * Volley listener that also receives the request tag along with the response decoded into a
 * string-keyed map.
 */
package com.lorsanex.xana.net;

import com.android.volley.Response;

import java.util.Map;

/**
 * 所以回调函数增加requestType参数标识网络请求
 */
public interface IMarkedListener<T> extends Response.Listener<T>
{
	void onResponse(Object requestType, Map<String, Object> response);
}
