package com.lorsanex.xana.model.imagefilter;

/**
 * 滤镜基类：本包里的滤镜按类名用反射创建（无参构造），着色器由 GPUImage 库的 GPUImageFilter 处理。
 * 无参构造是原图滤镜。
 */
public class GPUImageFilter extends jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter {

	public GPUImageFilter() {
		super();
	}
}
