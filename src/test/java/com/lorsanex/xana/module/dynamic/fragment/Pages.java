package com.lorsanex.xana.module.dynamic.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lorsanex.xana.TestUtil;
import com.lorsanex.xana.model.TrendColumnData;
import com.lorsanex.xana.module.news.BaseNewsContentActivity;
import com.lorsanex.xana.view.RecyclerWrapAdapter;
import com.lorsanex.xana.view.SwipeRecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * For the tests of the Chinese tabs 1 and 2: hosts a page in a plain activity (the app hosts them
 * in FrameworkActivity) and reads its list rows and the screen a click opens.
 */
public final class Pages {

    private Pages() {
    }

    public static <F extends Fragment> F host(F page) {
        TestUtil.server();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        return page;
    }

    public static TrendColumnData column(String optionId, String optionType) {
        TrendColumnData column = new TrendColumnData();
        column.setOptionId(optionId);
        column.setOptionName(optionId);
        column.setOptionType(optionType);
        return column;
    }

    /** TestUtil.waitFor, letting frames pass too: pagers add their pages on a frame. */
    public static void await(Callable<Boolean> condition) {
        TestUtil.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            return condition.call();
        });
    }

    /** The page of that type the host's pager shows, once it has its view. */
    public static <F extends Fragment> F shown(Fragment host, Class<F> type) {
        Fragment[] found = {null};
        await(() -> {
            for (Fragment page : host.getChildFragmentManager().getFragments()) {
                if (type.isInstance(page) && page.getView() != null) {
                    found[0] = page;
                }
            }
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    /** The data rows the list holds, headers and footers left out. */
    public static int rows(SwipeRecyclerView list) {
        RecyclerWrapAdapter adapter = (RecyclerWrapAdapter) list.getListView().getAdapter();
        return adapter.getItemCount() - adapter.getHeadersCount() - adapter.getFootersCount();
    }

    /** Scrolls to the end the way a finger would; the list asks for more when it stops there. */
    public static void scrollToEnd(SwipeRecyclerView list) {
        RecyclerView view = list.getListView();
        view.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(32));
        view.smoothScrollBy(0, 100000);
        for (int i = 0; i < 300 && (i == 0 || view.getScrollState() != RecyclerView.SCROLL_STATE_IDLE); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view of data row position, scrolled into sight. */
    public static View row(SwipeRecyclerView list, int position) {
        RecyclerView view = list.getListView();
        int at = position + ((RecyclerWrapAdapter) view.getAdapter()).getHeadersCount();
        view.scrollToPosition(at);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(32));
        return view.findViewHolderForAdapterPosition(at).itemView;
    }

    /** The list's footer (the loading row and the end text), scrolled into sight. */
    public static View footer(SwipeRecyclerView list) {
        RecyclerView view = list.getListView();
        int last = view.getAdapter().getItemCount() - 1;
        view.scrollToPosition(last);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(32));
        return view.findViewHolderForAdapterPosition(last).itemView;
    }

    public static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    public static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The article screen of [E], with the extras it reads. */
    public static void assertArticle(Intent opened, String docId, String linkUrl) {
        assertEquals(BaseNewsContentActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(docId, opened.getStringExtra("DocID"));
        assertEquals(linkUrl, opened.getStringExtra("LinkUrl"));
        assertTrue(opened.hasExtra("Title") && opened.hasExtra("IsLink") && opened.hasExtra("picLink"));
    }

    /** Clicks the view and returns the screen it started, or null. */
    public static Intent click(View view) {
        view.performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
