/*
 * Hosts the Chinese millennium plan home, which turns fetched columns into tabs over a pager, with
 * a page fragment chosen by column type. It checks the tab titles and page classes, the news
 * page's banner and its first article, and that the strip colours follow the pager. A second test
 * destroys the first host before its columns arrive and hosts the same fragment again, expecting
 * the new screen to get working pages.
 */
package com.lorsanex.xana.module.MillenniumPlan;

import static com.lorsanex.xana.module.dynamic.fragment.Pages.assertArticle;
import static com.lorsanex.xana.module.dynamic.fragment.Pages.assertTabs;
import static com.lorsanex.xana.module.dynamic.fragment.Pages.click;
import static com.lorsanex.xana.module.dynamic.fragment.Pages.host;
import static com.lorsanex.xana.module.dynamic.fragment.Pages.shown;
import static com.lorsanex.xana.module.dynamic.fragment.Pages.tab;
import static com.lorsanex.xana.module.dynamic.fragment.Pages.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.lorsanex.xana.R;
import com.lorsanex.xana.TestUtil;
import com.lorsanex.xana.module.dynamic.fragment.DynamicHomeFragment;
import com.lorsanex.xana.module.dynamic.fragment.NewsHomeFragment;
import com.lorsanex.xana.module.dynamic.fragment.PictureFragment;
import com.lorsanex.xana.module.dynamic.fragment.VideoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MillenniumPlanHomeFragmentTest {

    @Test
    public void columnsBecomeTabsOverPagesByType() {
        MillenniumPlanHomeFragment home = host(new MillenniumPlanHomeFragment());
        // the "101" column is no tab: it is the banner of the "102" page
        assertTabs(home, R.id.millennium_list, R.id.millennium_scroll_tabview,
                new Class<?>[]{TopNewsFragment.class, NewsHomeFragment.class, TimeLineFragment.class,
                        DynamicHomeFragment.class, PictureFragment.class, VideoFragment.class},
                new String[]{"头条", "千年大计", "大事记", "规划建设", "图片", "视频"});

        // Gets the news_content list on the NewsHomeFragment page, with 10 passed as its row
        // count. The list's parent holds the banner and the loading view.
        View news = (View) shown(home, NewsHomeFragment.class, R.id.news_content, 10).getParent();
        // The loading view is hidden once the news page has its rows.
        assertEquals(View.GONE, news.findViewById(R.id.dynamic_layout_isloading).getVisibility());
        View banner = news.findViewById(R.id.news_banner);
        TestUtil.waitFor(() -> "千年大计 国家大事".equals(text(banner, R.id.banner_title)));
        View first = ((ViewGroup) banner.findViewById(R.id.banner_view_pager)).getChildAt(0);
        // A tap on the first banner item is expected to open article 3101 with its link.
        assertArticle(click(first), "3101", "http://www.news.example/a/3101.html");

        // the tab strip follows the pager
        ((ViewPager) home.getView().findViewById(R.id.millennium_list)).setCurrentItem(3);
        // Runs the pending main-looper work before the tab colours are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Only tab 3 is green after the pager moves; tab 0, which was selected before, turns
        // white.
        assertEquals(Color.parseColor("#65E77E"), tab(home, R.id.millennium_scroll_tabview, 3).getCurrentTextColor());
        assertEquals(Color.WHITE, tab(home, R.id.millennium_scroll_tabview, 0).getCurrentTextColor());
    }

    @Test
    public void leftBeforeItsColumnsAndShownAgainInANewScreenItsPagesShow() {
        // the reply to the first screen is dropped; the new screen asks again and gets new pages
        MillenniumPlanHomeFragment home = new MillenniumPlanHomeFragment();
        // The first host is taken through pause, stop and destroy straight away, before its
        // columns can arrive.
        TestUtil.host(home).pause().stop().destroy();
        // The same fragment instance is hosted in a new activity and makes its request again.
        host(home);
        // Waits until the child fragment manager reports a fragment list, meaning pages have been
        // added.
        TestUtil.waitFor(() -> home.getChildFragmentManager().getFragments() != null);
        // The news page of the new screen is expected to fill with its 10 rows.
        shown(home, NewsHomeFragment.class, R.id.news_content, 10);
    }
}
