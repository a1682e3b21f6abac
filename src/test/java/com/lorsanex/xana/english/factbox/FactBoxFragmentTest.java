/*
 * Hosts the English fact box tab, where a banner header sits above a paged list. Scrolling to the
 * end loads the next page, and a page shorter than 10 ends the paging. A second test checks that a
 * refresh started while a load-more is pending leaves page one on top.
 */
package com.lorsanex.xana.english.factbox;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.lorsanex.xana.R;
import com.lorsanex.xana.TestUtil;
import com.lorsanex.xana.english.EnglishPages;
import com.lorsanex.xana.module.dynamic.fragment.Pages;
import com.lorsanex.xana.view.RecyclerWrapAdapter;
import com.lorsanex.xana.view.SwipeRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FactBoxFragmentTest {

    @Test
    public void bannerAboveTheListPagesUntilAnEmptyPage() {
        View root = EnglishPages.host(new FactBoxFragment()).get().findViewById(android.R.id.content);
        // The test waits until the first 10 rows and the banner title have both arrived, since
        // they load separately.
        SwipeRecyclerView list = (SwipeRecyclerView) root.findViewById(R.id.news_content);
        // banner: the first of nid 11171275; list: nid 11171276, 12 rows in the stand-in, newest first
        TestUtil.waitFor(() -> Pages.rows(list) == 10 && root.findViewById(R.id.banner_title) != null
                && "Welcome to Xiongan".equals(((TextView) root.findViewById(R.id.banner_title)).getText().toString()));
        // The banner is the single header of the wrapping adapter rather than a row of the list.
        assertEquals(1, ((RecyclerWrapAdapter) list.getListView().getAdapter()).getHeadersCount());
        // The loading view is hidden once the first page has arrived.
        assertEquals(View.GONE, root.findViewById(R.id.dynamic_layout_isloading).getVisibility());
        TextView first = (TextView) Pages.row(list, 0).findViewById(R.id.news_home_title);
        assertEquals("Xiongan New Area master plan released", first.getText().toString());

        Pages.scrollToEnd(list);
        TestUtil.waitFor(() -> Pages.rows(list) == 12);
        // the short page ends the list
        View footer = Pages.footer(list);
        // Page 2 brings 2 rows, fewer than 10, so the footer hides its load-more view and shows
        // the empty notice.
        assertEquals(View.GONE, footer.findViewById(R.id.layout_more).getVisibility());
        assertEquals(View.VISIBLE, footer.findViewById(R.id.tv_empty).getVisibility());
        // A further scroll after the end loads nothing: the list stays at 12 and a toast reports
        // there is no more.
        Pages.scrollToEnd(list);
        TestUtil.waitFor(() -> "No more content".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(12, Pages.rows(list));
        // Besides the footer, the page's own tv_empty view is made visible.
        assertEquals(View.VISIBLE, root.findViewById(R.id.tv_empty).getVisibility());
    }

    @Test
    public void aRefreshDuringALoadMoreKeepsPageOneFirst() throws InterruptedException {
        FactBoxFragment tab = new FactBoxFragment();
        View root = EnglishPages.host(tab).get().findViewById(android.R.id.content);
        SwipeRecyclerView list = (SwipeRecyclerView) root.findViewById(R.id.news_content);
        TestUtil.waitFor(() -> Pages.rows(list) == 10);
        // Requests page 2 directly, without scrolling, so that its reply is pending when the
        // refresh starts.
        tab.onLoadMore();
        // page 2's reply waits on the main looper when the refresh starts, and runs first
        Thread.sleep(1500);
        tab.onRefresh();
        // After the refresh ends, only the 10 rows of page one remain, and the first of them is on
        // top.
        TestUtil.waitFor(() -> !list.isRefreshing() && Pages.rows(list) == 10);
        TextView first = (TextView) Pages.row(list, 0).findViewById(R.id.news_home_title);
        assertEquals("Xiongan New Area master plan released", first.getText().toString());
    }
}
