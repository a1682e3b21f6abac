/*
 * A depth-style page transformer. Pages left of center slide normally, pages right of center are
 * held in place and scaled and faded by their distance, and pages more than one width away are
 * hidden.
 */
package com.lorsanex.xana.view.banner.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 翻页动画：离开的一页缩小变淡，像沉到下面
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();

        if (position < -1) { // 左边看不见的页
            view.setAlpha(0);
        } else if (position <= 0) { // 向左移出的页，照常移动
            view.setAlpha(1);
            view.setTranslationX(0);
            view.setScaleX(1);
            view.setScaleY(1);
        } else if (position <= 1) { // 右边的页，留在原地，变淡缩小
            view.setAlpha(1 - position);
            // Cancels the pager's own offset so the page stays in place. For example, position 0.5
            // gives alpha 0.5 and scale 0.75 + 0.25 × 0.5 = 0.875.
            view.setTranslationX(pageWidth * -position);
            float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
        } else { // 右边看不见的页
            view.setAlpha(0);
        }
    }
}
