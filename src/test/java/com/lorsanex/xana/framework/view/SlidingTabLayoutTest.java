/*
 * Builds a SlidingTabLayout and a ViewPager by hand in a bare activity and binds eight channels to
 * them. It checks that the strip gets one titled tab per channel and colours only the selected tab
 * green. It also checks that the strip scrolls to keep a far tab in view and that tapping a tab
 * moves the pager. setSelect marks tab 0 before the looper runs.
 */
package com.lorsanex.xana.framework.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsanex.xana.BaseActivity;
import com.lorsanex.xana.BaseFragment;
import com.lorsanex.xana.framework.adapter.ScrollingTabsAdapter;
import com.lorsanex.xana.framework.adapter.SpecialPagerFragmentAdapter;
import com.lorsanex.xana.model.TrendColumnData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SlidingTabLayoutTest {

    /**
     * Green of the selected tab; unselected tabs are expected to be white.
     */
    private static final int SELECTED = Color.parseColor("#65E77E");

    /**
     * Reads the current text colour of tab i from the strip's TextView children.
     */
    private static int colour(SlidingTabLayout tabs, int i) {
        return ((TextView) tabs.getTabStrip().getChildAt(i)).getCurrentTextColor();
    }

    @Test
    public void tabsFollowThePagerAndColourTheSelectedOne() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        SlidingTabLayout tabs = new SlidingTabLayout(activity);
        ViewPager pager = new ViewPager(activity);
        pager.setId(View.generateViewId());
        // Fixed heights of 96 and 400 pixels give both views a measured size.
        root.addView(tabs, new LinearLayout.LayoutParams(-1, 96));
        root.addView(pager, new LinearLayout.LayoutParams(-1, 400));
        activity.setContentView(root);

        List<TrendColumnData> channels = new ArrayList<>();
        List<BaseFragment> fragments = new ArrayList<>();
        // Eight long titles, so tab 7 is reached only by scrolling the strip.
        for (int i = 0; i < 8; i++) {
            TrendColumnData channel = new TrendColumnData();
            channel.setOptionName("Channel number " + i);
            channels.add(channel);
            fragments.add(new BaseFragment());
        }
        // One empty BaseFragment per channel, so the pager has as many pages as the strip has
        // tabs.
        pager.setAdapter(new SpecialPagerFragmentAdapter(activity.getSupportFragmentManager(), fragments));
        tabs.setAdapter(new ScrollingTabsAdapter(activity, channels));
        tabs.setViewPager(pager);
        // setSelect is called for every tab so that each colour is set, with only tab 0 selected.
        for (int i = 0; i < channels.size(); i++) {
            tabs.setSelect(i, i == 0);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(8, tabs.getTabStrip().getChildCount());
        assertEquals("Channel number 3", ((TextView) tabs.getTabStrip().getChildAt(3)).getText().toString());
        assertEquals(SELECTED, colour(tabs, 0));
        // With the first tab selected, the strip has not scrolled.
        assertEquals(0, tabs.getScrollX());

        // Jumping without animation to the last page moves the selection there and scrolls the
        // strip right, so the scroll offset becomes positive.
        pager.setCurrentItem(7, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SELECTED, colour(tabs, 7));
        assertEquals(Color.WHITE, colour(tabs, 0));
        assertTrue(tabs.getScrollX() > 0);

        // A tap on a tab works the other way round: the pager moves to that item, and the colours
        // move with it.
        tabs.getTabStrip().getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(SELECTED, colour(tabs, 2));
        assertEquals(Color.WHITE, colour(tabs, 7));
    }
}
