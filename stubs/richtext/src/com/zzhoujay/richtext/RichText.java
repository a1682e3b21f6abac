/*
 * Stand-in for com.zzhoujay.richtext (RichText), which no Maven registry serves. Only the members the
 * app calls: the HTML is shown in the TextView with Android's own Html parser, its links are
 * clickable and a click goes to the OnUrlClickListener first. Images are not loaded: each <img> is
 * handed to the fix callback's onInit and takes no room. Not the library's own code.
 */
package com.zzhoujay.richtext;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.zzhoujay.richtext.callback.OnUrlClickListener;
import com.zzhoujay.richtext.callback.SimpleImageFixCallback;

public class RichText {

    private final String source;
    private OnUrlClickListener urlClickListener;
    private SimpleImageFixCallback imageFixCallback;
    private boolean autoPlay = true;
    private boolean singleLoad = true;

    private RichText(String source) {
        this.source = source;
    }

    /**
     * The library sets up its image cache here; the stand-in loads no images, so there is nothing to do.
     */
    public static void initCacheDir(Context context) {
    }

    /** Rich text from HTML. */
    public static RichText from(String source) {
        return new RichText(source);
    }

    /** Link clicks go here first; returning false lets the link open as usual. */
    public RichText urlClick(OnUrlClickListener listener) {
        this.urlClickListener = listener;
        return this;
    }

    /** Whether gifs play by themselves (kept only: the stand-in shows no images). */
    public RichText autoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        return this;
    }

    /** Whether loads run one at a time (kept only: the stand-in parses at once on the caller's thread). */
    public RichText singleLoad(boolean singleLoad) {
        this.singleLoad = singleLoad;
        return this;
    }

    /** Told about each image of the text before it is shown. */
    public RichText fix(SimpleImageFixCallback callback) {
        this.imageFixCallback = callback;
        return this;
    }

    /** Shows the text in the TextView, its links clickable. */
    @SuppressWarnings("deprecation")
    public RichText into(TextView textView) {
        SpannableStringBuilder text = new SpannableStringBuilder(Html.fromHtml(source == null ? "" : source,
                new Html.ImageGetter() {
                    @Override
                    public Drawable getDrawable(String src) {
                        ImageHolder holder = new ImageHolder(src);
                        if (imageFixCallback != null) {
                            imageFixCallback.onInit(holder);
                        }
                        Drawable empty = new ColorDrawable(0);
                        empty.setBounds(0, 0, 0, 0);
                        return empty;
                    }
                }, null));
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            int flags = text.getSpanFlags(span);
            text.removeSpan(span);
            text.setSpan(new LinkSpan(span.getURL()), start, end, flags);
        }
        textView.setText(text);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        return this;
    }

    /** A link that asks the listener before opening. */
    private class LinkSpan extends URLSpan {

        LinkSpan(String url) {
            super(url);
        }

        @Override
        public void onClick(View widget) {
            if (urlClickListener == null || !urlClickListener.urlClicked(getURL())) {
                super.onClick(widget);
            }
        }
    }
}
