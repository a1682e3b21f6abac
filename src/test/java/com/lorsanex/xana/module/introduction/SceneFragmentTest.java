/*
 * Tests SceneFragment's tab strip, its eight-page ViewPager, and how its pages come back after the
 * hosting activity is torn down or recreated. FragmentHost.texts gathers visible TextView strings
 * in tree order. The first test uses it to check the labels and their order, then waits for a
 * headline on the first page. The second hosts the same fragment object in a fresh activity after
 * destroying the first and checks that a pager page is attached. The third selects a later tab,
 * recreates the activity, and waits until the page fragments restored by the system show rows.
 */
package com.lorsanex.xana.module.introduction;

import static com.lorsanex.xana.module.introduction.FragmentHost.host;
import static com.lorsanex.xana.module.introduction.FragmentHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.support.v4.view.ViewPager;

import com.lorsanex.xana.R;
import com.lorsanex.xana.TestUtil;
import com.lorsanex.xana.module.dynamic.fragment.Pages;
import com.lorsanex.xana.view.SwipeRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/** SceneFragment's eight tabs; its first page, the headlines, through the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SceneFragmentTest {

    @Test
    public void eightTabsAndTheHeadlinesPage() {
        SceneFragment f = new SceneFragment();
        host(f);
        // texts walks the tab view in tree order, so this checks the order of the labels as well
        // as the labels themselves.
        assertEquals(Arrays.asList("Headlines", "Overview", "Audio Bookstore", "Cultural Heritage",
                "Historical Imprint", "Evolution", "Getting Around", "Revision Record"),
                texts(f.getView().findViewById(R.id.scene_scroll_tabview)));
        final ViewPager pager = (ViewPager) f.getView().findViewById(R.id.scene_list);
        // The adapter's page count matches the eight labels.
        assertEquals(8, pager.getAdapter().getCount());
        // the first page is the headlines of node 11170943
        TestUtil.waitFor(() -> texts(pager).contains("容东片区建设进展"));
    }

    @Test
    public void theSameScenePagesOnInANewScreen() {
        SceneFragment f = new SceneFragment();
        // The first activity is taken through pause, stop and destroy before the same
        // SceneFragment instance is hosted again.
        TestUtil.host(f).pause().stop().destroy();
        host(f);
        ViewPager pager = (ViewPager) f.getView().findViewById(R.id.scene_list);
        // Selecting page 3 makes the pager attach it, along with its neighbours.
        pager.setCurrentItem(3);
        FragmentHost.frames();
        assertTrue(((FragmentStatePagerAdapter) pager.getAdapter()).getItem(3).isAdded());
    }

    /**
     * A page without a view counts as 0 rows, so the wait below keeps polling instead of throwing.
     */
    private static int rows(Fragment page) {
        return page.getView() == null ? 0 : Pages.rows((SwipeRecyclerView) page.getView().findViewById(R.id.history_list_view));
    }

    @Test
    public void theCulturalAndHistoryPagesComeBackWhenTheScreenIsRecreated() {
        // tab 4 keeps pages 3 to 5 (up to the evolution), tab 5 pages 4 to 6 (up to getting around)
        for (int tab : new int[]{4, 5}) {
            SceneFragment f = new SceneFragment();
            // The controller is kept so the activity can be recreated later.
            ActivityController<AppCompatActivity> screen = TestUtil.host(f);
            ((ViewPager) f.getView().findViewById(R.id.scene_list)).setCurrentItem(tab);
            // A layout pass lets the pager attach the pages around the chosen tab before the
            // activity's state is saved.
            FragmentHost.frames();
            // recreate saves state and builds a new activity, which screen.get() then returns. For
            // tab 5 only HistoricalImprintFragment is checked, because pages 4 to 6 stay and the
            // CulturalInheritance page, at 3, does not.
            screen.recreate();
            // the pages the system restores, with the sections their host handed them
            TestUtil.waitFor(() -> rows(Pages.restored(screen.get(), HistoricalImprintFragment.class)) > 0
                    && (tab == 5 || rows(Pages.restored(screen.get(), CulturalInheritance.class)) > 0));
        }
    }
}
