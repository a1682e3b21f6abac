package com.lorsanex.xana.module.MillenniumPlan;

import static com.lorsanex.xana.module.dynamic.fragment.Pages.assertArticle;
import static com.lorsanex.xana.module.dynamic.fragment.Pages.click;
import static com.lorsanex.xana.module.dynamic.fragment.Pages.shown;
import static com.lorsanex.xana.module.dynamic.fragment.Pages.host;
import static com.lorsanex.xana.module.dynamic.fragment.Pages.rows;
import static com.lorsanex.xana.module.dynamic.fragment.Pages.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorsanex.xana.R;
import com.lorsanex.xana.TestUtil;
import com.lorsanex.xana.framework.view.SlidingTabLayout;
import com.lorsanex.xana.module.dynamic.fragment.DynamicHomeFragment;
import com.lorsanex.xana.module.dynamic.fragment.NewsHomeFragment;
import com.lorsanex.xana.module.dynamic.fragment.PictureFragment;
import com.lorsanex.xana.module.dynamic.fragment.VideoFragment;
import com.lorsanex.xana.view.SwipeRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MillenniumPlanHomeFragmentTest {

    static final int SELECTED = Color.parseColor("#65E77E");

    static TextView tab(SlidingTabLayout tabs, int i) {
        return (TextView) tabs.getTabStrip().getChildAt(i);
    }

    @Test
    public void columnsBecomeTabsOverPagesByType() {
        MillenniumPlanHomeFragment home = host(MillenniumPlanHomeFragment.getInstance());
        ViewPager pager = (ViewPager) home.getView().findViewById(R.id.millennium_list);
        SlidingTabLayout tabs = (SlidingTabLayout) home.getView().findViewById(R.id.millennium_scroll_tabview);
        TestUtil.waitFor(() -> pager.getAdapter().getCount() == 6);
        // the "101" column is no tab: it is the banner of the "102" page
        Class<?>[] pages = {TopNewsFragment.class, NewsHomeFragment.class, TimeLineFragment.class,
                DynamicHomeFragment.class, PictureFragment.class, VideoFragment.class};
        String[] names = {"头条", "千年大计", "大事记", "规划建设", "图片", "视频"};
        FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter) pager.getAdapter();
        for (int i = 0; i < pages.length; i++) {
            assertEquals(pages[i], adapter.getItem(i).getClass());
            assertEquals(names[i], tab(tabs, i).getText().toString());
        }
        assertEquals(SELECTED, tab(tabs, 0).getCurrentTextColor());

        // the "102" page: its list, and the "101" column in its banner
        View news = shown(home, NewsHomeFragment.class).getView();
        TestUtil.waitFor(() -> rows((SwipeRecyclerView) news.findViewById(R.id.news_content)) == 10);
        assertEquals(View.GONE, news.findViewById(R.id.dynamic_layout_isloading).getVisibility());
        View banner = news.findViewById(R.id.news_banner);
        TestUtil.waitFor(() -> "千年大计 国家大事".equals(text(banner, R.id.banner_title)));
        View first = ((ViewGroup) banner.findViewById(R.id.banner_view_pager)).getChildAt(0);
        assertArticle(click(first), "3101", "http://www.news.example/a/3101.html");

        // the tab strip follows the pager
        pager.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SELECTED, tab(tabs, 3).getCurrentTextColor());
        assertEquals(Color.WHITE, tab(tabs, 0).getCurrentTextColor());
    }
}
