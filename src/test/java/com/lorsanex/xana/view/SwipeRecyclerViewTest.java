/*
 * Checks SwipeRecyclerView's footer. Scrolling down to the footer row fires the load-more listener
 * once. The footer's views switch between loading, no-more and hidden as toggleLoadFooter,
 * toggleEmptyFooter and setRefresh are called. Rows, also used by RecyclerWrapAdapterTest,
 * supplies n fixed-height TextView rows labelled by data position. scrollTo drives a smooth scroll
 * to rest by stepping the paused main looper.
 */
package com.lorsanex.xana.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorsanex.xana.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SwipeRecyclerViewTest {

    /** Rows "0".."n-1", 100 px high, after the header and before the footer. */
    static class Rows extends RecyclerWrapAdapter {
        /**
         * The number of data rows only; headers and footers are added on top of it in
         * getItemCount.
         */
        final int count;

        Rows(int count) {
            this.count = count;
        }

        @Override
        public int getItemCount() {
            // The item count includes the wrapper's headers and footers, while the subclass
            // supplies only its data rows.
            return getHeadersCount() + getFootersCount() + count;
        }

        @Override
        public RecyclerView.ViewHolder dealCreateViewHolder(ViewGroup parent, int viewType) {
            TextView row = new TextView(parent.getContext());
            // A fixed 100 px height keeps layout predictable, so where a scroll stops does not
            // depend on text measurement.
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
            // The holder only wraps the row; all text is set in dealBindViewHolder.
            return new BaseRecyclerAdapter.BaseRecyclerViewHolder(row);
        }

        @Override
        public void dealBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            ((TextView) viewHolder.itemView).setText(String.valueOf(position));
        }
    }

    static void scrollTo(RecyclerView list, int position) {
        list.smoothScrollToPosition(position);
        // Steps the clock 16 ms at a time, about one frame, until the scroll is idle. It stops
        // after at most 200 steps (3.2 s of clock time), so a scroll that never settles cannot
        // hang the test.
        for (int i = 0; i < 200 && list.getScrollState() != RecyclerView.SCROLL_STATE_IDLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        // A last idle runs whatever was posted when the scroll stopped, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadMoreFiresWhenScrollingStopsOnTheFooter() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        SwipeRecyclerView list = new SwipeRecyclerView(activity);
        activity.setContentView(list);
        final int[] loads = {0};
        // A one-slot array is used because the lambda cannot change a local int.
        list.setOnLoadMoreListener(() -> loads[0]++);
        list.setAdapter(new Rows(30));
        // a full first page came back: the loading row shows at the end
        list.toggleLoadFooter(true);
        // Lets the rows and the footer lay out before any scrolling.
        shadowOf(Looper.getMainLooper()).idle();

        // Scrolling to row 10 stops short of the footer, so no load is expected yet.
        scrollTo(list.getListView(), 10);
        assertEquals(0, loads[0]);
        // 30 rows and the footer: the footer is item 30
        scrollTo(list.getListView(), 30);
        // Exactly one load for the whole scroll to the footer, not one per frame.
        assertEquals(1, loads[0]);
    }

    @Test
    public void footerShowsLoadingOrNoMore() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        SwipeRecyclerView list = new SwipeRecyclerView(activity);
        activity.setContentView(list);
        // Two rows only; with no toggle call yet, the loading row is expected hidden.
        list.setAdapter(new Rows(2));
        shadowOf(Looper.getMainLooper()).idle();
        // Both views are found inside the list's own hierarchy, which the test name ties to the
        // loading row and the no-more text.
        View more = list.findViewById(R.id.layout_more);
        View empty = list.findViewById(R.id.tv_empty);
        assertEquals(View.GONE, more.getVisibility());

        list.toggleLoadFooter(true);
        assertEquals(View.VISIBLE, more.getVisibility());
        // Showing the no-more text hides the loading row, so the two are never visible together
        // here.
        list.toggleEmptyFooter(true);
        assertEquals(View.GONE, more.getVisibility());
        assertEquals(View.VISIBLE, empty.getVisibility());
        // no loading row while the list is refreshing
        list.toggleEmptyFooter(false);
        list.setRefresh(true);
        // While the list is refreshing, toggleLoadFooter(true) leaves the loading row hidden.
        list.toggleLoadFooter(true);
        assertEquals(View.GONE, more.getVisibility());
        assertEquals(View.GONE, empty.getVisibility());
    }
}
