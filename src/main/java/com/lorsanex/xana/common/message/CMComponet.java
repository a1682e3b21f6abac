/*
 * Holds the observers for one event type and forwards each message to them in attach order.
 * CMManager keeps one of these per type code.
 */
package com.lorsanex.xana.common.message;

import java.util.ArrayList;

public class CMComponet implements ICMSubject
{
	protected int m_eventType = -1;
	protected ArrayList<IMessageObserver> m_observers = new ArrayList<IMessageObserver>();

	public CMComponet(int eventType)
	{
		m_eventType = eventType;
	}

	public int getEventType()
	{
		return m_eventType;
	}

	public void attach(IMessageObserver m)
	{
		m_observers.add(m);
	}

	public void detach(IMessageObserver m)
	{
		m_observers.remove(m);
	}

	public void mNotify(BaseMessage pMessage)
	{
		// Observers must not attach or detach on this component from inside OnReceiveMessage,
		// because the for-each iterator would then throw ConcurrentModificationException.
		for (IMessageObserver m : m_observers)
		{
			m.OnReceiveMessage(pMessage);
		}
	}
}
