/*
 * Robolectric tests that host DynamicHomeFragment and SpecialDynamicHomeFragment pages for column
 * 11171311, using the helpers from Pages. They cover row blocks and clicks, paging by ten up to a
 * short last page and an end footer, the banner header, rebinding a picture row, overlapping
 * refresh and load-more, and recreation of the screen. One test shares a single request queue
 * between two pages and counts finished requests on it, to tell when the overlapping requests are
 * all done.
 */
package com.lorsanex.xana.module.dynamic.fragment;

import static com.lorsanex.xana.TestUtil.queue;
import static com.lorsanex.xana.module.dynamic.fragment.Pages.assertArticle;
import static com.lorsanex.xana.module.dynamic.fragment.Pages.await;
import static com.lorsanex.xana.module.dynamic.fragment.Pages.click;
import static com.lorsanex.xana.module.dynamic.fragment.Pages.column;
import static com.lorsanex.xana.module.dynamic.fragment.Pages.footer;
import static com.lorsanex.xana.module.dynamic.fragment.Pages.host;
import static com.lorsanex.xana.module.dynamic.fragment.Pages.row;
import static com.lorsanex.xana.module.dynamic.fragment.Pages.rows;
import static com.lorsanex.xana.module.dynamic.fragment.Pages.scrollToEnd;
import static com.lorsanex.xana.module.dynamic.fragment.Pages.string;
import static com.lorsanex.xana.module.dynamic.fragment.Pages.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.lorsanex.xana.R;
import com.lorsanex.xana.TestUtil;
import com.lorsanex.xana.module.dynamic.adapter.NewsHomeAdapter;
import com.lorsanex.xana.view.SwipeRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DynamicHomeFragmentTest {

    static DynamicHomeFragment page(String optionId) {
        DynamicHomeFragment page = new DynamicHomeFragment();
        // Both column arguments are the same column of type "1", with "1" as the third argument.
        page.setNewsHomeChannelBean(column(optionId, "1"), column(optionId, "1"), "1");
        page.setNetQuene(queue());
        return host(page);
    }

    static SwipeRecyclerView list(DynamicHomeFragment page) {
        return (SwipeRecyclerView) page.getView().findViewById(R.id.news_content);
    }

    @Test
    public void rowTypesClicksAndPagesPastTheLast() {
        // newest first: 1001 text, 1002 one picture, 1003 three pictures, 1004 video, 1005 audio,
        // 1006 audio and video; 25 in all, 10 a page
        DynamicHomeFragment page = page("11171311");
        SwipeRecyclerView list = list(page);
        TestUtil.waitFor(() -> rows(list) == 10);
        // shown[i] is the index of the one block that row i may show. Text is block 0, a single
        // picture block 1, several pictures block 2. Video, audio, and audio with video all use
        // block 3.
        int[] blocks = {R.id.content_layout, R.id.dynamic_sigal_pic, R.id.dynamic_pic_base, R.id.dynamic_video};
        int[] shown = {0, 1, 2, 3, 3, 3};
        for (int i = 0; i < shown.length; i++) {
            for (int b = 0; b < blocks.length; b++) {
                assertEquals("row " + i, b == shown[i], row(list, i).findViewById(blocks[b]).getVisibility() == View.VISIBLE);
            }
        }
        assertEquals("雄安新区规划纲要正式发布", text(row(list, 0), R.id.news_home_title));
        // Inside block 3, the video row hides the audio view, the audio row hides the video
        // layout, and row 5 shows both.
        assertEquals(View.GONE, row(list, 3).findViewById(R.id.audio_view_base).getVisibility());
        assertEquals(View.GONE, row(list, 4).findViewById(R.id.video_layout).getVisibility());
        assertTrue(row(list, 5).findViewById(R.id.audio_view_base).isShown() && row(list, 5).findViewById(R.id.video_layout).isShown());

        assertArticle(click(row(list, 0)), "1001", "http://www.news.example/a/1001.html");
        assertArticle(click(row(list, 3).findViewById(R.id.video_layout)), "1004", "http://media.example/v/1004.mp4");
        assertArticle(click(row(list, 4).findViewById(R.id.audio_view_base)), "1005", "http://media.example/a/1005.mp3");
        assertArticle(click(row(list, 5).findViewById(R.id.audio_view_base)), "1006", "http://media.example/a/1006.mp3");

        View more = footer(list).findViewById(R.id.layout_more), end = footer(list).findViewById(R.id.tv_empty);
        assertEquals(View.GONE, page.getView().findViewById(R.id.dynamic_layout_isloading).getVisibility());
        assertEquals(View.VISIBLE, more.getVisibility());
        assertEquals(View.GONE, end.getVisibility());

        // Pages come in tens: 10, then 20, then a short page reaching 25. One more scroll to the
        // end finds nothing more, so the end text and the no_more toast appear and the loading row
        // is hidden.
        scrollToEnd(list);
        TestUtil.waitFor(() -> rows(list) == 20);
        scrollToEnd(list);
        TestUtil.waitFor(() -> rows(list) == 25);
        scrollToEnd(list);
        TestUtil.waitFor(() -> end.getVisibility() == View.VISIBLE);
        assertEquals(25, rows(list));
        assertEquals(string(R.string.no_more), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, more.getVisibility());

        // pull to refresh starts again from the first page
        page.onRefresh();
        TestUtil.waitFor(() -> rows(list) == 10);
        assertEquals(View.GONE, end.getVisibility());
    }

    @Test
    public void theBannerShowsAboveTheListAndOpensItsArticle() {
        // the banner node's three, oldest first
        SwipeRecyclerView list = list(page("11171311"));
        // The banner is a list header that may not exist yet, so its lookup is checked for null
        // before its title is read.
        await(() -> list.findViewById(R.id.news_banner) != null
                && "白洋淀春色".equals(text(list.findViewById(R.id.news_banner), R.id.banner_title)));
        // The first child of the banner pager belongs to article 3103.
        View first = ((ViewGroup) list.findViewById(R.id.banner_view_pager)).getChildAt(0);
        assertArticle(click(first), "3103", "http://www.news.example/a/3103.html");
    }

    @Test
    public void aRecycledPictureRowKeepsNoPictureOfTheRowBefore() {
        SwipeRecyclerView list = list(page("11171311"));
        TestUtil.waitFor(() -> rows(list) == 10);
        scrollToEnd(list);
        TestUtil.waitFor(() -> rows(list) == 20);
        // 1003's row (three pictures) bound again to 1011 (two)
        View row = row(list, 2);
        ImageView third = (ImageView) row.findViewById(R.id.pic_3);
        // The test waits until 1003's third picture has loaded, so that there is an old drawable
        // to compare against.
        TestUtil.waitFor(() -> third.getDrawable() != null);
        Drawable old = third.getDrawable();
        NewsHomeAdapter adapter = (NewsHomeAdapter) list.getListView().getAdapter();
        RecyclerView.ViewHolder holder = list.getListView().getChildViewHolder(row);
        // Adapter positions count the headers, so data item 10 is rebound at headers plus 10. Item
        // 10 is checked to be 1011, which has only two pictures, so the third slot must lose
        // 1003's drawable.
        adapter.bindViewHolder(holder, adapter.getHeadersCount() + 10);
        assertEquals("1011", adapter.getItemList().get(10).getDocID());
        assertNotSame(old, third.getDrawable());
    }

    @Test
    public void aLoadMoreDuringARefreshAddsNoSecondFirstPage() {
        RequestQueue q = queue();
        int[] done = {0};
        // The listener counts every request the shared queue finishes.
        q.addRequestFinishedListener(request -> done[0]++);
        DynamicHomeFragment dynamic = new DynamicHomeFragment();
        dynamic.setNewsHomeChannelBean(column("11171311", "1"), column("11171311", "1"), "1");
        dynamic.setNetQuene(q);
        SpecialDynamicHomeFragment special = new SpecialDynamicHomeFragment();
        special.setNewsHomeChannelBean(column("11171311", "1"), column("11171311", "1"), "1");
        special.setNetQuene(q);
        SwipeRecyclerView first = list(host(dynamic));
        SwipeRecyclerView second = (SwipeRecyclerView) host(special).getView().findViewById(R.id.news_content);
        // Four requests are expected at first: a banner and a first page for each of the two
        // pages.
        TestUtil.waitFor(() -> done[0] == 4 && rows(first) == 10 && rows(second) == 10);
        // each refresh's banner and first page, and a load-more that also asks for the first page
        dynamic.onRefresh();
        dynamic.onLoadMore();
        special.onRefresh();
        special.onLoadMore();
        // Each page adds three more requests: the refresh's banner, the refresh's first page, and
        // a load-more, so the count goes from 4 to 10. The lists must still hold 10 rows each,
        // meaning the first page was not added a second time.
        TestUtil.waitFor(() -> done[0] == 10);
        assertEquals(10, rows(first));
        assertEquals(10, rows(second));
    }

    @Test
    public void aRecreatedScreenBringsThePagesBackWithTheirBanner() {
        // built as DynamicFragment and GovernmentFragment build them, through the setters
        DynamicHomeFragment dynamic = new DynamicHomeFragment();
        dynamic.setNewsHomeChannelBean(column("11171311", "1"), column("11171311", "1"), "1");
        dynamic.setNetQuene(queue());
        SpecialDynamicHomeFragment special = new SpecialDynamicHomeFragment();
        special.setNewsHomeChannelBean(column("11171311", "1"), column("11171311", "1"), "1");
        special.setNetQuene(queue());
        // Both kinds of page go through the same steps: hosted, loaded, recreated, and then found
        // again as the fragment in the content view, where the banner must come back.
        for (BaseSectionFragment page : new BaseSectionFragment[]{dynamic, special}) {
            ActivityController<AppCompatActivity> screen = TestUtil.host(page);
            TestUtil.waitFor(() -> rows((SwipeRecyclerView) page.getView().findViewById(R.id.news_content)) == 10);
            screen.recreate();
            // After recreate, the fragment restored in the content view is read from the new
            // activity, not the page object built by this test.
            View again = screen.get().getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
            await(() -> again.findViewById(R.id.news_banner) != null
                    && "白洋淀春色".equals(text(again.findViewById(R.id.news_banner), R.id.banner_title)));
        }
    }

    @Test
    public void aShortLastPageShowsTheEndFooter() {
        SpecialDynamicHomeFragment special = new SpecialDynamicHomeFragment();
        special.setNewsHomeChannelBean(column("11171311", "1"), column("11171311", "1"), "1");
        special.setNetQuene(queue());
        BaseSectionFragment[] pages = {page("11171311"), host(special), SectionPagesTest.page(SectionPagesTest.NEWS, "11171311")};
        // pages of ten up to a short last one: 25 in all, of which the special page's attr 63 holds 17
        int[] all = {25, 17, 25};
        for (int i = 0; i < pages.length; i++) {
            SwipeRecyclerView list = (SwipeRecyclerView) pages[i].getView().findViewById(R.id.news_content);
            TestUtil.waitFor(() -> rows(list) == 10);
            // onLoadMore is called directly, waiting for the row count to rise after each call,
            // until the page's total is reached. The special page goes from 10 to 17 in one step,
            // the others through 20 to 25.
            while (rows(list) < all[i]) {
                int shown = rows(list);
                ((SwipeRecyclerView.OnLoadMoreListener) pages[i]).onLoadMore();
                TestUtil.waitFor(() -> rows(list) > shown);
            }
            // Once the short last page is in, the end text shows and the loading row is gone,
            // without another load-more being needed.
            assertEquals(View.GONE, footer(list).findViewById(R.id.layout_more).getVisibility());
            assertEquals(View.VISIBLE, footer(list).findViewById(R.id.tv_empty).getVisibility());
        }
    }
}
