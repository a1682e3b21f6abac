/*
 * Hosts the English millennium plan tab and follows one session through it. The banner header and
 * first page load, and a banner tap starts the article screen, whose web view loads the link with
 * ?app added. The list then pages to its end. Afterwards, a resume reloads page one only when the
 * last load is more than five minutes old, an age the test sets by rewriting the private
 * lastupdatetime field.
 */
package com.lorsanex.xana.english.millenniumplan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.lorsanex.xana.R;
import com.lorsanex.xana.TestUtil;
import com.lorsanex.xana.english.EnglishPages;
import com.lorsanex.xana.module.dynamic.fragment.Pages;
import com.lorsanex.xana.module.news.BaseNewsContentActivity;
import com.lorsanex.xana.view.RecyclerWrapAdapter;
import com.lorsanex.xana.view.SwipeRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MillenniumPlanEnglishFragmentTest {

    @Test
    public void bannerAboveTheListPagesAndReloadsAfterFiveMinutes() throws Exception {
        MillenniumPlanEnglishFragment tab = new MillenniumPlanEnglishFragment();
        ActivityController<AppCompatActivity> host = EnglishPages.host(tab);
        View root = host.get().findViewById(android.R.id.content);
        // The host controller is kept so the test can pause and resume the activity later.
        SwipeRecyclerView list = (SwipeRecyclerView) root.findViewById(R.id.news_content);
        // banner: the first of nid 11171275; list: page 1 of nid 11171231 (12 rows in the stand-in)
        TestUtil.waitFor(() -> Pages.rows(list) == 10 && root.findViewById(R.id.banner_title) != null
                && "Welcome to Xiongan".equals(((TextView) root.findViewById(R.id.banner_title)).getText().toString()));
        assertEquals(View.GONE, root.findViewById(R.id.dynamic_layout_isloading).getVisibility());
        // The banner is the list adapter's single header.
        assertEquals(1, ((RecyclerWrapAdapter) list.getListView().getAdapter()).getHeadersCount());

        ViewPager banner = (ViewPager) root.findViewById(R.id.banner_view_pager);
        // Taps the banner page now on screen, the child whose left edge matches the pager's scroll
        // position.
        EnglishPages.current(banner).performClick();
        // The tap is expected to start BaseNewsContentActivity, carrying the banner item's doc id,
        // title and picture link as extras.
        Intent article = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BaseNewsContentActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("2101", article.getStringExtra("DocID"));
        assertEquals("Welcome to Xiongan", article.getStringExtra("Title"));
        assertEquals("http://img.example/p/2101.jpg", article.getStringExtra("picLink"));
        // Builds that screen from the captured intent and runs it through setup, so the URL its
        // web view loads can be read.
        BaseNewsContentActivity screen = Robolectric.buildActivity(BaseNewsContentActivity.class, article).setup().get();
        // The expected URL is the article link with ?app added.
        assertEquals("http://www.news.example/a/2101.html?app",
                shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl());

        Pages.scrollToEnd(list);
        TestUtil.waitFor(() -> Pages.rows(list) == 12);
        // the short page ends the list
        View footer = Pages.footer(list);
        // The second page held 2 rows, under 10, so the footer swaps load-more for the empty
        // notice.
        assertEquals(View.GONE, footer.findViewById(R.id.layout_more).getVisibility());
        assertEquals(View.VISIBLE, footer.findViewById(R.id.tv_empty).getVisibility());

        // back within five minutes: the list stays as it is; later: page 1 again
        host.pause().resume();
        // Gives a reload time to happen; if one had run, the list would be back to 10 rows.
        TestUtil.settle(300);
        assertEquals(12, Pages.rows(list));
        // the fragment reads the wall clock, which Robolectric does not move: set the last load back
        Field last = MillenniumPlanEnglishFragment.class.getDeclaredField("lastupdatetime");
        last.setAccessible(true);
        // Six minutes back puts the last load past the five-minute limit, so the next resume
        // should load page one again.
        last.setLong(tab, System.currentTimeMillis() - 6 * 60 * 1000);
        host.pause().resume();
        // The reload replaces the 12 rows with the 10 of page one.
        TestUtil.waitFor(() -> Pages.rows(list) == 10);
    }
}
