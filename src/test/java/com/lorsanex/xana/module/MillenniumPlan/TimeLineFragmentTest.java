/*
 * Robolectric tests that host a TimeLineFragment for a column of type "8", wait until its
 * SwipeRecyclerView holds the expected rows, and then check the page on screen. The checks cover
 * which media blocks each row shows, the article intents that clicks start, paging in steps of
 * fifteen with its footer, and the reload view. Every page gets its own request queue from
 * TestUtil.queue. Network loss is simulated by clearing the ConnectivityManager shadow's active
 * network, and one test puts the saved network back afterwards.
 */
package com.lorsanex.xana.module.MillenniumPlan;

import static com.lorsanex.xana.TestUtil.queue;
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
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.lorsanex.xana.R;
import com.lorsanex.xana.TestUtil;
import com.lorsanex.xana.view.SwipeRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TimeLineFragmentTest {

    /**
     * The column and the queue are set before host is called, so the page already has both when it
     * is attached and its view is built.
     */
    static TimeLineFragment page(String optionId) {
        TimeLineFragment page = new TimeLineFragment();
        page.setNewsHomeChannelBean(column(optionId, "8"));
        page.setNetQuene(queue());
        return host(page);
    }

    static SwipeRecyclerView list(TimeLineFragment page) {
        return (SwipeRecyclerView) page.getView().findViewById(R.id.dispath_list);
    }

    @Test
    public void rowTypesClicksAndPagesOfFifteen() {
        // newest first: 1001 text, 1002 one picture, 1003 pictures, 1004 video, 1005 audio,
        // 1006 audio and video; 25 in all
        TimeLineFragment page = page("11171303");
        SwipeRecyclerView list = list(page);
        TestUtil.waitFor(() -> rows(list) == 15);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.horiz_line).getVisibility());
        // Each digit in shown[i] is an index into blocks, read with contains. For example, row 5
        // has "23", so video_base and audio_view_base must be visible while pic_item_icon and
        // muli_pic_base must not be. Row 0 has "", so all four blocks must be hidden.
        int[] blocks = {R.id.pic_item_icon, R.id.muli_pic_base, R.id.video_base, R.id.audio_view_base};
        String[] shown = {"", "0", "1", "2", "3", "23"};
        for (int i = 0; i < shown.length; i++) {
            for (int b = 0; b < blocks.length; b++) {
                assertEquals("row " + i, shown[i].contains("" + b), row(list, i).findViewById(blocks[b]).getVisibility() == View.VISIBLE);
            }
        }
        // On this layout the newest item's title is held by the view with id dispatch_time.
        assertEquals("雄安新区规划纲要正式发布", text(row(list, 0), R.id.dispatch_time));

        Intent text = click(row(list, 0));
        assertArticle(text, "1001", "http://www.news.example/a/1001.html");
        // The plain text row starts its article without a comment extra, while the video row sets
        // that extra to true.
        assertFalse(text.hasExtra("comment"));
        Intent video = click(row(list, 3).findViewById(R.id.video_base));
        assertArticle(video, "1004", "http://media.example/v/1004.mp4");
        assertTrue(video.getBooleanExtra("comment", false));
        assertArticle(click(row(list, 4).findViewById(R.id.audio_view_base)), "1005", "http://media.example/a/1005.mp3");
        assertArticle(click(row(list, 5).findViewById(R.id.audio_view_base)), "1006", "http://media.example/a/1006.mp3");

        // a full first page: the loading row, not the end footer
        View end = footer(list).findViewById(R.id.tv_empty);
        // With a full first page of fifteen rows, the footer shows its loading part and keeps the
        // end text hidden.
        assertEquals(View.VISIBLE, footer(list).findViewById(R.id.layout_more).getVisibility());
        assertEquals(View.GONE, end.getVisibility());
        scrollToEnd(list);
        // The second page adds the remaining 10 rows, making 25. Only the next scroll to the end,
        // which fetches an empty page, brings up the end text.
        TestUtil.waitFor(() -> rows(list) == 25);
        scrollToEnd(list);
        TestUtil.waitFor(() -> end.getVisibility() == View.VISIBLE);
        assertEquals(25, rows(list));

        // after the empty last page the rows are still there: a refresh without network keeps
        // them, with no reload view over them
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network simulates being offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        page.onRefresh();
        assertEquals(View.GONE, page.getView().findViewById(R.id.no_content).getVisibility());
    }

    @Test
    public void pagesBuiltThroughInitShowTheirOwnChannel() {
        // init is called twice on the same object and returns a second page for the other channel.
        // The first page must still load its own channel, 11171303, with fifteen rows.
        TimeLineFragment page = new TimeLineFragment().init(column("11171303", "8"));
        TimeLineFragment other = page.init(column("11179999", "8"));
        page.setNetQuene(queue());
        host(page);
        TestUtil.waitFor(() -> rows(list(page)) == 15);
        // a channel with no items: the reload view
        other.setNetQuene(queue());
        host(other);
        TestUtil.waitFor(() -> other.getView().findViewById(R.id.no_content).getVisibility() == View.VISIBLE);
    }

    @Test
    public void withoutNetworkOrOnFailureOffersReload() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved here so it can be restored before the reload click.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        TimeLineFragment page = page("11171303");
        View noContent = page.getView().findViewById(R.id.no_content);
        assertEquals(View.VISIBLE, noContent.getVisibility());
        assertEquals(string(R.string.net_error), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        shadowOf(cm).setActiveNetworkInfo(network);
        // The reload click is made with the network back, so it should fill the list and hide the
        // no_content view.
        page.getView().findViewById(R.id.reload).performClick();
        TestUtil.waitFor(() -> rows(list(page)) == 15);
        assertEquals(View.GONE, noContent.getVisibility());

        // Channel 11179901 is used for the failure case. Here the reload view must show up even
        // though a network is present.
        TimeLineFragment failing = page("11179901");
        TestUtil.waitFor(() -> failing.getView().findViewById(R.id.no_content).getVisibility() == View.VISIBLE);
    }
}
