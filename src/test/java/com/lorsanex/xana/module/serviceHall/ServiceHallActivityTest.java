/*
 * Walks from the service hall's tabbed grids down to the screens they start, then on to the lists
 * those screens show. Fragments and their views are found through the support FragmentManager and
 * the ViewPager adapter. Each helper returns null, GONE or an empty list while a page is not there
 * yet, so waitFor can poll it. Volley NetworkDispatcher threads are counted across the JVM to
 * check that a list screen keeps one request queue and ends its threads when destroyed.
 */
package com.lorsanex.xana.module.serviceHall;

import static com.lorsanex.xana.CommonSingleActivityTest.started;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.android.volley.NetworkDispatcher;
import com.lorsanex.xana.CommonContentActivity;
import com.lorsanex.xana.CommonSingleActivity;
import com.lorsanex.xana.R;
import com.lorsanex.xana.TestUtil;
import com.lorsanex.xana.framework.view.SlidingTabLayout;
import com.lorsanex.xana.model.NewsContentSection;
import com.lorsanex.xana.module.dynamic.adapter.NewsHomeAdapter;
import com.lorsanex.xana.view.SwipeRecyclerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The tall screen qualifier applies to every test in the class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class ServiceHallActivityTest {

    @BeforeClass
    public static void startServer() {
        TestUtil.server();
    }

    /** The grid of the hall page whose first entry is titled first, once shown. */
    private static GridView grid(FragmentActivity a, String first) {
        // getFragments can be null before any fragment is added.
        if (a.getSupportFragmentManager().getFragments() == null) return null;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // A fragment without a view is skipped, because it is either not created yet or
            // already torn down.
            if (f == null || f.getView() == null) continue;
            GridView g = (GridView) f.getView().findViewById(R.id.mechanism_gridview);
            ListAdapter ad = g.getAdapter();
            // All hall pages use the same grid id, so the page is told apart by the title of its
            // first entry.
            if (ad != null && ad.getCount() > 0 && first.equals(((NewsContentSection) ad.getItem(0)).getTitle())) {
                return g;
            }
        }
        return null;
    }

    /** The fragment of the given tab page. */
    private static Fragment page(FragmentActivity a, int page) {
        return (Fragment) ((ViewPager) a.findViewById(R.id.vp_list)).getAdapter()
                .instantiateItem((ViewPager) a.findViewById(R.id.vp_list), page);
    }

    /** The visibility of a view in the given tab page, GONE before the page has its view. */
    private static int shown(FragmentActivity a, int page, int id) {
        View v = page(a, page).getView();
        // A page whose view is not created yet reports GONE, so a wait for VISIBLE just keeps
        // polling.
        return v == null ? View.GONE : v.findViewById(id).getVisibility();
    }

    /** The article titles in the list of the given tab page. */
    private static List<String> tabList(FragmentActivity a, int page) {
        List<String> out = new ArrayList<>();
        // the tabs come with the column list, which may not be there yet
        if (((ViewPager) a.findViewById(R.id.vp_list)).getAdapter().getCount() <= page) return out;
        Fragment f = page(a, page);
        // A page fragment without a view counts as an empty list.
        if (f.getView() == null) return out;
        SwipeRecyclerView list = (SwipeRecyclerView) f.getView().findViewById(R.id.common_listview);
        for (Object s : ((NewsHomeAdapter) list.getListView().getAdapter()).getItemList()) {
            out.add(((NewsContentSection) s).getTitle());
        }
        return out;
    }

    private static Intent tabbed(String nid) {
        // Carries the same extras that a hall grid click puts on its intent, as the first test
        // checks.
        return new Intent(RuntimeEnvironment.getApplication(), BaseContentActivity.class)
                .putExtra("acTitle", "企业服务").putExtra("nid", nid);
    }

    /** Live request threads of the app's queues. */
    private static int dispatchers() {
        int n = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Volley's NetworkDispatcher is a Thread subclass, so the live ones can be counted
            // directly.
            if (t instanceof NetworkDispatcher && t.isAlive()) n++;
        }
        return n;
    }

    @Test
    public void hallDownToATabbedListOrASingleList() {
        ServiceHallActivity hall = Robolectric.buildActivity(ServiceHallActivity.class).setup().get();
        SlidingTabLayout tabs = (SlidingTabLayout) hall.findViewById(R.id.scrollabletabview);
        // Waits for three tabs and for the first page's grid to be filled.
        TestUtil.waitFor(() -> tabs.getTabStrip().getChildCount() == 3 && grid(hall, "企业服务") != null);
        GridView first = grid(hall, "企业服务");
        assertEquals(2, first.getAdapter().getCount());
        first.performItemClick(first, 0, 0);
        // The first tab's entries open the tabbed list screen.
        Intent tabbed = started(hall, BaseContentActivity.class);
        assertEquals("企业服务", tabbed.getStringExtra("acTitle"));
        assertEquals("11171341", tabbed.getStringExtra("nid"));

        // the third tab opens single lists
        ((ViewPager) hall.findViewById(R.id.vp_list)).setCurrentItem(2);
        TestUtil.waitFor(() -> grid(hall, "交通出行") != null);
        GridView third = grid(hall, "交通出行");
        third.performItemClick(third, 0, 0);
        Intent single = started(hall, CommonSingleActivity.class);
        assertEquals("交通出行", single.getStringExtra("acTitle"));
        assertEquals("11171345", single.getStringExtra("channelAddress"));

        BaseContentActivity lists = Robolectric.buildActivity(BaseContentActivity.class, tabbed).setup().get();
        SlidingTabLayout listTabs = (SlidingTabLayout) lists.findViewById(R.id.scrollabletabview);
        // All five tabs are there right after setup, without waiting.
        assertEquals(5, listTabs.getTabStrip().getChildCount());
        // attr 61 and 62 on the first two tabs
        TestUtil.waitFor(() -> tabList(lists, 0).size() == 2 && tabList(lists, 1).size() == 2);
        assertEquals("市民服务中心投入使用", tabList(lists, 0).get(0));
        assertEquals("雄安新区召开建设工作会议", tabList(lists, 1).get(0));
    }

    @Test
    public void screensComeBackAfterARecreationAndTheListsKeepOneQueue() {
        ActivityController<ServiceHallActivity> hall = Robolectric.buildActivity(ServiceHallActivity.class).setup();
        TestUtil.waitFor(() -> grid(hall.get(), "企业服务") != null);
        // After recreation, the hall must rebuild its grid with the same first entry.
        hall.recreate();
        TestUtil.waitFor(() -> grid(hall.get(), "企业服务") != null);

        int before = dispatchers();
        ActivityController<BaseContentActivity> lists = Robolectric.buildActivity(BaseContentActivity.class,
                tabbed("11171341")).setup();
        lists.pause().resume();
        // One queue's four network threads come up, and a pause and resume does not add another
        // queue.
        assertEquals(before + 4, dispatchers());
        lists.recreate();
        // The recreated screen loads its first tab again.
        TestUtil.waitFor(() -> tabList(lists.get(), 0).size() == 2);
        lists.pause().stop().destroy();
        // Destroying the screen ends all the threads it added.
        TestUtil.waitFor(() -> dispatchers() == before);
    }

    @Test
    public void tabbedListsRecoverFromAFailedFirstPageAndPageToTheirEnd() {
        // no network at first: the empty text shows and the list can still be pulled
        String port = System.getProperty("http.proxyPort");
        // Port 1 makes every proxied http request fail to connect.
        System.setProperty("http.proxyPort", "1");
        BaseContentActivity lists;
        try {
            lists = Robolectric.buildActivity(BaseContentActivity.class, tabbed("11171341")).setup().get();
            TestUtil.waitFor(() -> shown(lists, 0, R.id.information_empty_view) == View.VISIBLE);
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        // The list stays visible under the empty text so that it can still be pulled.
        assertEquals(View.VISIBLE, shown(lists, 0, R.id.common_listview));
        ((BaseContentFragment) page(lists, 0)).onRefresh();
        TestUtil.waitFor(() -> tabList(lists, 0).size() == 2);
        assertEquals(View.GONE, shown(lists, 0, R.id.information_empty_view));

        // a short last page ends the list; a reply without data too
        CommonContentActivity columns = Robolectric.buildActivity(CommonContentActivity.class, new Intent()
                .putExtra("channelAddress", "http://nodes.example/nodup/nodupdate?name=xiongan&spid=11171003")).setup().get();
        TestUtil.waitFor(() -> tabList(columns, 0).size() == 10);
        // Page 1 gave 10 rows, page 2 brings 20 and page 3 only 25. The short last page marks the
        // end.
        for (int size : new int[]{20, 25}) {
            ((BaseContentFragment) page(columns, 0)).onLoadMore();
            TestUtil.waitFor(() -> tabList(columns, 0).size() == size);
        }
        ((SwipeRecyclerView) page(columns, 0).getView().findViewById(R.id.common_listview)).scrollToPosition(25);
        TestUtil.settle(100);
        assertEquals(View.GONE, shown(columns, 0, R.id.layout_more));
        assertEquals(View.VISIBLE, shown(columns, 0, R.id.tv_empty));
        BaseContentActivity dataless = Robolectric.buildActivity(BaseContentActivity.class, tabbed("11179902")).setup().get();
        // This column's reply has no data, and its footer shows the end text too.
        TestUtil.waitFor(() -> shown(dataless, 0, R.id.tv_empty) == View.VISIBLE);
    }
}
