/*
 * Builds each section list page through page(), which gives it a column bean from column() and a
 * Volley RequestQueue, then hosts it under Robolectric against the test server's canned columns.
 * Tests poll with TestUtil.waitFor until row counts, toasts or drawables reach the expected state,
 * and click rows to check the intent each one starts. Several tests race a pull-to-refresh against
 * a pending load-more, ordering replies through queue listeners or a gated network. Afterwards
 * they check that only one first page is shown and that paging carries on from page 2.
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

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.lorsanex.xana.R;
import com.lorsanex.xana.TestUtil;
import com.lorsanex.xana.module.MillenniumPlan.TopNewsFragment;
import com.lorsanex.xana.module.dynamic.adapter.AudioAdapter;
import com.lorsanex.xana.module.dynamic.adapter.HomePagerFragmentAdapter;
import com.lorsanex.xana.module.dynamic.adapter.NewsHomeAdapter;
import com.lorsanex.xana.view.SwipeRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** The list pages beside DynamicHomeFragment: top news, news with banner, pictures, videos, audio, common. */
@RunWith(RobolectricTestRunner.class)
public class SectionPagesTest {

    /**
     * Kinds index page() and the loops below, so their order matters: the failing-column test
     * walks 0 to 5 and indexes emptyViews by kind, and the refresh race walks only the first
     * three, PICTURES to AUDIO.
     */
    static final int PICTURES = 0, VIDEOS = 1, AUDIO = 2, NEWS = 3, DYNAMIC = 4, TOP = 5;

    /**
     * Same as the three-argument form, with a fresh queue from TestUtil.queue().
     */
    static BaseSectionFragment page(int kind, String id) {
        return page(kind, id, queue());
    }

    /**
     * Each case passes its own type string as the second argument of column(): "2" pictures, "4"
     * videos, "5" audio and "7" top news. NEWS takes two columns: a fixed one and then the given
     * id. Any kind above DYNAMIC, not only TOP, falls to the top news default.
     */
    static BaseSectionFragment page(int kind, String id, RequestQueue q) {
        switch (kind) {
            case PICTURES: {
                PictureFragment page = new PictureFragment();
                page.setNewsHomeChannelBean(column(id, "2"));
                page.setNetQuene(q);
                return host(page);
            }
            case VIDEOS: {
                VideoFragment page = new VideoFragment();
                page.setNewsHomeChannelBean(column(id, "4"));
                page.setNetQuene(q);
                return host(page);
            }
            case AUDIO: {
                AudioFragment page = new AudioFragment();
                page.setNewsHomeChannelBean(column(id, "5"));
                page.setNetQuene(q);
                return host(page);
            }
            case NEWS: {
                NewsHomeFragment page = new NewsHomeFragment();
                page.setNewsHomeChannelBean(column("11171301", "101"), column(id, "102"));
                page.setNetQuene(q);
                return host(page);
            }
            // The q argument is not used here; DynamicHomeFragmentTest.page builds this page
            // itself.
            case DYNAMIC:
                return DynamicHomeFragmentTest.page(id);
            default: {
                TopNewsFragment page = new TopNewsFragment();
                page.setNewsHomeChannelBean(column(id, "7"));
                page.setNetQuene(q);
                return host(page);
            }
        }
    }

    /**
     * Only pictures, videos and audio lay their list out under R.id.video_content. Top news uses
     * top_list_view, and the news and common pages use news_content, so those tests look their
     * lists up directly.
     */
    static SwipeRecyclerView list(BaseSectionFragment page) {
        return (SwipeRecyclerView) page.getView().findViewById(R.id.video_content);
    }

    @Test
    public void everyListToastsAFailingColumnAndShowsItsEmptyView() {
        // Five entries for kinds 0 to 4. TOP has none, so the assertion below checks kind == TOP
        // first and never indexes past the end.
        int[] emptyViews = {R.id.video_empty_view, R.id.video_empty_view, R.id.video_empty_view,
                R.id.dynamic_empty_view, R.id.dynamic_empty_view};
        for (int kind = PICTURES; kind <= TOP; kind++) {
            // Resetting before each page makes waitFor wait for this page's toast, not one left
            // from the previous kind.
            ShadowToast.reset();
            page(kind, "11179901");
            TestUtil.waitFor(() -> ShadowToast.shownToastCount() > 0);
            assertEquals("page " + kind, string(R.string.data_error), ShadowToast.getTextOfLatestToast());

            ShadowToast.reset();
            // This column's reply has no items, so the page toasts no_more rather than data_error,
            // and every kind but TOP shows its empty view.
            BaseSectionFragment empty = page(kind, "11179999");
            TestUtil.waitFor(() -> ShadowToast.shownToastCount() > 0);
            assertEquals("page " + kind, string(R.string.no_more), ShadowToast.getTextOfLatestToast());
            assertTrue("page " + kind, kind == TOP || empty.getView().findViewById(emptyViews[kind]).isShown());
        }
    }

    @Test
    public void topNewsRowsByAttrOverTheColumnBackground() {
        BaseSectionFragment page = page(TOP, "11170942");
        SwipeRecyclerView list = (SwipeRecyclerView) page.getView().findViewById(R.id.top_list_view);
        // of 3001 (51), 3002 (60), 3003 (62) and 3004..3008 (63): the video, the headline, four more
        TestUtil.waitFor(() -> rows(list) == 6);
        // Row 0 is the video item: its image is visible and its text block is gone.
        View video = row(list, 0);
        assertEquals(View.VISIBLE, video.findViewById(R.id.image_base).getVisibility());
        assertEquals(View.GONE, video.findViewById(R.id.news_top_content_layout).getVisibility());
        assertEquals("新区建设全面提速", text(row(list, 1), R.id.top_news_title));
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.top_des).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.common_news_title).getVisibility());
        assertEquals("容东片区建设进展", text(row(list, 2), R.id.common_news_title));
        assertEquals("2018-04-19 09:00:00", text(row(list, 2), R.id.news_time_data));
        assertEquals("新区人才政策发布", text(row(list, 5), R.id.common_news_title));
        // The background image loads asynchronously, so the test waits for a drawable instead of
        // reading it at once.
        ImageView background = (ImageView) page.getView().findViewById(R.id.top_bg);
        TestUtil.waitFor(() -> background.getDrawable() != null);

        // the video row opens its SubTitle, the others their link
        assertArticle(click(video), "3001", "http://media.example/v/3001.mp4");
        assertArticle(click(row(list, 2)), "3004", "http://www.news.example/a/3004.html");

        // a column with no attr 60 item, the page built through init: its own default background
        TopNewsFragment other = new TopNewsFragment().init(column("11171311", "7"));
        other.setNetQuene(queue());
        host(other);
        TestUtil.waitFor(() -> ((ImageView) other.getView().findViewById(R.id.top_bg)).getDrawable() != null);
    }

    /**
     * The page is removed in the same step it is hosted, so its first request is still in flight.
     * Volley's finished listener fires whether the reply is delivered or the request is cancelled,
     * so the wait ends either way. The array lets the lambda set the flag.
     */
    @Test
    public void topNewsLeftBeforeItsReplyDropsIt() {
        TopNewsFragment page = new TopNewsFragment();
        page.setNewsHomeChannelBean(column("11170942", "7"));
        RequestQueue q = queue();
        boolean[] finished = {false};
        q.addRequestFinishedListener(request -> finished[0] = true);
        page.setNetQuene(q);
        host(page).getFragmentManager().beginTransaction().remove(page).commitNow();
        TestUtil.waitFor(() -> finished[0]);
    }

    @Test
    public void picturesAndVideosOpenTheirArticles() {
        // four of each: a short first page shows the end footer at once
        SwipeRecyclerView pictures = list(page(PICTURES, "11171313"));
        // Four rows is fewer than a page of ten, so the end footer shows without any load-more.
        TestUtil.waitFor(() -> rows(pictures) == 4);
        assertEquals(View.VISIBLE, footer(pictures).findViewById(R.id.tv_empty).getVisibility());
        assertEquals("白洋淀荷花 Lotus on Baiyangdian", text(row(pictures, 0), R.id.textview_picture_title));
        assertArticle(click(row(pictures, 0)), "3201", "http://www.news.example/a/3201.html");

        SwipeRecyclerView videos = list(page(VIDEOS, "11171314"));
        TestUtil.waitFor(() -> rows(videos) == 4);
        assertEquals("航拍雄安 Xiongan from the air", text(row(videos, 0), R.id.video_item_summary));
        assertArticle(click(row(videos, 0)), "3301", "http://www.news.example/a/3301.html");
        // A tap on the row's image starts the play intent, with the media address and the comment
        // extra set to true. A tap on the row itself opens the article link.
        Intent play = click(row(videos, 0).findViewById(R.id.image_base));
        assertArticle(play, "3301", "http://media.example/v/3301.mp4");
        assertTrue(play.getBooleanExtra("comment", false));
    }

    @Test
    public void picturesAndVideosComeBackWhenTheScreenIsRecreated() {
        // built as DynamicFragment builds them
        PictureFragment pictures = new PictureFragment().init(column("11171313", "2"));
        pictures.setNewsHomeChannelBean(column("11171313", "2"));
        pictures.setNetQuene(queue());
        VideoFragment videos = new VideoFragment().init(column("11171314", "4"));
        videos.setNewsHomeChannelBean(column("11171314", "4"));
        videos.setNetQuene(queue());
        for (BaseSectionFragment page : new BaseSectionFragment[]{pictures, videos}) {
            ActivityController<AppCompatActivity> screen = TestUtil.host(page);
            TestUtil.waitFor(() -> rows(list(page)) == 4);
            screen.recreate();
            BaseSectionFragment again = (BaseSectionFragment) screen.get().getSupportFragmentManager()
                    .findFragmentById(android.R.id.content);
            TestUtil.waitFor(() -> rows(list(again)) == 4);
        }
    }

    @Test
    public void aRefreshOverAPendingLoadMoreShowsTheFirstPageOnce() throws InterruptedException {
        for (int kind = PICTURES; kind <= AUDIO; kind++) {
            RequestQueue q = queue();
            // Counts network dispatches: 1 is the first page, 2 is the load-more's page 2, and 3
            // is the refresh's page 1.
            AtomicInteger replies = new AtomicInteger();
            q.addRequestEventListener((request, event) -> {
                if (event == RequestQueue.RequestEvent.REQUEST_NETWORK_DISPATCH_FINISHED) {
                    replies.incrementAndGet();
                }
            });
            BaseSectionFragment page = page(kind, "11171311", q);
            SwipeRecyclerView list = list(page);
            TestUtil.waitFor(() -> rows(list) == 10);
            // page 2 has come back, not yet handled, when the pull asks for page 1 again
            ((SwipeRecyclerView.OnLoadMoreListener) page).onLoadMore();
            // Polls with plain sleeps, for up to ten seconds, until both the first page and page 2
            // have finished on the network; it does not fail on timeout.
            for (long end = System.currentTimeMillis() + 10000; replies.get() < 2 && System.currentTimeMillis() < end; ) {
                Thread.sleep(20);
            }
            ((SwipeRefreshLayout.OnRefreshListener) page).onRefresh();
            TestUtil.waitFor(() -> replies.get() == 3);
            // Lets any delivery still queued run, so a late page 2 would already show up as 20
            // rows.
            TestUtil.settle(100);
            assertEquals("page " + kind, 10, rows(list));
            // and the next page is page 2
            ((SwipeRecyclerView.OnLoadMoreListener) page).onLoadMore();
            TestUtil.waitFor(() -> rows(list) == 20);
        }
    }

    @Test
    public void aShortLastPageShowsTheEndFooter() {
        // The common page loads only once its user-visible hint is true.
        NewsCommonFragment common = host(NewsCommonFragment.init(column("11171311", "1")));
        common.setUserVisibleHint(true);
        BaseSectionFragment[] pages = {page(PICTURES, "11171311"), page(VIDEOS, "11171311"),
                page(AUDIO, "11171311"), common};
        for (BaseSectionFragment page : pages) {
            SwipeRecyclerView list = page == common
                    ? (SwipeRecyclerView) common.getView().findViewById(R.id.news_content) : list(page);
            // pages of ten up to a short last one: 25 in all
            TestUtil.waitFor(() -> rows(list) == 10);
            while (rows(list) < 25) {
                int shown = rows(list);
                ((SwipeRecyclerView.OnLoadMoreListener) page).onLoadMore();
                TestUtil.waitFor(() -> rows(list) > shown);
            }
            String name = page.getClass().getSimpleName();
            // On the short last page, the loading layout is gone and the end text is shown.
            assertEquals(name, View.GONE, footer(list).findViewById(R.id.layout_more).getVisibility());
            assertEquals(name, View.VISIBLE, footer(list).findViewById(R.id.tv_empty).getVisibility());
        }
    }

    @Test
    public void audioCommonAndPagerAdapterWorkWhenHosted() {
        SwipeRecyclerView audio = list(page(AUDIO, "11171311"));
        TestUtil.waitFor(() -> rows(audio) == 10);
        assertEquals("雄安新区规划纲要正式发布", text(row(audio, 0), R.id.dynamic_title));
        assertArticle(click(row(audio, 0)), "1001", "http://www.news.example/a/1001.html");
        // Scrolling to the end triggers the audio page's load-more, which adds page 2 for 20 rows.
        scrollToEnd(audio);
        TestUtil.waitFor(() -> rows(audio) == 20);

        // the common list loads when its page becomes visible; empty, it says so
        NewsCommonFragment common = host(NewsCommonFragment.init(column("11171311", "1")));
        common.setUserVisibleHint(true);
        TestUtil.waitFor(() -> rows((SwipeRecyclerView) common.getView().findViewById(R.id.news_content)) == 10);
        // This column has no items; the common page puts the data_error text in its empty view.
        NewsCommonFragment none = host(NewsCommonFragment.init(column("11179999", "1")));
        none.setUserVisibleHint(true);
        TestUtil.waitFor(() -> none.getView().findViewById(R.id.empty_view).isShown());
        assertEquals(string(R.string.data_error), text(none.getView(), R.id.empty_view));

        // HomePagerFragmentAdapter: one (empty) page a section
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        // A ViewPager fed by a fragment adapter needs a view id to host its pages, so one is
        // generated.
        pager.setId(View.generateViewId());
        activity.setContentView(pager);
        HomePagerFragmentAdapter adapter = new HomePagerFragmentAdapter(activity.getSupportFragmentManager());
        adapter.setSections(new ArrayList<>(Arrays.asList(column("11171311", "1"), column("11171313", "2"))));
        pager.setAdapter(adapter);
        // Two sections give two fragments; await polls until the manager holds both.
        await(() -> activity.getSupportFragmentManager().getFragments().size() == 2);
    }

    @Test
    public void aRecycledAudioRowKeepsNoPictureOfTheRowBefore() {
        SwipeRecyclerView audio = list(page(AUDIO, "11171311"));
        TestUtil.waitFor(() -> rows(audio) == 10);
        // 1003's row (three pictures) bound again to 1002 (one)
        View row = row(audio, 2);
        ImageView third = (ImageView) row.findViewById(R.id.pic_3);
        TestUtil.waitFor(() -> third.getDrawable() != null);
        Drawable old = third.getDrawable();
        AudioAdapter adapter = (AudioAdapter) audio.getListView().getAdapter();
        RecyclerView.ViewHolder holder = audio.getListView().getChildViewHolder(row);
        // Adapter positions count header rows, so headers + 1 is list item 1, which the next line
        // checks is 1002. After that one-picture rebind, pic_3 must not still hold 1003's
        // drawable.
        adapter.bindViewHolder(holder, adapter.getHeadersCount() + 1);
        assertEquals("1002", adapter.getItemList().get(1).getDocID());
        assertNotSame(old, third.getDrawable());
    }

    @Test
    public void aNewsLoadMoreDuringARefreshAddsNoSecondFirstPage() {
        RequestQueue q = queue();
        // Counts finished requests; hosting sends two, one for each column, so the first page is
        // in place at done == 2.
        int[] done = {0};
        q.addRequestFinishedListener(request -> done[0]++);
        NewsHomeFragment page = new NewsHomeFragment();
        page.setNewsHomeChannelBean(column("11171301", "101"), column("11171311", "102"));
        page.setNetQuene(q);
        host(page);
        SwipeRecyclerView list = (SwipeRecyclerView) page.getView().findViewById(R.id.news_content);
        TestUtil.waitFor(() -> done[0] == 2 && rows(list) == 10);
        // the refresh's banner and first page, and a load-more that also asks for the first page
        page.onRefresh();
        page.onLoadMore();
        TestUtil.waitFor(() -> done[0] == 5);
        assertEquals(10, rows(list));
    }

    @Test
    public void commonChannelsPageApartStartOverWhenShownAndRetryAFailedPage() throws Exception {
        // Two pages on the same column must keep separate page counters: each one's load-more
        // reaches 20 on its own.
        NewsCommonFragment one = host(NewsCommonFragment.init(column("11171311", "1")));
        NewsCommonFragment two = host(NewsCommonFragment.init(column("11171311", "1")));
        one.setUserVisibleHint(true);
        two.setUserVisibleHint(true);
        SwipeRecyclerView first = (SwipeRecyclerView) one.getView().findViewById(R.id.news_content);
        SwipeRecyclerView second = (SwipeRecyclerView) two.getView().findViewById(R.id.news_content);
        TestUtil.waitFor(() -> rows(first) == 10 && rows(second) == 10);
        one.onLoadMore();
        TestUtil.waitFor(() -> rows(first) == 20);
        two.onLoadMore();
        TestUtil.waitFor(() -> rows(second) == 20);

        // shown again: the first page only
        two.setUserVisibleHint(false);
        two.setUserVisibleHint(true);
        TestUtil.waitFor(() -> rows(second) == 10);

        // the second page, failed for want of a network, is the one asked for next
        String port = System.getProperty("http.proxyPort");
        ServerSocket closed = new ServerSocket(0);
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        closed.close();
        ShadowToast.reset();
        try {
            two.onLoadMore();
            TestUtil.waitFor(() -> ShadowToast.shownToastCount() > 0);
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        assertEquals(string(R.string.net_error), ShadowToast.getTextOfLatestToast());
        // After the net_error toast, the failed page 2 is asked for again, not page 3, so the list
        // reaches 20.
        two.onLoadMore();
        TestUtil.waitFor(() -> rows(second) == 20);
    }

    @Test
    public void aCommonRefreshOverAPendingLoadMoreKeepsTheFirstPage() {
        NewsCommonFragment common = host(NewsCommonFragment.init(column("11171311", "1")));
        common.setUserVisibleHint(true);
        SwipeRecyclerView list = (SwipeRecyclerView) common.getView().findViewById(R.id.news_content);
        TestUtil.waitFor(() -> rows(list) == 10);
        // the load-more's page 2 comes back after the pull's page 1
        CountDownLatch pulled = new CountDownLatch(1);
        // Requests run on this network after a latch wait: up to 10 s for any URL with pageNo=2,
        // and none for the others (a zero-second await returns at once). Volley's pool has several
        // network threads, so page 1 goes through while page 2 waits.
        Network network = new BasicNetwork(new HurlStack());
        RequestQueue q = new RequestQueue(new NoCache(), request -> {
            try {
                pulled.await(request.getUrl().contains("pageNo=2") ? 10 : 0, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new VolleyError(e);
            }
            return network.performRequest(request);
        });
        AtomicInteger done = new AtomicInteger();
        q.addRequestFinishedListener(request -> done.incrementAndGet());
        q.start();
        // Swaps in the gated queue through the private mQueue field before any request is made on
        // it.
        ReflectionHelpers.setField(common, "mQueue", q);
        common.onLoadMore();
        common.onRefresh();
        // The first finished request is the refresh's page 1; releasing the latch then lets the
        // load-more's page 2 finish second.
        TestUtil.waitFor(() -> done.get() == 1);
        pulled.countDown();
        TestUtil.waitFor(() -> done.get() == 2);
        // The late page 2 must not replace or precede page 1, so item 1001 stays first.
        assertEquals("1001", ((NewsHomeAdapter) list.getListView().getAdapter()).getItemList().get(0).getDocID());
    }
}
