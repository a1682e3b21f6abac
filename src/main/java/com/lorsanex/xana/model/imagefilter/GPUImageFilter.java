package com.lorsanex.xana.model.imagefilter;

/**
 * Base of the filters of this package, which the crop screens create by class name with the
 * no-arg constructor. The shaders are run by the GPUImage library; this one leaves the picture
 * as it is.
 */
public class GPUImageFilter extends jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter {

	/**
	 * Keep this public no-arg constructor: the crop screens create filters by class name through
	 * it.
	 */
	public GPUImageFilter() {
		super();
	}
}
