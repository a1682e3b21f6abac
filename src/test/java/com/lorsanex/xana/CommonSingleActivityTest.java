/*
 * Drives CommonSingleActivity, a list screen set up by the intent extras acTitle, channelAddress
 * and type, against the server TestUtil starts once for the class. Static helpers do the shared
 * work: open a screen, reach the RecyclerView inside its SwipeRecyclerView, count article rows,
 * scroll a position into view, and read the next intent the screen started. The tests poll the
 * main looper through TestUtil until rows arrive. They cover paging to the end, the type-dependent
 * row layouts and click targets, the mechanism sub-list, an empty channel, a refresh that races a
 * load-more, and request threads ending when the screen is destroyed.
 */
package com.lorsanex.xana;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.bumptech.glide.request.Request;
import com.lorsanex.xana.module.news.BaseNewsContentActivity;
import com.lorsanex.xana.view.RecyclerWrapAdapter;
import com.lorsanex.xana.view.SwipeRecyclerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class CommonSingleActivityTest {

    @BeforeClass
    public static void startServer() {
        // Runs once before any test in the class. The screens' requests are answered by this
        // server.
        TestUtil.server();
    }

    public static CommonSingleActivity open(Intent intent) {
        return Robolectric.buildActivity(CommonSingleActivity.class, intent).setup().get();
    }

    /**
     * Type picks the list kind. The tests below use 1 for the commented article list, 2 for
     * articles without comments, 3 for mechanisms and 5 for leaders.
     */
    public static CommonSingleActivity open(String title, String channel, int type) {
        return open(new Intent(RuntimeEnvironment.getApplication(), CommonSingleActivity.class)
                .putExtra("acTitle", title).putExtra("channelAddress", channel).putExtra("type", type));
    }

    public static RecyclerView list(Activity a) {
        return ((SwipeRecyclerView) a.findViewById(R.id.common_listview)).getListView();
    }

    /** Article rows in the list, footers left out. */
    public static int rows(Activity a) {
        RecyclerWrapAdapter adapter = (RecyclerWrapAdapter) list(a).getAdapter();
        // The wrapper adapter's count includes headers and footers, so both are subtracted. For
        // example, 12 items with no header and 2 footers give 10 rows.
        return adapter.getItemCount() - adapter.getHeadersCount() - adapter.getFootersCount();
    }

    public static View row(Activity a, int position) {
        RecyclerView list = list(a);
        // A row off screen has no view. Scrolling and then idling the main looper lets layout run,
        // so findViewByPosition can return it instead of null.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.getLayoutManager().findViewByPosition(position);
    }

    public static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    public static Intent started(Activity a, Class<?> screen) {
        // Each call takes the next started intent in order. The assertion fails if a different
        // screen was started.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void normalListPagesToTheEndAndOpensArticlesWithComments() {
        CommonSingleActivity a = open("互动回音", "11171075", 1);
        // The first page holds 10 rows.
        TestUtil.waitFor(() -> rows(a) == 10);
        assertEquals("互动回音", ((TextView) a.findViewById(R.id.top_title)).getText().toString());
        assertEquals("雄安新区规划纲要正式发布", text(row(a, 0), R.id.news_home_title));
        // IntroTitle 2: the one-picture layout
        assertEquals(View.VISIBLE, row(a, 1).findViewById(R.id.dynamic_sigal_pic).getVisibility());
        assertEquals("白洋淀生态修复工程启动", text(row(a, 1), R.id.pic_signal_title));

        // Each onLoadMore asks for the next page. Here the pages give 10, 10, 5 and then nothing,
        // so the count goes 10, 20, 25 and ends with the no_more toast.
        a.onLoadMore();
        TestUtil.waitFor(() -> rows(a) == 20);
        // a three-picture row bound again to a two-picture one lets go of its third picture
        View three = row(a, 2);
        ImageView third = (ImageView) three.findViewById(R.id.pic_3);
        // Glide keeps its Request in the view's tag. Waiting for isComplete makes sure the third
        // picture was set before the rebind, so the drawable comparison below is meaningful.
        TestUtil.waitFor(() -> ((Request) third.getTag()).isComplete());
        Drawable shown = third.getDrawable();
        // Binds adapter position 10, a two-picture article, into the three-picture row's holder
        // directly rather than by scrolling.
        list(a).getAdapter().onBindViewHolder(list(a).getChildViewHolder(three), 10);
        TestUtil.settle(200);
        assertEquals("安新县开展环境整治行动", text(three, R.id.dynamic_title));
        // A different drawable shows the old third picture was replaced on rebind.
        assertNotSame(shown, third.getDrawable());
        a.onLoadMore();
        TestUtil.waitFor(() -> rows(a) == 25);
        a.onLoadMore();
        TestUtil.waitFor(() -> a.getString(R.string.no_more).equals(ShadowToast.getTextOfLatestToast()));
        // The last onLoadMore added no rows.
        assertEquals(25, rows(a));

        row(a, 0).findViewById(R.id.mnewscontentlayout).performClick();
        Intent article = started(a, BaseNewsContentActivity.class);
        // The article list of type 1 passes the row's DocID and comment=true to the article
        // screen.
        assertEquals("1001", article.getStringExtra("DocID"));
        assertTrue(article.getBooleanExtra("comment", false));
        // audio of type 5 links its SubTitle, of type 6 its keyword
        row(a, 4).findViewById(R.id.audio_view_base).performClick();
        assertEquals("http://media.example/a/1005.mp3", started(a, BaseNewsContentActivity.class).getStringExtra("LinkUrl"));
        row(a, 5).findViewById(R.id.audio_view_base).performClick();
        assertEquals("http://media.example/a/1006.mp3", started(a, BaseNewsContentActivity.class).getStringExtra("LinkUrl"));
    }

    @Test
    public void noCommentAndLeaderListsOpenArticlesWithoutComments() {
        // Type 2 opens the same article rows, but without comments.
        CommonSingleActivity a = open("机构介绍", "11171057", 2);
        TestUtil.waitFor(() -> rows(a) == 10);
        row(a, 0).findViewById(R.id.mnewscontentlayout).performClick();
        // The default passed here is true, so reading false proves the extra was written as false.
        assertFalse(started(a, BaseNewsContentActivity.class).getBooleanExtra("comment", true));

        CommonSingleActivity leaders = open("领导信息", "11171058", 5);
        TestUtil.waitFor(() -> rows(leaders) == 3);
        View first = row(leaders, 0);
        assertEquals("张建新", text(first, R.id.leader_name));
        assertEquals("新区管委会主任", text(first, R.id.leader_job));
        assertEquals(View.VISIBLE, leaders.findViewById(R.id.tv_empty).getVisibility());
        // In the leader list the whole row is the click target, not mnewscontentlayout.
        first.performClick();
        Intent article = started(leaders, BaseNewsContentActivity.class);
        assertEquals("3601", article.getStringExtra("DocID"));
        assertFalse(article.getBooleanExtra("comment", true));
    }

    @Test
    public void mechanismRowOpensItsSubListAndTheFirstListKeepsItsChannel() {
        // nodes is static and outlives screens. Clearing it makes the wait below depend on this
        // screen's own load, not one left by an earlier test.
        CommonSingleActivity.nodes = null;
        CommonSingleActivity a = open("内设机构", "11171059", 3);
        TestUtil.waitFor(() -> rows(a) == 3 && CommonSingleActivity.nodes != null);
        assertEquals("党政机构", text(row(a, 0), R.id.mechanism_name));
        // the row without a picture, bound again to one with a picture, shows its icon
        View last = row(a, 2);
        // Position 0 has a picture. Binding it into the last row, which had none, checks that the
        // icon is set back to VISIBLE.
        list(a).getAdapter().onBindViewHolder(list(a).getChildViewHolder(last), 0);
        assertEquals(View.VISIBLE, last.findViewById(R.id.mechanism_icon).getVisibility());

        row(a, 0).findViewById(R.id.mechanism_touch_layout).performClick();
        // A mechanism row opens another CommonSingleActivity of type 2, with the node's title and
        // channel.
        Intent sub = started(a, CommonSingleActivity.class);
        assertEquals("党政机构", sub.getStringExtra("acTitle"));
        assertEquals("11171331", sub.getStringExtra("channelAddress"));
        assertEquals(2, sub.getIntExtra("type", 0));
        // A second screen instance is created here. The refresh below checks that the first screen
        // did not take on this one's channel.
        CommonSingleActivity subList = open(sub);
        TestUtil.waitFor(() -> rows(subList) == 10);

        // back on the first screen, a refresh still loads its own channel
        a.onRefresh();
        // settle is used rather than waitFor because the row count is 3 both before and after. The
        // text of row 1 confirms the mechanism channel was loaded again.
        TestUtil.settle(500);
        assertEquals(3, rows(a));
        assertEquals("群团组织", text(row(a, 1), R.id.mechanism_name));
    }

    @Test
    public void emptyChannelShowsTheEmptyView() {
        CommonSingleActivity a = open("空", "11179999", 1);
        // The empty channel ends with the no_more toast, after which the empty view replaces the
        // list.
        TestUtil.waitFor(() -> a.getString(R.string.no_more).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, a.findViewById(R.id.information_empty_view).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.common_listview).getVisibility());
    }

    @Test
    public void aRefreshWhileMoreIsLoadingStartsAgainAtTheFirstPage() throws Exception {
        CommonSingleActivity a = open("互动回音", "11171075", 1);
        TestUtil.waitFor(() -> rows(a) == 10);
        a.onLoadMore();
        // Runs the load-more start on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        // the second page has come back but is not handed over yet when the user pulls to refresh
        long end = System.currentTimeMillis() + 5000;
        // Loops while the main looper stays idle, that is, until the second page's reply has
        // posted work that has not run yet. The loop gives up after five seconds.
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        // The refresh comes before that pending reply runs. The assertions expect the late second
        // page to be dropped, leaving the 10 rows of the first page.
        a.onRefresh();
        TestUtil.settle(1000);
        assertEquals(10, rows(a));
        assertEquals("雄安新区规划纲要正式发布", text(row(a, 0), R.id.news_home_title));
    }

    @Test
    public void closingTheScreenEndsItsRequestThreads() {
        ActivityController<CommonSingleActivity> screen = Robolectric.buildActivity(CommonSingleActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CommonSingleActivity.class)
                        .putExtra("acTitle", "互动回音").putExtra("channelAddress", "11171075")).setup();
        // Counts live Volley NetworkDispatcher threads before closing the screen.
        int running = dispatchers();
        screen.pause().stop().destroy();
        // Destroying the screen is expected to end four dispatcher threads, the number a default
        // Volley request queue starts.
        TestUtil.waitFor(() -> dispatchers() == running - 4);
    }

    /**
     * Counts across the whole JVM, so threads left alive by other tests are included. That is why
     * the check above compares against the earlier count rather than zero.
     */
    private static int dispatchers() {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof NetworkDispatcher && thread.isAlive()) {
                count++;
            }
        }
        return count;
    }
}
