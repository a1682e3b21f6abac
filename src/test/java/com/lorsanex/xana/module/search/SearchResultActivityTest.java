/*
 * Builds the search result screen under Robolectric from an intent that carries the keywords, then
 * checks its list through the adapter count, which includes one footer row. The tests call
 * onLoadMore and onRefresh directly, in place of a scroll and a pull, and they time the pull
 * against a pending page-2 reply. They also check that a failed load clears the refresh spinner
 * and shows the data-error toast.
 */
package com.lorsanex.xana.module.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lorsanex.xana.AppApplication;
import com.lorsanex.xana.R;
import com.lorsanex.xana.TestUtil;
import com.lorsanex.xana.view.SwipeRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchResultActivityTest {

    /**
     * Starts the test server first, because the screen requests its first page as soon as setup()
     * creates it.
     */
    private static SearchResultActivity open(String keywords) {
        TestUtil.server();
        Intent intent = new Intent(AppApplication.getInstance(), SearchResultActivity.class).putExtra("mKeyWords", keywords);
        return Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
    }

    @Test
    public void startedWithKeywordsListsTheChineseResults() {
        TestUtil.server();
        // the code's fixed address goes, like every http:// request, through the proxy to the stand-in
        Intent intent = new Intent(AppApplication.getInstance(), SearchResultActivity.class).putExtra("mKeyWords", "白洋淀");
        SearchResultActivity activity = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
        // The keywords from the intent become the header title.
        assertEquals("白洋淀", ((TextView) activity.findViewById(R.id.head_title)).getText().toString());

        RecyclerView list = ((SwipeRecyclerView) activity.findViewById(R.id.listview_search_result)).getListView();
        // 8 hits for these keywords, plus the footer row.
        TestUtil.waitFor(() -> list.getAdapter().getItemCount() == 8 + 1);
        assertEquals("白洋淀荷花 Lotus on Baiyangdian", ((SearchResultAdapter) list.getAdapter()).getItemList().get(0).getTitle());
    }

    @Test
    public void aPullOverAPendingLoadMoreShowsTheFirstPage() throws InterruptedException {
        SearchResultActivity activity = open("雄安");
        SwipeRecyclerView swipe = (SwipeRecyclerView) activity.findViewById(R.id.listview_search_result);
        RecyclerView list = swipe.getListView();
        TestUtil.waitFor(() -> list.getAdapter().getItemCount() == 10 + 1);
        // Called directly instead of scrolling, to ask for page 2.
        activity.onLoadMore();
        // Idling lets the load-more request go out.
        shadowOf(Looper.getMainLooper()).idle();
        // page 2 (the last 5 of 15) is back, not yet handled, when the pull asks for page 1
        for (long end = System.currentTimeMillis() + 10000; shadowOf(Looper.getMainLooper()).isIdle()
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        // The spinner is set by hand, since a real pull would set it before calling onRefresh.
        swipe.setRefreshing(true);
        activity.onRefresh();
        TestUtil.waitFor(() -> !swipe.isRefreshing());
        // The list holds only page 1 again, so the stale page-2 reply was not appended after the
        // refresh.
        assertEquals(10 + 1, list.getAdapter().getItemCount());
        assertEquals("雄安新区规划纲要正式发布", ((SearchResultAdapter) list.getAdapter()).getItemList().get(0).getTitle());
        // After the refresh, paging starts over and the next load-more brings page 2 again.
        activity.onLoadMore();
        TestUtil.waitFor(() -> list.getAdapter().getItemCount() == 15 + 1);
    }

    @Test
    public void aFailedPullStopsItsSpinner() {
        // For these keywords the first load fails and shows a toast, which the next line waits
        // for.
        SearchResultActivity activity = open("search fails");
        TestUtil.waitFor(() -> ShadowToast.shownToastCount() > 0);
        SwipeRecyclerView swipe = (SwipeRecyclerView) activity.findViewById(R.id.listview_search_result);
        swipe.setRefreshing(true);
        activity.onRefresh();
        // The second toast comes from the failed pull.
        TestUtil.waitFor(() -> ShadowToast.shownToastCount() > 1);
        assertEquals(activity.getString(R.string.data_error_tips), ShadowToast.getTextOfLatestToast());
        // A failed pull must still turn the spinner off.
        assertFalse(swipe.isRefreshing());
    }
}
