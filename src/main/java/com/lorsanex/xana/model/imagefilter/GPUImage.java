package com.lorsanex.xana.model.imagefilter;

import android.content.Context;

/**
 * 图片滤镜处理：交给 GPUImage 库（jp.co.cyberagent.android.gpuimage）完成，
 * setImage / setFilter / getBitmapWithFilterApplied 都用它的实现。
 * 设备不支持 OpenGL ES 2.0 时构造会抛 IllegalStateException。
 */
public class GPUImage extends jp.co.cyberagent.android.gpuimage.GPUImage {

	public GPUImage(Context context) {
		super(context);
	}
}
