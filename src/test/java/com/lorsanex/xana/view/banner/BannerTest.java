/*
 * Drives a Banner inside a BaseActivity and fills it through update with three images, titles and
 * a third list. It checks that the title follows the ViewPager's page. It also checks that
 * clicking the image on screen reports that page's zero-based index to the OnBannerListener.
 */
package com.lorsanex.xana.view.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsanex.xana.AppApplication;
import com.lorsanex.xana.BaseActivity;
import com.lorsanex.xana.R;
import com.lorsanex.xana.TestUtil;
import com.lorsanex.xana.view.GlideImageLoader;
import com.lorsanex.xana.view.banner.transformer.DepthPageTransformer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {

    @Test
    public void updateShowsTheImagesAndAClickReportsItsIndex() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        Banner banner = new Banner(activity);
        activity.setContentView(banner);
        // as the news screens set it up
        banner.setImageLoader(new GlideImageLoader(AppApplication.getInstance()));
        banner.setBannerStyle(5);
        banner.setBannerAnimation(DepthPageTransformer.class);
        banner.isAutoPlay(true);
        banner.setDelayTime(3500);
        banner.setIndicatorGravity(7);
        final List<Integer> clicks = new ArrayList<>();
        // Each reported index is appended in order, so the final check also proves there was
        // exactly one click.
        banner.setOnBannerListener(clicks::add);

        // One local drawable serves all three pages, so no image has to be fetched. The lists are
        // index-aligned, and the third is passed but not checked here.
        int image = R.mipmap.news_banner_default_image;
        banner.update(Arrays.asList(image, image, image), Arrays.asList("one", "two", "three"),
                Arrays.asList("11", "12", "13"));
        // Idling runs anything update posted before the title is read.
        shadowOf(Looper.getMainLooper()).idle();
        TextView title = (TextView) banner.findViewById(R.id.banner_title);
        assertEquals("one", title.getText().toString());

        ViewPager pager = (ViewPager) banner.findViewById(R.id.banner_view_pager);
        // false switches pages without the scroll animation, and the title is then expected to
        // show the third entry.
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("three", title.getText().toString());
        // ViewPager keeps neighbouring pages as children too, so current() picks the one lined up
        // with the scroll offset.
        final ImageView page = (ImageView) current(pager);
        // The image loader sets the drawable asynchronously, so the test waits until the page has
        // one before clicking.
        TestUtil.waitFor(() -> page.getDrawable() != null);
        page.performClick();
        // The reported index is 2, matching pager item 2 and its third title.
        assertEquals(Arrays.asList(2), clicks);
    }

    /**
     * Finds the page whose left edge equals the pager's scroll offset, which is the page on
     * screen. It throws if none lines up, for example mid-scroll.
     */
    private static View current(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child.getLeft() == pager.getScrollX()) {
                return child;
            }
        }
        throw new AssertionError("no page on screen");
    }
}
