/*
 * Hosts a DynamicFragment and checks that its pager builds five pages, in node order, from the
 * columns of three nodes. Each page's class and tab name are checked by Pages.assertTabs. The test
 * waits until the shown pages hold their rows, moves to the fifth page, and checks that the video
 * list loads. The selected tab must turn green while the first tab turns back to white.
 */
package com.lorsanex.xana.module.dynamic.fragment;

import static com.lorsanex.xana.module.dynamic.fragment.Pages.assertTabs;
import static com.lorsanex.xana.module.dynamic.fragment.Pages.host;
import static com.lorsanex.xana.module.dynamic.fragment.Pages.shown;
import static com.lorsanex.xana.module.dynamic.fragment.Pages.tab;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.lorsanex.xana.R;
import com.lorsanex.xana.module.MillenniumPlan.TopNewsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DynamicFragmentTest {

    @Test
    public void columnsOfTheThreeNodesBecomePagesByType() {
        DynamicFragment dynamic = host(new DynamicFragment());
        // node1, then node2, then node3
        assertTabs(dynamic, R.id.vp_list, R.id.scrollabletabview,
                new Class<?>[]{TopNewsFragment.class, DynamicHomeFragment.class, DynamicHomeFragment.class,
                        PictureFragment.class, VideoFragment.class},
                new String[]{"头条", "雄安动态", "媒体聚焦", "图片", "视频"});
        // the pages shown load their columns
        shown(dynamic, TopNewsFragment.class, R.id.top_list_view, 6);
        // Only pages the pager has created are found among the child fragments. The video page is
        // therefore checked after moving to it.
        shown(dynamic, DynamicHomeFragment.class, R.id.news_content, 10);

        ((ViewPager) dynamic.getView().findViewById(R.id.vp_list)).setCurrentItem(4);
        // Running the main looper lets the pager act on the page change before the video page is
        // searched for.
        shadowOf(Looper.getMainLooper()).idle();
        shown(dynamic, VideoFragment.class, R.id.video_content, 4);
        assertEquals(Color.parseColor("#65E77E"), tab(dynamic, R.id.scrollabletabview, 4).getCurrentTextColor());
        assertEquals(Color.WHITE, tab(dynamic, R.id.scrollabletabview, 0).getCurrentTextColor());
    }
}
