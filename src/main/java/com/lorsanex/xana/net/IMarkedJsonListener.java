/*
 * Callback that receives a parsed JSON object along with the tag of the request that produced it.
 */
package com.lorsanex.xana.net;

import org.json.JSONObject;

public interface IMarkedJsonListener<T> {
	public abstract void onResponse(Object requestType, JSONObject response);
}
