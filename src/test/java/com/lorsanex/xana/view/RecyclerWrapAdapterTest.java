/*
 * Checks WrapRecyclerView's header and footer handling, using the Rows adapter from
 * SwipeRecyclerViewTest. After layout the children run header, three rows, footer. Each row is
 * bound with its data position rather than its adapter position. Removing the header shifts every
 * row up by one.
 */
package com.lorsanex.xana.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecyclerWrapAdapterTest {

    /**
     * The cast holds only for row children, which Rows builds as TextViews.
     */
    private static String text(WrapRecyclerView list, int child) {
        return ((TextView) list.getChildAt(child)).getText().toString();
    }

    @Test
    public void rowsSitBetweenTheHeaderAndTheFooterAndBindDataPositions() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        WrapRecyclerView list = new WrapRecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);
        TextView header = new TextView(activity);
        TextView footer = new TextView(activity);
        list.addHeaderView(header);
        list.addFootView(footer);
        SwipeRecyclerViewTest.Rows adapter = new SwipeRecyclerViewTest.Rows(3);
        list.setWrapAdapter(adapter);
        // the same header again replaces itself
        list.addHeaderView(header);
        // Idling the main looper runs the pending layout pass, so getChildCount sees the bound
        // rows.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, adapter.getHeadersCount());
        assertEquals(1, adapter.getFootersCount());
        // The 5 children are 1 header, 3 rows and 1 footer, which also shows that the repeated
        // header was not counted twice.
        assertEquals(5, list.getChildCount());
        assertSame(header, list.getChildAt(0));
        // Child 1 reads "0" because Rows writes the position it is given, so the wrapper passes
        // the row's index without the header.
        assertEquals("0", text(list, 1));
        assertEquals("2", text(list, 3));
        assertSame(footer, list.getChildAt(4));

        list.removeHeaderView();
        shadowOf(Looper.getMainLooper()).idle();
        // With the header gone there are 4 children: the first row moves to index 0 and the footer
        // to index 3.
        assertEquals(4, list.getChildCount());
        assertEquals("0", text(list, 0));
        assertSame(footer, list.getChildAt(3));
    }
}
