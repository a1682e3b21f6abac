package com.lorsanex.xana.module.dynamic.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lorsanex.xana.TestUtil;
import com.lorsanex.xana.framework.view.SlidingTabLayout;
import com.lorsanex.xana.model.TrendColumnData;
import com.lorsanex.xana.module.news.BaseNewsContentActivity;
import com.lorsanex.xana.view.RecyclerWrapAdapter;
import com.lorsanex.xana.view.SwipeRecyclerView;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Tests of tabs 1 and 2: a page hosted in a plain activity (the app uses FrameworkActivity). */
public final class Pages {

    private Pages() {
    }

    /**
     * Returns the page itself, not the controller TestUtil.host gives, so calls can be chained.
     */
    public static <F extends Fragment> F host(F page) {
        TestUtil.host(page);
        return page;
    }

    public static TrendColumnData column(String optionId, String optionType) {
        // Only the id and type are set; every other field keeps its default.
        TrendColumnData column = new TrendColumnData();
        column.setOptionId(optionId);
        column.setOptionType(optionType);
        return column;
    }

    /** TestUtil.waitFor, letting frames pass too: pagers add their pages on a frame. */
    public static void await(Callable<Boolean> condition) {
        TestUtil.waitFor(() -> {
            // Each try advances the main looper by 16 ms, about one frame.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            return condition.call();
        });
    }

    /** Waits for the columns, then checks each page's class and its tab's name. */
    public static void assertTabs(Fragment host, int pagerId, int tabsId, Class<?>[] pages, String[] names) {
        ViewPager pager = (ViewPager) host.getView().findViewById(pagerId);
        // The tabs come from columns loaded in the background, so wait until the pager holds them
        // all.
        TestUtil.waitFor(() -> pager.getAdapter().getCount() == pages.length);
        for (int i = 0; i < pages.length; i++) {
            assertEquals(pages[i], ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(i).getClass());
            assertEquals(names[i], tab(host, tabsId, i).getText().toString());
        }
    }

    public static TextView tab(Fragment host, int tabsId, int i) {
        return (TextView) ((SlidingTabLayout) host.getView().findViewById(tabsId)).getTabStrip().getChildAt(i);
    }

    /** The list of the page of that type the host's pager shows, once it holds that many rows. */
    public static SwipeRecyclerView shown(Fragment host, Class<?> type, int listId, int rows) {
        SwipeRecyclerView[] list = {null};
        await(() -> {
            // If several pages of the type have a view, the last one found is used.
            for (Fragment page : host.getChildFragmentManager().getFragments()) {
                if (type.isInstance(page) && page.getView() != null) {
                    list[0] = (SwipeRecyclerView) page.getView().findViewById(listId);
                }
            }
            return list[0] != null && rows(list[0]) == rows;
        });
        return list[0];
    }

    /**
     * The first page of that type under the fragment the screen shows in its content view: after
     * a recreation, the page the system restored, not the one its host built again.
     */
    public static <T extends Fragment> T restored(FragmentActivity screen, Class<T> type) {
        Fragment host = screen.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Returns null when the restored host holds no page of that type.
        for (Fragment page : host.getChildFragmentManager().getFragments()) {
            if (type.isInstance(page)) {
                return type.cast(page);
            }
        }
        return null;
    }

    /** The data rows the list holds, headers and footers left out. */
    public static int rows(SwipeRecyclerView list) {
        RecyclerWrapAdapter adapter = (RecyclerWrapAdapter) list.getListView().getAdapter();
        // An empty list still counts its footer, so only headers and footers are taken off.
        return adapter.getItemCount() - adapter.getHeadersCount() - adapter.getFootersCount();
    }

    /** Scrolls from the top to the end; stopping there asks for more. */
    public static void scrollToEnd(SwipeRecyclerView list) {
        RecyclerView view = list.getListView();
        // Starting from the top makes the smooth scroll actually move, so it stops at the end and
        // triggers the load-more.
        view.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(32));
        // 100000 px goes past the end of any list here, and the scroll stops at the end.
        view.smoothScrollBy(0, 100000);
        // Runs at least one frame, because the state can still read idle before the scroll starts.
        // The loop is capped at 300 frames, about 4.8 s of clock.
        for (int i = 0; i < 300 && (i == 0 || view.getScrollState() != RecyclerView.SCROLL_STATE_IDLE); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        // Then runs whatever the stop posted, such as the load-more request.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Data row position, scrolled into sight. */
    public static View row(SwipeRecyclerView list, int position) {
        return item(list, position + ((RecyclerWrapAdapter) list.getListView().getAdapter()).getHeadersCount());
    }

    /** The footer: the loading row and the end text. */
    public static View footer(SwipeRecyclerView list) {
        // The footer is always the last adapter position.
        return item(list, list.getListView().getAdapter().getItemCount() - 1);
    }

    static View item(SwipeRecyclerView list, int at) {
        // Only laid-out positions have a holder, so the item is scrolled into view first.
        list.getListView().scrollToPosition(at);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(32));
        return list.getListView().findViewHolderForAdapterPosition(at).itemView;
    }

    public static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    public static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Clicks the view and returns the screen it started, or null. */
    public static Intent click(View view) {
        view.performClick();
        // getNextStartedActivity takes the intent off the shadow's record, so each click sees only
        // the screen it started itself.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The article screen, with the extras it reads. */
    public static void assertArticle(Intent opened, String docId, String linkUrl) {
        assertEquals(BaseNewsContentActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(docId, opened.getStringExtra("DocID"));
        assertEquals(linkUrl, opened.getStringExtra("LinkUrl"));
        assertTrue(opened.hasExtra("Title") && opened.hasExtra("IsLink") && opened.hasExtra("picLink"));
    }
}
