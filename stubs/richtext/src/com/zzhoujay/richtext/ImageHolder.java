/*
 * Stand-in for com.zzhoujay.richtext.ImageHolder (see RichText): one image of the rich text, only
 * the members the app calls. Not the library's own code.
 */
package com.zzhoujay.richtext;

public class ImageHolder {

    private final String source;
    private boolean autoFix = true;

    public ImageHolder(String source) {
        this.source = source;
    }

    public boolean isGif() {
        return source != null && source.toLowerCase().endsWith(".gif");
    }

    public void setAutoFix(boolean autoFix) {
        this.autoFix = autoFix;
    }
}
