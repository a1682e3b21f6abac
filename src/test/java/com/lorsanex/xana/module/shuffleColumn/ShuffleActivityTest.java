/*
 * Tests the column arrangement screen end to end. Columns are written into the trend column table,
 * and ShuffleActivity lays them out as buttons in a scroll view. Taps move a column between the
 * subscribed and unsubscribed groups, and drags reorder it. The right button then stores the
 * result. The server runs once for the class because the start-up column task also writes this
 * table; the test waits for that task first so its own rows are not overwritten afterwards.
 */
package com.lorsanex.xana.module.shuffleColumn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;

import com.lorsanex.xana.AppApplication;
import com.lorsanex.xana.R;
import com.lorsanex.xana.TestUtil;
import com.lorsanex.xana.db.LanMuDataHelper;
import com.lorsanex.xana.model.BaseType;
import com.lorsanex.xana.model.TrendColumnData;
import com.lorsanex.xana.module.affairs.GetAllColumnsTaskTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShuffleActivityTest {

    @BeforeClass
    public static void startServer() {
        TestUtil.server();
    }

    /**
     * Builds a type-1 column whose id and name are both the given name; subscribed picks its group
     * and order its place.
     */
    private static TrendColumnData column(String name, boolean subscribed, int order) {
        TrendColumnData column = new TrendColumnData();
        column.setOptionId(name);
        column.setOptionName(name);
        column.setOptionType("1");
        column.setIsFrom("1");
        column.setSubcribe(subscribed);
        column.setOrder(order);
        return column;
    }

    /**
     * Finds a column by its button text among the desk's direct children, and fails the test if
     * none matches.
     */
    private static Button button(ViewGroup desk, String name) {
        for (int i = 0; i < desk.getChildCount(); i++) {
            View child = desk.getChildAt(i);
            if (child instanceof Button && ((Button) child).getText().toString().equals(name)) return (Button) child;
        }
        throw new AssertionError("no button " + name);
    }

    /**
     * Every event is at y 10 and is followed by draining the main looper, so work posted by the
     * touch finishes before the next step.
     */
    private static void touch(View v, int action, float x) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, 10, 0);
        v.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Name and order joined, e.g. C with order 0 gives C0, so one list comparison checks both.
     */
    private static List<String> names(ArrayList<TrendColumnData> columns) {
        List<String> out = new ArrayList<>();
        for (TrendColumnData c : columns) out.add(c.getOptionName() + c.getOrder());
        return out;
    }

    @Test
    public void tappedAndDraggedColumnsAreStoredInTheirNewPlacesOnDone() {
        // the start-up column task writes the table first; then the columns of this test
        TestUtil.waitFor(() -> GetAllColumnsTaskTest.columns().size() > 0);
        LanMuDataHelper helper = new LanMuDataHelper(AppApplication.getInstance()).open();
        // A, B and C are subscribed at orders 0 to 2, and D is unsubscribed at 3.
        helper.insertAllColumnDatas("_trend_column_info", new ArrayList<BaseType>(Arrays.asList(
                column("A", true, 0), column("B", true, 1), column("C", true, 2), column("D", false, 3))), true);
        helper.close();

        ShuffleActivity activity = Robolectric.buildActivity(ShuffleActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup desk = (ViewGroup) ((ScrollView) activity.findViewById(R.id.scroller)).getChildAt(0);

        // a tap moves a column to the other group: A out, D in at the end
        Button a = button(desk, "A");
        touch(a, MotionEvent.ACTION_DOWN, 10);
        touch(a, MotionEvent.ACTION_UP, 10);
        // With A moved out, clicking D moves it into the subscribed group at the end, which leaves
        // B, C, D.
        button(desk, "D").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // a drag one cell to the left puts C first
        Button c = button(desk, "C");
        // One cell's width, measured as the gap from C to D, which now sits right after C.
        int cell = button(desk, "D").getLeft() - c.getLeft();
        assertTrue(cell > 0);
        touch(c, MotionEvent.ACTION_DOWN, 10);
        // Moving one cell to the left swaps C with B, the column before it, giving C, B, D.
        touch(c, MotionEvent.ACTION_MOVE, 10 - cell);
        touch(c, MotionEvent.ACTION_UP, 10 - cell);
        // After the drag ends, the button's translation is back to zero, so it has settled in its
        // cell.
        assertEquals(0f, c.getTranslationX(), 0f);

        activity.findViewById(R.id.right_button).performClick();
        assertTrue(activity.isFinishing());
        LanMuDataHelper stored = new LanMuDataHelper(AppApplication.getInstance()).open();
        // Argument 1 reads the subscribed group and 0 the other; orders run on across both,
        // subscribed first: C0, B1, D2, then A3 for the only unsubscribed column.
        assertEquals(Arrays.asList("C0", "B1", "D2"), names(stored.getTrendSectionsListInfo(1)));
        assertEquals(Arrays.asList("A3"), names(stored.getTrendSectionsListInfo(0)));
        stored.close();
    }
}
