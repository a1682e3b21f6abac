/*
 * Adds methods to subscribe and unsubscribe an observer by message type code.
 */
package com.lorsanex.xana.common.message;

public interface IMessageObserver2 extends IMessageObserver
{
	public void addCMListener(int message);

	public void removeCMListener(int message);
}
