/*
 * String helpers: a null-or-blank test, and a builder that turns bracketed emotion codes into
 * image spans sized to the text.
 */
package com.lorsanex.xana.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.lorsanex.xana.common.EmotionView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StringUtil {

    /**
     * Matches brackets holding at least one character and no brackets inside; "[]" does not match,
     * and in "[[a]]" only "[a]" matches.
     */
    private static final Pattern FACE_PATTERN = Pattern.compile("\\[[^\\[\\]]+\\]");

    /**
     * null、空串和只有空白的串都算空
     */
    public static boolean isEmpty(String str) {
        // trim drops characters up to and including space, so " \t " counts as empty.
        return str == null || str.trim().length() == 0;
    }

    /**
     * 把文字中的表情代码（如 [微笑]）换成和文字一样高的表情图片
     */
    public static SpannableString getComplexPicStr(Context context, String str, float textSize) {
        SpannableString spannableString = new SpannableString(str == null ? "" : str);
        Matcher matcher = FACE_PATTERN.matcher(spannableString);
        while (matcher.find()) {
            int faceId = EmotionView.getFaceId(matcher.group());
            // 0 means the code is not a known face, and its text stays as typed.
            if (faceId == 0) {
                continue;
            }
            Drawable drawable = context.getResources().getDrawable(faceId);
            // Square bounds of textSize pixels, so the image is as tall as the text.
            drawable.setBounds(0, 0, (int) textSize, (int) textSize);
            // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the image span.
            spannableString.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }
}
