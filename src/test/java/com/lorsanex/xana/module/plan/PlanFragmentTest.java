/*
 * Hosts PlanFragment in an activity and checks the tabs and pages built from the column list the
 * server returns. The fields are set in setUp, which waits for the five tabs; the lifecycle test
 * rebinds pager and strip after rehosting. frames advances the main looper's clock for layout and
 * smooth scrolls. The speed-dial tests cover opening a cell, paging on scroll, the end footer, a
 * failed first load with retry, and building the page through init. Proxy-port swaps point HTTP at
 * a closed port or at a bare local server, and always restore the old port in finally so later
 * requests reach the normal replies.
 */
package com.lorsanex.xana.module.plan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorsanex.xana.AppApplication;
import com.lorsanex.xana.R;
import com.lorsanex.xana.TestUtil;
import com.lorsanex.xana.framework.adapter.PagerFragmentAdapter;
import com.lorsanex.xana.framework.view.SlidingTabLayout;
import com.lorsanex.xana.module.MillenniumPlan.TopNewsFragment;
import com.lorsanex.xana.module.dynamic.fragment.DynamicHomeFragment;
import com.lorsanex.xana.module.dynamic.fragment.Pages;
import com.lorsanex.xana.module.dynamic.fragment.PictureFragment;
import com.lorsanex.xana.module.dynamic.fragment.VideoFragment;
import com.lorsanex.xana.module.news.BaseNewsContentActivity;
import com.lorsanex.xana.view.SwipeRecyclerView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlanFragmentTest {

    private PlanFragment plan;
    private ActivityController<AppCompatActivity> screen;
    private FragmentActivity activity;
    private ViewPager pager;
    private ViewGroup strip;

    @Before
    public void setUp() {
        plan = new PlanFragment();
        // The controller is kept so tests can pause, destroy or recreate the host.
        screen = TestUtil.host(plan);
        activity = screen.get();
        pager = (ViewPager) plan.getView().findViewById(R.id.vp_list);
        strip = ((SlidingTabLayout) plan.getView().findViewById(R.id.scrollabletabview)).getTabStrip();
        // The tabs appear only after the column list reply arrives, so setUp waits for all five.
        TestUtil.waitFor(() -> strip.getChildCount() == 5);
    }

    /** Runs the main looper with its clock going (layout, smooth scrolls) until cond holds. */
    private static void frames(Callable<Boolean> cond) throws Exception {
        // Up to 200 rounds of 50 ms looper time, about 10 s in all. The condition is asserted once
        // more at the end, so a timeout fails.
        for (int i = 0; i < 200 && !cond.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The real-time sleep gives background threads a chance to post their results to the
            // looper.
            Thread.sleep(10);
        }
        assertTrue(cond.call());
    }

    private int tabColor(int i) {
        return ((TextView) strip.getChildAt(i)).getCurrentTextColor();
    }

    private PagerFragmentAdapter pages() {
        return (PagerFragmentAdapter) pager.getAdapter();
    }

    /** Taps the speed-dial tab and returns its page. */
    private View speedDial() {
        // Index 2 is the speed-dial tab; the click moves the pager so that page gets a view.
        strip.getChildAt(2).performClick();
        return pages().getItem(2).getView();
    }

    private static void scrollToEnd(RecyclerView grid) throws Exception {
        // The distance is far past any content, so the scroll stops at the bottom and triggers
        // loading the next page.
        grid.smoothScrollBy(0, 100000);
        frames(() -> grid.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
    }

    @Test
    public void columnsBecomeTabsWithPagesByOptionType() {
        String[] names = {"头条", "规划解读", "一图速览", "图解", "视频"};
        Class<?>[] pages = {TopNewsFragment.class, DynamicHomeFragment.class, SpeedDialFragment.class,
                PictureFragment.class, VideoFragment.class};
        assertEquals(5, pager.getAdapter().getCount());
        for (int i = 0; i < 5; i++) {
            assertEquals(names[i], ((TextView) strip.getChildAt(i)).getText().toString());
            // Each tab's page class follows the column's option type, listed in tab order above.
            assertSame(pages[i], pages().getItem(i).getClass());
        }
        // the first tab is selected, the others not
        int selected = 0xff65e77e, white = 0xffffffff;
        assertEquals(selected, tabColor(0));
        assertEquals(white, tabColor(4));

        // A tab tap both moves the pager and recolours the old and new tabs.
        strip.getChildAt(3).performClick();
        assertEquals(3, pager.getCurrentItem());
        assertEquals(selected, tabColor(3));
        assertEquals(white, tabColor(0));
    }

    @Test
    public void speedDialOpensACellLoadsMoreOnScrollAndShowsTheEnd() throws Exception {
        RecyclerView grid = (RecyclerView) speedDial().findViewById(R.id.recycler_view);
        // 30 cells and the footer, three to a row
        TestUtil.waitFor(() -> grid.getAdapter().getItemCount() == 31);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // The grid has items before it has views, so the looper runs until position 0 is laid out.
        frames(() -> grid.findViewHolderForAdapterPosition(0) != null);
        View cell = grid.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("一图读懂规划纲要", ((TextView) cell.findViewById(R.id.speed_item_title)).getText().toString());
        cell.performClick();
        Intent article = shadowOf(activity).getNextStartedActivity();
        assertEquals(BaseNewsContentActivity.class.getName(), article.getComponent().getClassName());
        // The first cell opens the article with DocID 3401 and its link.
        assertEquals("3401", article.getStringExtra("DocID"));
        assertEquals("http://www.news.example/a/3401.html", article.getStringExtra("LinkUrl"));

        // the second page brings the 31st cell, the third page is empty: the end footer
        scrollToEnd(grid);
        // 32 items = 31 cells plus the footer.
        TestUtil.waitFor(() -> grid.getAdapter().getItemCount() == 32);
        scrollToEnd(grid);
        // The footer sits at position 31 and is fully shown only after the empty third page.
        frames(() -> {
            RecyclerView.ViewHolder footer = grid.findViewHolderForAdapterPosition(31);
            return footer != null && footer.itemView.findViewById(R.id.ll_end).getVisibility() == View.VISIBLE;
        });
        // The empty page adds no cells.
        assertEquals(32, grid.getAdapter().getItemCount());
    }

    @Test
    public void aFailedFirstPageShowsTheEmptyViewAndItsTapRetries() throws Exception {
        String port = System.getProperty("http.proxyPort");
        // Binding to port 0 picks a free port; closing it at once leaves nothing listening, so
        // requests through the proxy are refused.
        ServerSocket closed = new ServerSocket(0);
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        closed.close();
        View page;
        try {
            page = speedDial();
            View empty = page.findViewById(R.id.speeddial_empty_view);
            TestUtil.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        } finally {
            // The port is restored before the retry so the tap below reaches the server.
            System.setProperty("http.proxyPort", port);
        }
        RecyclerView grid = (RecyclerView) page.findViewById(R.id.recycler_view);
        View empty = page.findViewById(R.id.speeddial_empty_view);
        assertEquals(View.GONE, grid.getVisibility());
        // The failed first page also shows the net_error toast.
        assertEquals(AppApplication.getInstance().getString(R.string.net_error), ShadowToast.getTextOfLatestToast());

        empty.performClick();
        TestUtil.waitFor(() -> grid.getAdapter().getItemCount() == 31);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void aSpeedDialBuiltThroughInitLoadsItsSection() {
        // The page gets its section through init and its queue from the test, rather than from
        // PlanFragment.
        SpeedDialFragment page = new SpeedDialFragment().init(Pages.column("11171322", "9"));
        page.setNetQuene(TestUtil.queue());
        TestUtil.host(page);
        RecyclerView grid = (RecyclerView) page.getView().findViewById(R.id.recycler_view);
        TestUtil.waitFor(() -> grid.getAdapter().getItemCount() == 31);
    }

    @Test
    public void leftBeforeItsColumnsOrShownAgainInANewScreenItsTabsOpenTheirPages() {
        // one left before its columns come drops their reply
        TestUtil.host(new PlanFragment()).pause().stop().destroy();
        // Gives the dropped reply time to arrive while nothing is hosting that fragment.
        TestUtil.settle(1000);

        // The same fragment instance is hosted again in a new screen, so its views are new and are
        // looked up again.
        screen.pause().stop().destroy();
        TestUtil.host(plan);
        pager = (ViewPager) plan.getView().findViewById(R.id.vp_list);
        strip = ((SlidingTabLayout) plan.getView().findViewById(R.id.scrollabletabview)).getTabStrip();
        TestUtil.waitFor(() -> strip.getChildCount() == 5);
        RecyclerView grid = (RecyclerView) speedDial().findViewById(R.id.recycler_view);
        TestUtil.waitFor(() -> grid.getAdapter().getItemCount() == 31);
    }

    @Test
    public void columnsWithoutANodeListLeaveNoPages() throws Exception {
        // a server that answers the column list with no nodes, and nothing else
        boolean[] asked = {false};
        // Port 0 on loopback picks a free local port.
        HttpServer bare = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        bare.createContext("/", ex -> {
            // Only the column-list path gets 200; any other path gets 404. The body is always
            // "{}", whose two bytes match the declared length.
            boolean columns = ex.getRequestURI().getPath().equals("/nodup/nodupdate");
            // The |= keeps the flag true once the column list has been asked for.
            asked[0] |= columns;
            ex.sendResponseHeaders(columns ? 200 : 404, 2);
            ex.getResponseBody().write("{}".getBytes());
            ex.close();
        });
        bare.start();
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", String.valueOf(bare.getAddress().getPort()));
        PlanFragment none = new PlanFragment();
        try {
            TestUtil.host(none);
            TestUtil.waitFor(() -> asked[0]);
            // The wait after the request lets the reply be handled before the page count is read.
            TestUtil.settle(1000);
        } finally {
            System.setProperty("http.proxyPort", port);
            bare.stop(0);
        }
        assertEquals(0, ((ViewPager) none.getView().findViewById(R.id.vp_list)).getAdapter().getCount());
    }

    @Test
    public void aRecreatedScreenBringsItsVideoPageBack() {
        strip.getChildAt(4).performClick();
        // Waiting for the page's view ensures the fragment has been added, so the recreate has it
        // to restore.
        TestUtil.waitFor(() -> pages().getItem(4).getView() != null);
        screen.recreate();
        // the page the system restores, with the section its host handed it
        VideoFragment videos = Pages.restored(screen.get(), VideoFragment.class);
        TestUtil.waitFor(() -> videos.getView() != null
                && Pages.rows((SwipeRecyclerView) videos.getView().findViewById(R.id.video_content)) > 0);
    }

    @Test
    public void aRecreatedScreenBringsItsHeadlinesPageBack() {
        // the first two pages are laid out
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        screen.recreate();
        TopNewsFragment headlines = Pages.restored(screen.get(), TopNewsFragment.class);
        TestUtil.waitFor(() -> headlines.getView() != null
                && Pages.rows((SwipeRecyclerView) headlines.getView().findViewById(R.id.top_list_view)) > 0);
    }
}
