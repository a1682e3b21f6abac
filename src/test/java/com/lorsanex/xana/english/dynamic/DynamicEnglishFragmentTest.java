/*
 * Hosts the English dynamic tab and checks its four channel tabs and the rows on each channel
 * page. On the news page, a scroll to the end loads a second page. Pages are opened by tapping the
 * strip, and the test expects only the current page's tab to be coloured green.
 */
package com.lorsanex.xana.english.dynamic;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.lorsanex.xana.R;
import com.lorsanex.xana.TestUtil;
import com.lorsanex.xana.english.EnglishPages;
import com.lorsanex.xana.module.dynamic.fragment.Pages;
import com.lorsanex.xana.framework.view.SlidingTabLayout;
import com.lorsanex.xana.view.SwipeRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DynamicEnglishFragmentTest {

    @Test
    public void fourChannelPagesUnderTheirTabs() {
        // The tab is placed in a plain activity and the main looper is idled, so the strip and
        // pager are laid out before lookup.
        View root = EnglishPages.host(new DynamicEnglishFragment()).get().findViewById(android.R.id.content);
        SlidingTabLayout strip = (SlidingTabLayout) root.findViewById(R.id.scrollabletabview);
        ViewPager pager = (ViewPager) root.findViewById(R.id.vp_list);
        assertEquals(Arrays.asList("NEWS", "COORDINATED DEVELOPMENT", "VIDEO", "PHOTO"), EnglishPages.tabs(strip));

        // NEWS (11170791): 12 rows in the stand-in, 10 a page
        SwipeRecyclerView news = EnglishPages.page(pager, 0);
        // The first load fills one page of 10. Scrolling to the end requests the next page, which
        // brings the remaining 2 rows.
        TestUtil.waitFor(() -> Pages.rows(news) == 10);
        Pages.scrollToEnd(news);
        TestUtil.waitFor(() -> Pages.rows(news) == 12);

        // VIDEO (11171233) and PHOTO (11171232): 4 rows each
        SwipeRecyclerView video = EnglishPages.open(strip, pager, 2);
        TestUtil.waitFor(() -> Pages.rows(video) == 4);
        SwipeRecyclerView photo = EnglishPages.open(strip, pager, 3);
        TestUtil.waitFor(() -> Pages.rows(photo) == 4);
        // The last tap left the pager on item 3.
        assertEquals(3, pager.getCurrentItem());
        // Only the current page's tab is green; tabs visited before, like 2, and tabs never
        // opened, like 0, are white.
        assertEquals(Color.parseColor("#65E77E"), title(strip, 3).getCurrentTextColor());
        assertEquals(Color.WHITE, title(strip, 0).getCurrentTextColor());
        assertEquals(Color.WHITE, title(strip, 2).getCurrentTextColor());

        // Going back to tab 1 loads that page's first 10 rows, moves the green to tab 1 and
        // returns tab 3 to white.
        SwipeRecyclerView development = EnglishPages.open(strip, pager, 1);
        TestUtil.waitFor(() -> Pages.rows(development) == 10);
        assertEquals(Color.parseColor("#65E77E"), title(strip, 1).getCurrentTextColor());
        assertEquals(Color.WHITE, title(strip, 3).getCurrentTextColor());
    }

    /**
     * The strip's children are the tab TextViews, in tab order.
     */
    private static TextView title(SlidingTabLayout strip, int i) {
        return (TextView) strip.getTabStrip().getChildAt(i);
    }
}
