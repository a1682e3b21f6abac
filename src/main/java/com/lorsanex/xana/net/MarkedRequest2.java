/*
 * Variant of MarkedRequest that reports through CMManager instead of listeners. On success, the
 * request tag is read as an integer message type and the parsed map is sent as that message's
 * bundle. On failure, a toast is shown and an ERROR_REQUEST_ERROR message is sent. The dispatchCM
 * overloads wrap their arguments with CMDispatcher.getMessage and hand the result to the manager.
 */
package com.lorsanex.xana.net;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorsanex.xana.common.message.BaseMessage;
import com.lorsanex.xana.common.message.CMDispatcher;
import com.lorsanex.xana.common.message.CMManager;
import com.lorsanex.xana.common.message.CMType;
import com.lorsanex.xana.common.message.ICMDispatcher;
import com.lorsanex.xana.utils.ErrorUtil;
import com.lorsanex.xana.utils.ToastUtil;

import java.util.Map;

import org.json.JSONObject;

public class MarkedRequest2 extends MarkedRequest implements ICMDispatcher
{
	protected CMManager m_manager = null;
	
	public MarkedRequest2(int method, String url,
			Map<String, String> map)
	{
		// The listener and error listener are null here, which works only because deliverResponse
		// and deliverError are overridden below.
		super(method, url, map , null , null);
		m_manager = CMManager.getInstance();
	}
	
	public MarkedRequest2(int method, String url,
			Map<String, String> map, IMarkedListener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(method, url, map, listener, errorListener);
		m_manager = CMManager.getInstance();
	}

	@Override
	protected void deliverResponse(Map<String, Object> response) {
		// Precondition: setRequestType must have been given a value whose toString is an integer,
		// such as 12 or "12". A null tag throws NullPointerException, and text like "login" throws
		// NumberFormatException.
		int type = Integer.valueOf(m_dynamicTag.toString());
		dispatchCM(type, response);
	}
	
	@Override
	public void deliverError(VolleyError error){
		// super.deliverError is not called, so MarkedRequest's toast and any
		// Response.ErrorListener are skipped; the toast text comes from ErrorUtil instead.
		ToastUtil.showToast(ErrorUtil.VolleyErrorToMessage(error));
		// 请求失败消息
		dispatchCM(CMType.ERROR_REQUEST_ERROR);
	}

	@Override
	public void dispatchCM(BaseMessage pMessage)
	{
		m_manager.OnReceiveMessage(CMDispatcher.getMessage(pMessage));
	}
	
	@Override
	public void dispatchCM(int type)
	{
		m_manager.OnReceiveMessage(CMDispatcher.getMessage(type));
	}

	@Override
	public void dispatchCM(int type, Map<String, Object> bundle)
	{
		m_manager.OnReceiveMessage(CMDispatcher.getMessage(type, bundle));
	}
}
