/*
 * Starts government-service screens directly with Robolectric and checks their lists against the
 * test server, which is started once for the class. Helper methods unwrap each SwipeRecyclerView
 * and count rows without footers. They idle the main looper before reading a row, so the row is
 * bound and laid out. The test also checks that two policy screens page independently and that the
 * mechanism screen's back button finishes it.
 */
package com.lorsanex.xana.module.governmentService;

import static com.lorsanex.xana.CommonSingleActivityTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lorsanex.xana.R;
import com.lorsanex.xana.TestUtil;
import com.lorsanex.xana.module.news.SpecialNewsContentActivity;
import com.lorsanex.xana.view.RecyclerWrapAdapter;
import com.lorsanex.xana.view.SwipeRecyclerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The screens nothing opens, started by their intents. */
@RunWith(RobolectricTestRunner.class)
public class GovernmentScreensTest {

    @BeforeClass
    public static void startServer() {
        TestUtil.server();
    }

    private static RecyclerView list(Activity a, int id) {
        return ((SwipeRecyclerView) a.findViewById(id)).getListView();
    }

    private static int rows(Activity a, int id) {
        RecyclerWrapAdapter adapter = (RecyclerWrapAdapter) list(a, id).getAdapter();
        // The wrap adapter's count includes footer rows, so they are subtracted to count only data
        // rows.
        return adapter.getItemCount() - adapter.getFootersCount();
    }

    private static String text(Activity a, int list, int row, int id) {
        // Running pending main-thread work first gets the rows laid out; findViewByPosition
        // returns null for a position that has no view.
        shadowOf(Looper.getMainLooper()).idle();
        View v = list(a, list).getLayoutManager().findViewByPosition(row);
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void publicInformationPolicyAndMechanismScreens() {
        InformationPublicActivity info = Robolectric.buildActivity(InformationPublicActivity.class).setup().get();
        // The screen loads on setup; three rows come back.
        TestUtil.waitFor(() -> rows(info, R.id.information_public) == 3);
        // oldest first; a picture marks an announcement
        assertEquals("关于征集新区建设意见的公告", text(info, R.id.information_public, 0, R.id.infor_title));
        assertEquals("[" + info.getString(R.string.information_announcement) + "]",
                text(info, R.id.information_public, 0, R.id.infor_type));
        assertEquals("[" + info.getString(R.string.information_notify) + "]",
                text(info, R.id.information_public, 1, R.id.infor_type));

        // a second policy screen starts again from page 1, and a refresh of the first stays on the first
        PolicyActivity[] policies = new PolicyActivity[2];
        // Each of the two screens must get page 1 on its own, with the same first row and the same
        // DocID on click.
        for (int i = 0; i < 2; i++) {
            PolicyActivity policy = policies[i] = Robolectric.buildActivity(PolicyActivity.class).setup().get();
            TestUtil.waitFor(() -> rows(policy, R.id.policy_list) == 3);
            assertEquals("新区管委会", text(policy, R.id.policy_list, 0, R.id.policy_original));
            list(policy, R.id.policy_list).getLayoutManager().findViewByPosition(0).performClick();
            assertEquals("3501", started(policy, SpecialNewsContentActivity.class).getStringExtra("DocID"));
        }
        // Refreshing the first screen sets only its own list refreshing.
        policies[0].onRefresh();
        assertTrue(((SwipeRecyclerView) policies[0].findViewById(R.id.policy_list)).isRefreshing());
        assertFalse(((SwipeRecyclerView) policies[1].findViewById(R.id.policy_list)).isRefreshing());

        MechanismActivity mechanism = Robolectric.buildActivity(MechanismActivity.class).setup().get();
        assertEquals(mechanism.getString(R.string.internal_mechanism),
                ((TextView) mechanism.findViewById(R.id.top_title)).getText().toString());
        // The top-left button finishes the screen.
        mechanism.findViewById(R.id.left_top_button).performClick();
        assertTrue(mechanism.isFinishing());
    }
}
