/*
 * Loads the native KImagefilter library when the class initializes, then exposes two native
 * routines that write a YUV byte frame of given width and height into an int pixel array.
 */
package com.lorsanex.xana.model.imagefilter;

public class GPUImageNativeLibrary {
	static {
		System.loadLibrary("KImagefilter");
	}

	public static native void YUVtoRBGA(byte[] yuv, int width, int height, int[] out);

	public static native void YUVtoARBG(byte[] yuv, int width, int height, int[] out);
}
