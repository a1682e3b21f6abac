package com.lorsanex.xana.model.imagefilter;

import android.content.Context;

/**
 * Applies a filter to a picture through the GPUImage library (jp.co.cyberagent.android.gpuimage):
 * setImage, setFilter and getBitmapWithFilterApplied are its own. The constructor throws
 * IllegalStateException on a device without OpenGL ES 2.0.
 */
public class GPUImage extends jp.co.cyberagent.android.gpuimage.GPUImage {

	/**
	 * The library checks for OpenGL ES 2.0 here, so construction itself can throw on older
	 * devices.
	 */
	public GPUImage(Context context) {
		super(context);
	}
}
