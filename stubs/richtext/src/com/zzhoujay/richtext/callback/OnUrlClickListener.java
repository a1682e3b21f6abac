/*
 * Stand-in for com.zzhoujay.richtext.callback.OnUrlClickListener (see RichText). Not the library's own code.
 */
package com.zzhoujay.richtext.callback;

public interface OnUrlClickListener {

    /** @return true when the click is handled, false to open the link as usual */
    boolean urlClicked(String url);
}
