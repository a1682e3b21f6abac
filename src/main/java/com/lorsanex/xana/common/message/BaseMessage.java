/*
 * Holds an integer message type, 0 unless set, which CMManager uses to choose which listeners
 * receive the message.
 */
package com.lorsanex.xana.common.message;

public class BaseMessage implements IBasicMessage
{
	protected int m_type = 0;

	public BaseMessage()
	{
	}

	public BaseMessage(int pType)
	{
		m_type = pType;
	}

	public void setType(int type)
	{
		m_type = type;
	}

	public int getType()
	{
		return m_type;
	}
}
