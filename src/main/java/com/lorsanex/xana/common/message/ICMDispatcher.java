/*
 * Three ways to send a message: prebuilt, by type alone, or type plus parameters.
 */
package com.lorsanex.xana.common.message;

import java.util.Map;

public interface ICMDispatcher
{
	public void dispatchCM(BaseMessage pMessage);

	public void dispatchCM(int type);

	public void dispatchCM(int type, Map<String, Object> params);
}
