package com.lorsanex.xana.module.MillenniumPlan;

import static com.lorsanex.xana.module.dynamic.fragment.Pages.assertArticle;
import static com.lorsanex.xana.module.dynamic.fragment.Pages.click;
import static com.lorsanex.xana.module.dynamic.fragment.Pages.column;
import static com.lorsanex.xana.module.dynamic.fragment.Pages.host;
import static com.lorsanex.xana.module.dynamic.fragment.Pages.row;
import static com.lorsanex.xana.module.dynamic.fragment.Pages.rows;
import static com.lorsanex.xana.module.dynamic.fragment.Pages.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.toolbox.Volley;
import com.lorsanex.xana.R;
import com.lorsanex.xana.TestUtil;
import com.lorsanex.xana.view.SwipeRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TopNewsFragmentTest {

    static TopNewsFragment page(String optionId) {
        TopNewsFragment page = new TopNewsFragment();
        page.setNewsHomeChannelBean(column(optionId, "7"));
        page.setNetQuene(Volley.newRequestQueue(RuntimeEnvironment.getApplication()));
        return host(page);
    }

    @Test
    public void rowsByAttrOverTheColumnBackground() {
        TopNewsFragment page = page("11170942");
        SwipeRecyclerView list = (SwipeRecyclerView) page.getView().findViewById(R.id.top_list_view);
        // of 3001 (51), 3002 (60), 3003 (62) and 3004..3008 (63): the video, the headline, four more
        TestUtil.waitFor(() -> rows(list) == 6);
        View video = row(list, 0), headline = row(list, 1);
        assertEquals(View.VISIBLE, video.findViewById(R.id.image_base).getVisibility());
        assertEquals(View.GONE, video.findViewById(R.id.news_top_content_layout).getVisibility());
        assertEquals("新区建设全面提速", text(headline, R.id.top_news_title));
        assertTrue(headline.findViewById(R.id.top_des).isShown());
        assertEquals(View.GONE, headline.findViewById(R.id.common_news_title).getVisibility());
        assertEquals("容东片区建设进展", text(row(list, 2), R.id.common_news_title));
        assertEquals("2018-04-19 09:00:00", text(row(list, 2), R.id.news_time_data));
        assertEquals("新区人才政策发布", text(row(list, 5), R.id.common_news_title));
        ImageView background = (ImageView) page.getView().findViewById(R.id.top_bg);
        TestUtil.waitFor(() -> background.getDrawable() != null);

        Intent opened = click(video);
        assertArticle(opened, "3001", "http://media.example/v/3001.mp4");
        assertTrue(opened.getBooleanExtra("comment", false));
        assertArticle(click(row(list, 2)), "3004", "http://www.news.example/a/3004.html");

        // a column with no attr 60 item: its own default background
        TopNewsFragment other = page("11171311");
        TestUtil.waitFor(() -> ((ImageView) other.getView().findViewById(R.id.top_bg)).getDrawable() != null);
    }
}
