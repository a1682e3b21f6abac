/*
 * Message that carries a string-keyed map of parameters alongside its type. setContent copies the
 * given map, but getContent returns the live map, so a caller who changes it changes the message.
 */
package com.lorsanex.xana.common.message;

import java.util.HashMap;
import java.util.Map;

public class MapMessage extends BaseMessage
{
	protected HashMap<String, Object> m_content = new HashMap<String, Object>();

	public MapMessage()
	{
		super();
	}

	public MapMessage(int pType)
	{
		super(pType);
	}

	public HashMap<String, Object> getContent()
	{
		return m_content;
	}

	public void setContent(Map<String, Object> params)
	{
		HashMap<String, Object> tempHashMap = new HashMap<String, Object>();
		tempHashMap.putAll(params);
		m_content = tempHashMap;
	}

	public void setElement(String key, Object value)
	{
		m_content.put(key, value);
	}
}
