package com.lorsanex.xana.module.dynamic.fragment;

import static com.lorsanex.xana.module.dynamic.fragment.Pages.assertArticle;
import static com.lorsanex.xana.module.dynamic.fragment.Pages.click;
import static com.lorsanex.xana.module.dynamic.fragment.Pages.column;
import static com.lorsanex.xana.module.dynamic.fragment.Pages.footer;
import static com.lorsanex.xana.module.dynamic.fragment.Pages.host;
import static com.lorsanex.xana.module.dynamic.fragment.Pages.row;
import static com.lorsanex.xana.module.dynamic.fragment.Pages.rows;
import static com.lorsanex.xana.module.dynamic.fragment.Pages.scrollToEnd;
import static com.lorsanex.xana.module.dynamic.fragment.Pages.string;
import static com.lorsanex.xana.module.dynamic.fragment.Pages.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.android.volley.toolbox.Volley;
import com.lorsanex.xana.R;
import com.lorsanex.xana.TestUtil;
import com.lorsanex.xana.view.SwipeRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DynamicHomeFragmentTest {

    static DynamicHomeFragment page(String optionId, String optionType) {
        DynamicHomeFragment page = new DynamicHomeFragment();
        page.setNewsHomeChannelBean(column(optionId, optionType), column(optionId, optionType), optionType);
        page.setNetQuene(Volley.newRequestQueue(RuntimeEnvironment.getApplication()));
        return host(page);
    }

    static SwipeRecyclerView list(BaseSectionFragment page) {
        return (SwipeRecyclerView) page.getView().findViewById(R.id.news_content);
    }

    @Test
    public void pagesThroughTheColumnPastItsLastPage() {
        // the column holds 25 articles, 10 a page
        DynamicHomeFragment page = page("11171311", "1");
        SwipeRecyclerView list = list(page);
        TestUtil.waitFor(() -> rows(list) == 10);
        View more = footer(list).findViewById(R.id.layout_more), end = footer(list).findViewById(R.id.tv_empty);
        assertEquals(View.GONE, page.getView().findViewById(R.id.dynamic_layout_isloading).getVisibility());
        assertEquals(View.VISIBLE, more.getVisibility());
        assertEquals(View.GONE, end.getVisibility());

        scrollToEnd(list);
        TestUtil.waitFor(() -> rows(list) == 20);
        scrollToEnd(list);
        TestUtil.waitFor(() -> rows(list) == 25);
        // past the last page: the end footer and a toast
        scrollToEnd(list);
        TestUtil.waitFor(() -> end.getVisibility() == View.VISIBLE);
        assertEquals(25, rows(list));
        assertEquals(string(R.string.no_more), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, more.getVisibility());

        // pull to refresh starts again from the first page
        page.onRefresh();
        TestUtil.waitFor(() -> rows(list) == 10);
        assertEquals(View.GONE, end.getVisibility());
        assertEquals("雄安新区规划纲要正式发布", text(row(list, 0), R.id.news_home_title));
    }

    @Test
    public void emptyColumnShowsTheEmptyViewAndAFailingOneAToast() {
        DynamicHomeFragment empty = page("11179999", "1");
        TestUtil.waitFor(() -> list(empty).getVisibility() == View.GONE);
        assertTrue(empty.getView().findViewById(R.id.dynamic_empty_view).isShown());
        assertEquals(string(R.string.no_more), ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        DynamicHomeFragment failing = page("11179901", "1");
        TestUtil.waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals(string(R.string.data_error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, failing.getView().findViewById(R.id.dynamic_layout_isloading).getVisibility());
        assertFalse(list(failing).isRefreshing());
    }

    @Test
    public void rowTypesAndTheirClicks() {
        // newest first: 1001 text, 1002 one picture, 1003 three pictures, 1004 video, 1005 audio,
        // 1006 audio and video
        SwipeRecyclerView list = list(page("11171311", "1"));
        TestUtil.waitFor(() -> rows(list) == 10);
        int[] blocks = {R.id.content_layout, R.id.dynamic_sigal_pic, R.id.dynamic_pic_base, R.id.dynamic_video};
        int[] shown = {0, 1, 2, 3, 3, 3};
        for (int i = 0; i < shown.length; i++) {
            for (int b = 0; b < blocks.length; b++) {
                assertEquals("row " + i, b == shown[i], row(list, i).findViewById(blocks[b]).getVisibility() == View.VISIBLE);
            }
        }
        assertEquals(View.GONE, row(list, 3).findViewById(R.id.audio_view_base).getVisibility());
        assertEquals(View.GONE, row(list, 4).findViewById(R.id.video_layout).getVisibility());
        assertTrue(row(list, 5).findViewById(R.id.audio_view_base).isShown() && row(list, 5).findViewById(R.id.video_layout).isShown());

        Intent text = click(row(list, 0));
        assertArticle(text, "1001", "http://www.news.example/a/1001.html");
        assertTrue(text.getBooleanExtra("comment", false));
        assertArticle(click(row(list, 3).findViewById(R.id.video_layout)), "1004", "http://media.example/v/1004.mp4");
        assertArticle(click(row(list, 4).findViewById(R.id.audio_view_base)), "1005", "http://media.example/a/1005.mp3");
        assertArticle(click(row(list, 5).findViewById(R.id.audio_view_base)), "1006", "http://media.example/a/1006.mp3");
    }
}
