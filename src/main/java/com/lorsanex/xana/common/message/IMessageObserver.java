/*
 * Callback that receives each message delivered to an observer.
 */
package com.lorsanex.xana.common.message;

public interface IMessageObserver
{
	public void OnReceiveMessage(BaseMessage pMessage);
}
