package com.lorsanex.xana.english;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorsanex.xana.R;
import com.lorsanex.xana.TestUtil;
import com.lorsanex.xana.framework.view.SlidingTabLayout;
import com.lorsanex.xana.view.SwipeRecyclerView;

import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * For the tests of the English tabs 1 to 4: hosts a tab in a plain activity (the app hosts them in
 * FrameworkActivity) and reads its lists and pages.
 */
public final class EnglishPages {

    private EnglishPages() {
    }

    public static ActivityController<AppCompatActivity> host(Fragment tab) {
        ActivityController<AppCompatActivity> host = TestUtil.host(tab);
        // Idling the main looper runs the work posted by the first layout and loads before a test
        // reads the views.
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    /** The page a pager shows. */
    public static View current(ViewGroup pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // A pager lays its pages side by side and scrolls to show one. The shown page is the
            // child whose left edge equals the scroll offset.
            if (child.getLeft() == pager.getScrollX()) {
                return child;
            }
        }
        throw new AssertionError("no page on screen");
    }

    /** The tab titles of the strip, in order. */
    public static List<String> tabs(SlidingTabLayout strip) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < strip.getTabStrip().getChildCount(); i++) {
            titles.add(((TextView) strip.getTabStrip().getChildAt(i)).getText().toString());
        }
        return titles;
    }

    /** The list of page i of the pager. */
    public static SwipeRecyclerView page(ViewPager pager, int i) {
        return list(((FragmentStatePagerAdapter) pager.getAdapter()).getItem(i).getView());
    }

    /** Taps tab i and lets the pager scroll there; returns the list of that page. */
    public static SwipeRecyclerView open(SlidingTabLayout strip, ViewPager pager, int i) {
        strip.getTabStrip().getChildAt(i).performClick();
        // One second of looper time lets the scroll to the tapped page finish before the current
        // item is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return page(pager, pager.getCurrentItem());
    }

    /** The list of a channel page: news_content, or video_content on the video and photo pages. */
    public static SwipeRecyclerView list(View page) {
        View list = page.findViewById(R.id.news_content);
        // The video and photo pages have no news_content, so the second lookup runs only when the
        // first gives null.
        return (SwipeRecyclerView) (list != null ? list : page.findViewById(R.id.video_content));
    }
}
