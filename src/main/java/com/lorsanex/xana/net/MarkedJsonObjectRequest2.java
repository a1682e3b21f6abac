/*
 * Variant of MarkedJsonObjectRequest that reports results as messages to the shared CMManager
 * instead of to listeners. A success becomes a message whose type is the numeric request tag and
 * which carries the parsed map; an error shows a toast from ErrorUtil and sends
 * CMType.ERROR_REQUEST_ERROR.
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

/**
 * 增加消息分发的Json请求
 */
public class MarkedJsonObjectRequest2 extends MarkedJsonObjectRequest implements ICMDispatcher
{
	protected CMManager m_manager = null;

	public MarkedJsonObjectRequest2(int method, String url, IMarkedListener<JSONObject> listener, Response.ErrorListener errorListener, boolean hasTK)
	{
		// Hands null listeners to the parent; results reach callers only through CMManager because
		// delivery is overridden below.
		super(method, url, null, null, hasTK);
		m_manager =  CMManager.getInstance(); 
	}
	public MarkedJsonObjectRequest2(int method, String url, Map<String, String> param, IMarkedListener<JSONObject> listener, Response.ErrorListener errorListener)
	{
		// Always passes true for hasTK.
		super(method, url, param, listener, errorListener, true);
		m_manager =  CMManager.getInstance(); 
	}
	
	@Override
	public void dispatchCM(BaseMessage pMessage) {
		m_manager.OnReceiveMessage(CMDispatcher.getMessage(pMessage));
	}

	@Override
	public void dispatchCM(int pType) {
		m_manager.OnReceiveMessage(CMDispatcher.getMessage(pType));
	}
	
	@Override
	public void dispatchCM(int pType, Map<String, Object> pMap) {
		m_manager.OnReceiveMessage(CMDispatcher.getMessage(pType, pMap));
	}

	@Override
	protected void deliverResponse(Map<String, Object> response) {
		// The tag must be set with setRequestType to a value whose toString is an integer, such as
		// 12 or "12"; a null tag throws NullPointerException and other text throws
		// NumberFormatException.
		int type = Integer.valueOf(m_dynamicTag.toString());
		dispatchCM(type, response);
	}

	@Override
	public void deliverError(VolleyError error) {
		// The parent is not called, so no error listener runs; the toast and the message are the
		// only outcome.
		ToastUtil.showToast(ErrorUtil.VolleyErrorToMessage(error));
		dispatchCM(CMType.ERROR_REQUEST_ERROR);
	}
}
