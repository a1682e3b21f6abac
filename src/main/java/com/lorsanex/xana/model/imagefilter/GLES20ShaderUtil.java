package com.lorsanex.xana.model.imagefilter;

import android.content.Context;

/**
 * 着色器工具：保存滤镜读取着色器资源时用的 Context（调用方传 ApplicationContext）。
 */
public class GLES20ShaderUtil {

	private static Context sContext;

	public static void setContextInstance(Context context) {
		sContext = context;
	}
}
