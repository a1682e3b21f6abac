/*
 * Subject side of an observer pattern: observers attach, detach, and receive each notified
 * message.
 */
package com.lorsanex.xana.common.message;

public interface ICMSubject
{

	public void attach(IMessageObserver o);

	public void detach(IMessageObserver o);

	public void mNotify(BaseMessage pMessage);
}
