package com.lorsanex.xana.module.dynamic.fragment;

import static com.lorsanex.xana.module.dynamic.fragment.Pages.shown;
import static com.lorsanex.xana.module.dynamic.fragment.Pages.host;
import static com.lorsanex.xana.module.dynamic.fragment.Pages.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.lorsanex.xana.R;
import com.lorsanex.xana.TestUtil;
import com.lorsanex.xana.framework.view.SlidingTabLayout;
import com.lorsanex.xana.module.MillenniumPlan.TopNewsFragment;
import com.lorsanex.xana.view.SwipeRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DynamicFragmentTest {

    static void assertRows(Fragment host, Class<? extends Fragment> type, int list, int count) {
        SwipeRecyclerView rows = (SwipeRecyclerView) shown(host, type).getView().findViewById(list);
        TestUtil.waitFor(() -> rows(rows) == count);
    }

    @Test
    public void columnsOfTheThreeNodesBecomePagesByType() {
        DynamicFragment dynamic = host(DynamicFragment.getInstance());
        ViewPager pager = (ViewPager) dynamic.getView().findViewById(R.id.vp_list);
        SlidingTabLayout tabs = (SlidingTabLayout) dynamic.getView().findViewById(R.id.scrollabletabview);
        TestUtil.waitFor(() -> pager.getAdapter().getCount() == 5);
        // node1, then node2, then node3
        Class<?>[] pages = {TopNewsFragment.class, DynamicHomeFragment.class, DynamicHomeFragment.class,
                PictureFragment.class, VideoFragment.class};
        String[] names = {"头条", "雄安动态", "媒体聚焦", "图片", "视频"};
        FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter) pager.getAdapter();
        for (int i = 0; i < pages.length; i++) {
            assertEquals(pages[i], adapter.getItem(i).getClass());
            assertEquals(names[i], ((TextView) tabs.getTabStrip().getChildAt(i)).getText().toString());
        }
        // the pages shown load their columns
        assertRows(dynamic, TopNewsFragment.class, R.id.top_list_view, 6);
        assertRows(dynamic, DynamicHomeFragment.class, R.id.news_content, 10);
        pager.setCurrentItem(4);
        shadowOf(Looper.getMainLooper()).idle();
        assertRows(dynamic, VideoFragment.class, R.id.video_content, 4);
        assertEquals(Color.parseColor("#65E77E"), ((TextView) tabs.getTabStrip().getChildAt(4)).getCurrentTextColor());
        assertEquals(Color.WHITE, ((TextView) tabs.getTabStrip().getChildAt(0)).getCurrentTextColor());
    }
}
