package com.lorsanex.xana.model.imagefilter;

import android.content.Context;

/**
 * Keeps the Context the filters read their shader resources with (callers pass the application
 * context).
 */
public class GLES20ShaderUtil {

	/**
	 * This field is static and outlives any Activity, which is why the application context is
	 * kept.
	 */
	private static Context sContext;

	/**
	 * Call this before a filter loads its shaders; each call replaces the previous context.
	 */
	public static void setContextInstance(Context context) {
		sContext = context;
	}
}
