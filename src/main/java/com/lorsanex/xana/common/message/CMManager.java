/*
 * Lazily created singleton that maps each type code to a CMComponet and routes incoming messages
 * to the listeners registered for that type. Adding or removing a listener creates the type's
 * component if it is absent, but receiving a message never creates one.
 */
package com.lorsanex.xana.common.message;

import java.util.HashMap;

public class CMManager implements IMessageObserver
{
	private static CMManager m_instance;

	protected HashMap<Integer, CMComponet> m_map = new HashMap<Integer, CMComponet>();

	public static CMManager getInstance()
	{
		if (m_instance == null)
		{
			m_instance = new CMManager();
		}
		return m_instance;
	}

	public void addCMListener(int type, IMessageObserver receiver)
	{
		getComponetByType(type).attach(receiver);
	}

	public void removeCMListener(int type, IMessageObserver receiver)
	{
		getComponetByType(type).detach(receiver);
	}

	@Override
	public void OnReceiveMessage(BaseMessage pMessage)
	{
		// A message whose type has no component is dropped silently. A type whose listeners were
		// all removed still has a component, so its messages go to an empty list.
		if (hasComponetByType(pMessage.getType()))
			transmitMessage(pMessage);
	}

	protected void transmitMessage(BaseMessage pMessage)
	{
		getComponetByType(pMessage.getType()).mNotify(pMessage);
	}

	protected Boolean hasComponetByType(int type)
	{
		return m_map.containsKey(type) ? true : false;
	}

	protected CMComponet getComponetByType(int type)
	{
		// A key that maps to null is treated as absent and replaced with a fresh component.
		if (m_map.containsKey(type) && m_map.get(type) != null)
			return m_map.get(type);
		m_map.put(type, new CMComponet(type));
		return m_map.get(type);
	}

}
