/*
 * Hosts the English government tab, a strip of three channel tabs over a pager. It checks paging
 * on the first channel, switching to the third by a tap, and the administration page's banner with
 * the article its first item opens. It also checks that removing and re-adding the same fragment
 * instance rebuilds its tabs and pager.
 */
package com.lorsanex.xana.english.government;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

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
public class GovernmentFragmentTest {

    @Test
    public void threeChannelPagesUnderTheirTabs() {
        // The tab is hosted in a plain activity and the main looper is idled, so the strip and
        // pager are laid out.
        View root = EnglishPages.host(new GovernmentFragment()).get().findViewById(android.R.id.content);
        SlidingTabLayout strip = (SlidingTabLayout) root.findViewById(R.id.scrollabletabview);
        ViewPager pager = (ViewPager) root.findViewById(R.id.vp_list);
        assertEquals(Arrays.asList("ADMINISTRATION", "POLICIES", "CAREER"), EnglishPages.tabs(strip));

        // ADMINISTRATION (11170809, attr 63) and CAREER (11170811): 12 rows each in the stand-in
        SwipeRecyclerView administration = EnglishPages.page(pager, 0);
        // Administration shows 10 rows first; the scroll to the end adds the other 2.
        TestUtil.waitFor(() -> Pages.rows(administration) == 10);
        Pages.scrollToEnd(administration);
        TestUtil.waitFor(() -> Pages.rows(administration) == 12);
        // The tap on tab 2 moves the pager to item 2, and that page then loads its own first 10
        // rows.
        SwipeRecyclerView career = EnglishPages.open(strip, pager, 2);
        assertEquals(2, pager.getCurrentItem());
        TestUtil.waitFor(() -> Pages.rows(career) == 10);
    }

    @Test
    public void theAdministrationPageShowsTheBannerAndItsTapOpensTheArticle() {
        View root = EnglishPages.host(new GovernmentFragment()).get().findViewById(android.R.id.content);
        ViewPager pager = (ViewPager) root.findViewById(R.id.vp_list);
        // Waits until the pager adapter holds all three channels before page 0 is read from it.
        TestUtil.waitFor(() -> pager.getAdapter().getCount() == 3);
        SwipeRecyclerView administration = EnglishPages.page(pager, 0);
        // the banner node's three, oldest first
        Pages.await(() -> administration.findViewById(R.id.news_banner) != null
                && "白洋淀春色".equals(Pages.text(administration.findViewById(R.id.news_banner), R.id.banner_title)));
        // Child 0 of the banner pager is taken as the first banner item.
        View first = ((ViewGroup) administration.findViewById(R.id.banner_view_pager)).getChildAt(0);
        // The tap is expected to start the article with doc id 3103 and its link.
        Pages.assertArticle(Pages.click(first), "3103", "http://www.news.example/a/3103.html");
    }

    @Test
    public void addedAgainItKeepsItsThreeTabs() {
        GovernmentFragment tab = new GovernmentFragment();
        FragmentManager fm = EnglishPages.host(tab).get().getSupportFragmentManager();
        // commitNow runs each transaction at once, so the fragment's view is torn down and created
        // again before the lookups below.
        fm.beginTransaction().remove(tab).commitNow();
        fm.beginTransaction().add(android.R.id.content, tab).commitNow();
        // Views are looked up again from the fragment's new view, because the earlier views
        // belonged to the removed one.
        SlidingTabLayout strip = (SlidingTabLayout) tab.getView().findViewById(R.id.scrollabletabview);
        ViewPager pager = (ViewPager) tab.getView().findViewById(R.id.vp_list);
        // a new pager over the three channels
        EnglishPages.open(strip, pager, 1);
        // A tap on tab 1 moves the new pager to item 1.
        assertEquals(1, pager.getCurrentItem());
        // The strip holds exactly the three titles again after the rebuild.
        assertEquals(Arrays.asList("ADMINISTRATION", "POLICIES", "CAREER"), EnglishPages.tabs(strip));
    }
}
