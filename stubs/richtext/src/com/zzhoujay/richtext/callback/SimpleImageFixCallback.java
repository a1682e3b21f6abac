/*
 * Stand-in for com.zzhoujay.richtext.callback.SimpleImageFixCallback (see RichText): only onInit,
 * the one step the app overrides. Not the library's own code.
 */
package com.zzhoujay.richtext.callback;

import com.zzhoujay.richtext.ImageHolder;

public class SimpleImageFixCallback {

    /** Called for each image before it is shown. */
    public void onInit(ImageHolder holder) {
    }
}
