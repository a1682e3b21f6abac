/*
 * Tests each page that SceneFragment can show (GeneralFragment, CulturalInheritance,
 * HistoricalImprintFragment, EvolutionFragment, RecordFragment) plus HeritageFragment, and uses
 * BookstoreFragment in the failure test. Each fragment gets its RequestQueue through setNetQuene.
 * Most tests use TestUtil.queue and check which items reach the adapter, in what order, and what
 * intent a tap starts. holdingRefreshes builds a queue that answers page 2 itself and holds back
 * the second page-1 request on the refreshed semaphore. refreshOverPage2 uses this so a page-2
 * answer arrives while a refresh is still waiting, and the tests then check that it was dropped.
 * The answered list and the semaphore are instance fields. JUnit makes a new instance for each
 * test, so they start empty every time.
 */
package com.lorsanex.xana.module.introduction;

import static com.lorsanex.xana.TestUtil.queue;
import static com.lorsanex.xana.module.dynamic.fragment.Pages.footer;
import static com.lorsanex.xana.module.dynamic.fragment.Pages.rows;
import static com.lorsanex.xana.module.introduction.FragmentHost.channel;
import static com.lorsanex.xana.module.introduction.FragmentHost.host;
import static com.lorsanex.xana.module.introduction.FragmentHost.row;
import static com.lorsanex.xana.module.introduction.FragmentHost.started;
import static com.lorsanex.xana.module.introduction.FragmentHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.lorsanex.xana.R;
import com.lorsanex.xana.TestUtil;
import com.lorsanex.xana.model.NewsContentSection;
import com.lorsanex.xana.module.introduction.adapter.EvolutionAdapter;
import com.lorsanex.xana.module.introduction.adapter.GeneralAdapter;
import com.lorsanex.xana.module.introduction.adapter.HistoricalImprintAdapter;
import com.lorsanex.xana.module.news.BaseNewsContentActivity;
import com.lorsanex.xana.module.story.BookstoreFragment;
import com.lorsanex.xana.view.SwipeGridViewRecyclerView;
import com.lorsanex.xana.view.SwipeRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

/** The pages of SceneFragment (and the unused HeritageFragment), each through its own requests to the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ScenePagesTest {

    /**
     * Turns items into their titles in the same order, so whole lists can be compared with
     * Arrays.asList.
     */
    private static List<String> titles(List<NewsContentSection> items) {
        List<String> out = new ArrayList<>();
        for (NewsContentSection s : items) {
            out.add(s.getTitle());
        }
        return out;
    }

    /**
     * Returns the RecyclerView inside the SwipeRecyclerView with this id. The cast fails if the id
     * names another view type.
     */
    private static RecyclerView list(android.support.v4.app.Fragment f, int id) {
        return ((SwipeRecyclerView) f.getView().findViewById(id)).getListView();
    }

    @Test
    public void generalPutsTwoListsIntoEightPlaces() {
        GeneralFragment f = new GeneralFragment();
        f.setNetQuene(queue());
        FragmentActivity activity = host(f);
        RecyclerView list = list(f, R.id.general_swipe_view);
        final GeneralAdapter adapter = (GeneralAdapter) list.getAdapter();
        // Eight places: six from node 11173698 and two from node 11170952.
        TestUtil.waitFor(() -> adapter.getItemList().size() == 8);
        // the six of 11173698 around the first two of 11170952 (which holds six): its second at 4, its first last
        assertEquals(Arrays.asList("区位优势", "历史沿革", "自然环境", "人口民族", "新区宣传片", "行政区划", "发展定位", "新区概况"),
                titles(adapter.getItemList()));

        // row scrolls the position into sight and runs a layout pass, so findViewById has a real
        // row to search.
        row(list, 0).findViewById(R.id.iv_general).performClick();
        Intent article = started(activity, BaseNewsContentActivity.class);
        assertEquals("http://www.news.example/a/3811.html", article.getStringExtra("LinkUrl"));
        // The comment extra is read with a default of false, so true here means the fragment set
        // it.
        assertTrue(article.getBooleanExtra("comment", false));
        // the attr-61 place opens its video address
        row(list, 4).findViewById(R.id.general_video).performClick();
        assertEquals("http://media.example/v/3802.mp4",
                started(activity, BaseNewsContentActivity.class).getStringExtra("LinkUrl"));
        // Position 7, the last of the eight places, is the first item of node 11170952 and shows
        // its summary text.
        TextView summary = (TextView) row(list, 7).findViewById(R.id.tv_general);
        assertTrue(summary.getText().toString().startsWith("雄安新区地处北京"));
    }

    @Test
    public void culturalKeepsBannerItemsOutOfTheList() {
        CulturalInheritance f = new CulturalInheritance();
        f.setNewsHomeChannelBean(channel("11170965"));
        f.setNetQuene(queue());
        FragmentActivity activity = host(f);
        RecyclerView list = list(f, R.id.history_list_view);
        final HistoricalImprintAdapter adapter = (HistoricalImprintAdapter) list.getAdapter();
        // The wait only checks that something arrived; the exact count is checked below.
        TestUtil.waitFor(() -> adapter.getItemList().size() > 0);
        // page 1 is 1001..1010 and 1007 has attr 61
        List<String> shown = titles(adapter.getItemList());
        // 9 = the 10 items on page 1 minus the one with attr 61, which stays out of the list.
        assertEquals(9, shown.size());
        // That title belongs to the attr-61 item, so it must be missing from the list titles.
        assertFalse(shown.contains("市民服务中心投入使用"));
        row(list, 0).findViewById(R.id.news_ontent_layout).performClick();
        assertEquals("http://www.news.example/a/1001.html",
                started(activity, BaseNewsContentActivity.class).getStringExtra("LinkUrl"));
    }

    /** Page numbers of the list answers, in the order they came back. */
    private final List<String> answered = new CopyOnWriteArrayList<>();
    /**
     * The semaphore starts with no permits, so a held request blocks until refreshOverPage2
     * releases one.
     */
    private final Semaphore refreshed = new Semaphore(0);

    /** A queue on which page 2 answers one item, and the second page 1 (a refresh's) waits for refreshed. */
    private RequestQueue holdingRefreshes() {
        // Counts non-banner page-1 requests. The first is the initial load and the second is the
        // refresh's.
        final AtomicInteger firstPages = new AtomicInteger();
        final Network network = new BasicNetwork(new HurlStack());
        RequestQueue queue = new RequestQueue(new NoCache(), request -> {
            // The trailing "&" means only a pgnum parameter of exactly 2 matches, not 20 or 21.
            if (request.getUrl().contains("pgnum=2&")) {
                // Page 2 gets a single item titled "late" with Attr 63, built in place without the
                // network.
                return new NetworkResponse(("{\"status\":0,\"data\":{\"list\":[{\"DocID\":\"9901\",\"Title\":\"late\","
                        + "\"PicLinks\":\"\",\"Abstract\":\"\",\"Attr\":63}]}}").getBytes(StandardCharsets.UTF_8));
            }
            // Banner requests (attr=61) are left out and neither counted nor held. Because of the
            // short circuit the counter only moves for list page-1 requests.
            if (request.getUrl().contains("pgnum=1&") && !request.getUrl().contains("attr=61")
                    && firstPages.incrementAndGet() > 1) {
                // This blocks the Volley network thread for this request until a permit is
                // released, which keeps the refresh's page 1 from being answered.
                refreshed.acquireUninterruptibly();
            }
            return network.performRequest(request);
        });
        // The listener records the page number of every non-banner list answer once it has
        // finished, in finishing order.
        queue.addRequestEventListener((request, event) -> {
            String url = request.getUrl();
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED && url.contains("pgnum=") && !url.contains("attr=61")) {
                // The regex keeps only the digits after pgnum=, so a URL with "pgnum=2&…" records
                // "2".
                answered.add(url.replaceAll(".*pgnum=(\\d+).*", "$1"));
            }
        });
        queue.start();
        return queue;
    }

    /** Asks for page 2, then refreshes; page 2 comes back before the refresh's page 1. */
    private void refreshOverPage2(Runnable loadMore, Runnable refresh) {
        // Clearing first means the counts below cover only this round.
        answered.clear();
        // loadMore runs first, so the page-2 request is queued before the refresh's page 1.
        loadMore.run();
        refresh.run();
        // Page 2 has been answered while page 1 is still held. This is the late answer the
        // fragment must ignore.
        TestUtil.waitFor(() -> answered.contains("2"));
        // One permit unblocks the held page-1 request.
        refreshed.release();
        // Two answers: page 2 first, then the refreshed page 1.
        TestUtil.waitFor(() -> answered.size() == 2);
    }

    @Test
    public void culturalFromInitOffersPage2AndDropsItAfterARefresh() {
        // init(channel) is another way to set the channel, used here instead of
        // setNewsHomeChannelBean.
        CulturalInheritance f = new CulturalInheritance().init(channel("11170965"));
        f.setNetQuene(holdingRefreshes());
        host(f);
        final SwipeRecyclerView list = (SwipeRecyclerView) f.getView().findViewById(R.id.history_list_view);
        // Nine rows, because the attr-61 item is kept out.
        TestUtil.waitFor(() -> rows(list) == 9);
        // page 1 is full, its banner item included
        assertEquals(View.VISIBLE, footer(list).findViewById(R.id.layout_more).getVisibility());

        // The fragment's own load-more and refresh methods are called directly, with no scrolling
        // or swiping.
        refreshOverPage2(f::onLoadMore, f::onRefresh);
        // Still 9: the late page-2 item was not appended to the refreshed page.
        assertEquals(9, rows(list));
        // After the refresh, the first item is again the head of page 1.
        assertEquals("雄安新区规划纲要正式发布", ((HistoricalImprintAdapter) list.getListView().getAdapter()).getItemList().get(0).getTitle());
    }

    @Test
    public void historyAndRecordDropAPage2ThatComesBackAfterARefresh() {
        HistoricalImprintFragment history = new HistoricalImprintFragment();
        history.setNewsHomeChannelBean(channel("11171212"));
        history.setNetQuene(holdingRefreshes());
        host(history);
        final HistoricalImprintAdapter adapter = (HistoricalImprintAdapter) list(history, R.id.history_list_view).getAdapter();
        // Three list items; the attr-61 items go to the banner.
        TestUtil.waitFor(() -> adapter.getItemList().size() == 3);
        refreshOverPage2(history::onLoadMore, history::onRefresh);
        // Only the refreshed page 1 remains and "late" is not among the titles.
        assertEquals(Arrays.asList("雄县古城", "容城三贤", "安新抗战"), titles(adapter.getItemList()));

        // RecordFragment is given no channel here.
        RecordFragment record = new RecordFragment();
        record.setNetQuene(holdingRefreshes());
        host(record);
        final RecyclerView grid = ((SwipeGridViewRecyclerView) record.getView().findViewById(R.id.record_swipe_view)).getListView();
        // 11 = header, nine grid rows and the footer, as recordPutsTheFirstItemInTheHeader shows.
        TestUtil.waitFor(() -> grid.getAdapter().getItemCount() == 11);
        refreshOverPage2(record::onLoadMore, record::onRefresh);
        // The count is unchanged, so the late page-2 item was dropped.
        assertEquals(11, grid.getAdapter().getItemCount());
        assertEquals("第一天：新区设立", ((TextView) row(grid, 0).findViewById(R.id.first_record_text)).getText().toString());
    }

    @Test
    public void evolutionAndHeritageDropAPage2ThatComesBackAfterARefresh() {
        EvolutionFragment evolution = new EvolutionFragment();
        evolution.setNewsHomeChannelBean(channel("11171211"));
        evolution.setNetQuene(holdingRefreshes());
        host(evolution);
        final EvolutionAdapter adapter = (EvolutionAdapter) list(evolution, R.id.evolution_dispath_list).getAdapter();
        // 15 items on page 1.
        TestUtil.waitFor(() -> adapter.getItemList().size() == 15);
        refreshOverPage2(evolution::onLoadMore, evolution::onRefresh);
        // the next load asks page 2 again, not page 3
        evolution.onLoadMore();
        // The third answer is the one for this load.
        TestUtil.waitFor(() -> answered.size() == 3);
        // "2", not "3": the request asks for the page after the refreshed page 1.
        assertEquals("2", answered.get(2));
        // Index 15 is the 16th item, so "late" is appended right after the 15 items of page 1.
        assertEquals("late", adapter.getItemList().get(15).getTitle());

        HeritageFragment heritage = new HeritageFragment();
        heritage.setNewsHomeChannelBean(channel("11171212"));
        heritage.setNetQuene(holdingRefreshes());
        host(heritage);
        final HistoricalImprintAdapter items = (HistoricalImprintAdapter) list(heritage, R.id.content_table).getAdapter();
        // Unlike HistoricalImprintFragment, this page lists all five items, attr-61 ones included.
        TestUtil.waitFor(() -> items.getItemList().size() == 5);
        refreshOverPage2(heritage::onLoadMore, heritage::onRefresh);
        heritage.onLoadMore();
        TestUtil.waitFor(() -> answered.size() == 3);
        assertEquals("2", answered.get(2));
        // The five items of page 1, then the single item of the second page-2 answer.
        assertEquals(Arrays.asList("燕南赵北", "宋辽边关", "雄县古城", "容城三贤", "安新抗战", "late"), titles(items.getItemList()));
    }

    @Test
    public void historyFromInitListsItsChannel() {
        // init returns the fragment, so it can be built in one expression.
        HistoricalImprintFragment f = new HistoricalImprintFragment().init(channel("11171212"));
        f.setNetQuene(queue());
        host(f);
        final HistoricalImprintAdapter adapter = (HistoricalImprintAdapter) list(f, R.id.history_list_view).getAdapter();
        // The same three list items that the setNewsHomeChannelBean route yields.
        TestUtil.waitFor(() -> adapter.getItemList().size() == 3);
    }

    @Test
    public void historyShowsTheBannerAndTheList() {
        HistoricalImprintFragment f = new HistoricalImprintFragment();
        f.setNewsHomeChannelBean(channel("11171212"));
        f.setNetQuene(queue());
        FragmentActivity activity = host(f);
        RecyclerView list = list(f, R.id.history_list_view);
        final HistoricalImprintAdapter adapter = (HistoricalImprintAdapter) list.getAdapter();
        TestUtil.waitFor(() -> adapter.getItemList().size() > 0);
        // The adapter holds only the items without attr 61.
        assertEquals(Arrays.asList("雄县古城", "容城三贤", "安新抗战"), titles(adapter.getItemList()));
        // the banner header holds the attr-61 items
        TestUtil.waitFor(() -> texts(row(list, 0)).contains("燕南赵北"));
        // a row without a link opens nothing
        row(list, 3).findViewById(R.id.news_ontent_layout).performClick();
        // With the banner header at position 0, position 3 is the third list item. Tapping it
        // starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void evolutionRowsFollowIntroTitle() {
        EvolutionFragment f = new EvolutionFragment();
        f.setNewsHomeChannelBean(channel("11171211"));
        f.setNetQuene(queue());
        FragmentActivity activity = host(f);
        RecyclerView list = list(f, R.id.evolution_dispath_list);
        final EvolutionAdapter adapter = (EvolutionAdapter) list.getAdapter();
        TestUtil.waitFor(() -> adapter.getItemList().size() > 0);
        // Page 1 holds 15 items.
        assertEquals(15, adapter.getItemList().size());
        assertEquals("雄安新区规划纲要正式发布", adapter.getItemList().get(0).getTitle());
        // The first row has its picture icon hidden and the second shows it.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.evolution_pic_item_icon).getVisibility());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.evolution_pic_item_icon).getVisibility());
        // "4" is a video: it opens the SubTitle
        row(list, 3).findViewById(R.id.evolution_video_base).performClick();
        // Tapping the video area of row 3 opens the content screen.
        Intent video = started(activity, BaseNewsContentActivity.class);
        assertEquals("http://media.example/v/1004.mp4", video.getStringExtra("LinkUrl"));
        // The comment flag is set on video openings as well.
        assertTrue(video.getBooleanExtra("comment", false));
        // "6" is audio and video: the audio opens the keyword
        row(list, 5).findViewById(R.id.evolution_audio_view_base).performClick();
        // The audio area of row 5 links to an .mp3 rather than to the video.
        assertEquals("http://media.example/a/1006.mp3",
                started(activity, BaseNewsContentActivity.class).getStringExtra("LinkUrl"));
    }

    @Test
    public void aFailedPageTakesTheLoadingFooterAway() {
        // node 11179901 answers 500
        EvolutionFragment evolution = new EvolutionFragment();
        // All three fragments ask for the same node, so they all fail.
        evolution.setNewsHomeChannelBean(channel("11179901"));
        evolution.setNetQuene(queue());
        host(evolution);
        HeritageFragment heritage = new HeritageFragment();
        heritage.setNewsHomeChannelBean(channel("11179901"));
        heritage.setNetQuene(queue());
        host(heritage);
        BookstoreFragment bookstore = new BookstoreFragment();
        bookstore.setNewsHomeChannelBean(channel("11179901"));
        bookstore.setNetQuene(queue());
        host(bookstore);
        final View evolutionEmpty = evolution.getView().findViewById(R.id.no_content);
        final View heritageEmpty = heritage.getView().findViewById(R.id.no_content);
        final View bookstoreEmpty = bookstore.getView().findViewById(R.id.no_content);
        // The no_content view shows once each first load has failed.
        TestUtil.waitFor(() -> evolutionEmpty.getVisibility() == View.VISIBLE && heritageEmpty.getVisibility() == View.VISIBLE
                && bookstoreEmpty.getVisibility() == View.VISIBLE);
        // A load-more is asked for on each page after its failed first load.
        evolution.onLoadMore();
        heritage.onLoadMore();
        bookstore.onLoadMore();
        final View evolutionMore = evolution.getView().findViewById(R.id.layout_more);
        final View heritageMore = heritage.getView().findViewById(R.id.layout_more);
        final View bookstoreMore = bookstore.getView().findViewById(R.id.layout_more);
        // Right after onLoadMore the footer shows for evolution and bookstore; heritage's footer
        // is not checked at this point.
        assertEquals(View.VISIBLE, evolutionMore.getVisibility());
        assertEquals(View.VISIBLE, bookstoreMore.getVisibility());
        // Once the load-more request fails, all three footers go to GONE.
        TestUtil.waitFor(() -> evolutionMore.getVisibility() == View.GONE && heritageMore.getVisibility() == View.GONE
                && bookstoreMore.getVisibility() == View.GONE);
    }

    @Test
    public void recordPutsTheFirstItemInTheHeader() {
        RecordFragment f = new RecordFragment();
        f.setNetQuene(queue());
        host(f);
        final RecyclerView grid = ((SwipeGridViewRecyclerView) f.getView().findViewById(R.id.record_swipe_view)).getListView();
        // The wait checks the header texts, which appear only after page 1 has been bound.
        TestUtil.waitFor(() -> texts(grid).contains("第一天：新区设立") && texts(grid).contains("记录新区建设的每一天"));
        // Position 0 is the header, made from the first item of page 1.
        View header = row(grid, 0);
        assertEquals("记录新区建设的每一天", ((TextView) header.findViewById(R.id.record_title)).getText().toString());
        assertEquals("第一天：新区设立", ((TextView) header.findViewById(R.id.first_record_text)).getText().toString());
        // the rest of page 1 fills the grid after the header; a full page offers more
        assertEquals(11, grid.getAdapter().getItemCount());
        // Position 1 is the second item of page 1.
        assertEquals("第一百天：规划启动", ((TextView) row(grid, 1).findViewById(R.id.record_item_title)).getText().toString());
        // The footer at position 10 offers more because page 1 was full.
        assertEquals(View.VISIBLE, row(grid, 10).findViewById(R.id.layout_more).getVisibility());
    }

    @Test
    public void heritageListsItsChannel() {
        HeritageFragment f = new HeritageFragment();
        f.setNewsHomeChannelBean(channel("11171212"));
        f.setNetQuene(queue());
        host(f);
        RecyclerView list = ((SwipeRecyclerView) f.getView().findViewById(R.id.content_table)).getListView();
        final HistoricalImprintAdapter adapter = (HistoricalImprintAdapter) list.getAdapter();
        TestUtil.waitFor(() -> adapter.getItemList().size() > 0);
        // All five items appear in the order they come back.
        assertEquals(Arrays.asList("燕南赵北", "宋辽边关", "雄县古城", "容城三贤", "安新抗战"), titles(adapter.getItemList()));
    }
}
