package com.lorsanex.xana.english;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorsanex.xana.TestUtil;
import com.lorsanex.xana.framework.view.SlidingTabLayout;
import com.lorsanex.xana.view.RecyclerWrapAdapter;
import com.lorsanex.xana.view.SwipeRecyclerView;

import org.robolectric.Robolectric;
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
        TestUtil.server();
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    /** The data rows the list holds, headers and footers left out. */
    public static int rows(SwipeRecyclerView list) {
        RecyclerWrapAdapter adapter = (RecyclerWrapAdapter) list.getListView().getAdapter();
        return adapter.getItemCount() - adapter.getHeadersCount() - adapter.getFootersCount();
    }

    /** Scrolls to the end the way a finger would; the list asks for more when it stops there. */
    public static void scrollToEnd(SwipeRecyclerView list) {
        RecyclerView view = list.getListView();
        view.smoothScrollToPosition(view.getAdapter().getItemCount() - 1);
        for (int i = 0; i < 300 && view.getScrollState() != RecyclerView.SCROLL_STATE_IDLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page a pager shows. */
    public static View current(ViewGroup pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return page(pager, pager.getCurrentItem());
    }

    /** The first list inside the view. */
    public static SwipeRecyclerView list(View view) {
        if (view instanceof SwipeRecyclerView) {
            return (SwipeRecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SwipeRecyclerView list = list(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }
}
