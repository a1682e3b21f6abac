/*
 * Turns a prebuilt message, a bare type, or a type plus a parameter map into a BaseMessage and
 * passes it to the CMManager singleton, which routes it to that type's listeners. Messages built
 * from a type are MapMessages.
 */
package com.lorsanex.xana.common.message;

import java.util.Map;

public class CMDispatcher implements ICMDispatcher
{
	public CMManager m_manager = null;

	public CMDispatcher()
	{
		m_manager = CMManager.getInstance();
	}

	@Override
	public void dispatchCM(BaseMessage pMessage)
	{
		m_manager.OnReceiveMessage(getMessage(pMessage));
	}

	@Override
	public void dispatchCM(int type)
	{
		m_manager.OnReceiveMessage(getMessage(type));
	}

	@Override
	public void dispatchCM(int type, Map<String, Object> params)
	{
		m_manager.OnReceiveMessage(getMessage(type, params));
	}

	public static BaseMessage getMessage(BaseMessage pMessage)
	{
		return pMessage;
	}

	public static BaseMessage getMessage(int type)
	{
		return new MapMessage(type);
	}

	public static BaseMessage getMessage(int type, Map<String, Object> params)
	{
		// setContent copies params, so later edits to the caller's map do not reach the message. A
		// null map would throw from HashMap.putAll.
		MapMessage message = new MapMessage(type);
		message.setContent(params);
		return message;
	}
}
