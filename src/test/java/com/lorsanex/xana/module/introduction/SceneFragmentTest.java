package com.lorsanex.xana.module.introduction;

import static com.lorsanex.xana.module.introduction.FragmentHost.host;
import static com.lorsanex.xana.module.introduction.FragmentHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.lorsanex.xana.R;
import com.lorsanex.xana.TestUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** SceneFragment's eight tabs; its first page, the headlines, through the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SceneFragmentTest {

    @Test
    public void eightTabsAndTheHeadlinesPage() {
        SceneFragment f = new SceneFragment();
        host(f);
        assertEquals(Arrays.asList("Headlines", "Overview", "Audio Bookstore", "Cultural Heritage",
                "Historical Imprint", "Evolution", "Getting Around", "Revision Record"),
                texts(f.getView().findViewById(R.id.scene_scroll_tabview)));
        final ViewPager pager = (ViewPager) f.getView().findViewById(R.id.scene_list);
        assertEquals(8, pager.getAdapter().getCount());
        // the first page is the headlines of node 11170943
        TestUtil.waitFor(() -> texts(pager).contains("容东片区建设进展"));
    }

    @Test
    public void theSameScenePagesOnInANewScreen() {
        SceneFragment f = new SceneFragment();
        TestUtil.host(f).pause().stop().destroy();
        host(f);
        ViewPager pager = (ViewPager) f.getView().findViewById(R.id.scene_list);
        pager.setCurrentItem(3);
        FragmentHost.frames();
        assertTrue(((FragmentStatePagerAdapter) pager.getAdapter()).getItem(3).isAdded());
    }
}
