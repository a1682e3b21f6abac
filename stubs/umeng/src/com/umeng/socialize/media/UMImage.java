/*
 * Stand-in for the umeng share SDK (com.umeng.socialize): a picture for a share (a resource). The
 * stand-in's text share carries no picture, so nothing of it is kept.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    public UMImage(Context context, int resId) {
    }
}
