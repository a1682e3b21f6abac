/*
 * Drives the search screen under Robolectric by typing into its box, pressing search and reading
 * the result and history lists back from their views. setUp swaps the paused AsyncTask executor so
 * that each history lookup runs where it is started and then bumps a counter. type() waits on that
 * counter before idling the main looper, so later view reads see the lookup's outcome. Result
 * counts always include one footer row. Stored history is read straight from SearchHistoryHelper
 * under a language key, "chinese" or "english".
 */
package com.lorsanex.xana.module.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.lorsanex.xana.AppApplication;
import com.lorsanex.xana.R;
import com.lorsanex.xana.TestUtil;
import com.lorsanex.xana.db.SearchHistoryHelper;
import com.lorsanex.xana.module.news.BaseNewsContentActivity;
import com.lorsanex.xana.utils.SharedPreferencesUtil;
import com.lorsanex.xana.view.SwipeRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    private SearchActivity activity;
    /**
     * Counts finished history lookups, and type() waits for it to pass a snapshot. It is atomic
     * because a lookup can be started off the test thread (see the pool comment in the thread
     * test) while waitFor polls it here.
     */
    private final AtomicInteger lookups = new AtomicInteger();

    @Before
    public void setUp() {
        TestUtil.server();
        // history lookups run where they are started, and are counted
        ShadowPausedAsyncTask.overrideExecutor(r -> {
            // The count rises only after run() returns, so a waiter never idles the looper before
            // the lookup's work is done.
            r.run();
            lookups.incrementAndGet();
        });
    }

    private void open() {
        // setup() takes the activity through create, start and resume, so its views exist before
        // any findViewById.
        activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
    }

    /** Types into the box and waits for the history lookup that follows (half a second later for a keyword). */
    private void type(String text) {
        // The snapshot is taken before setText, so a lookup that finishes during setText already
        // satisfies the wait.
        int before = lookups.get();
        ((EditText) activity.findViewById(R.id.search_edittext)).setText(text);
        TestUtil.waitFor(() -> lookups.get() > before);
        // Runs whatever the lookup posted to the main thread, so the history list is current when
        // the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void search(String text) {
        type(text);
        // The result load is asynchronous, so callers follow this with results(n) or a wait for a
        // toast.
        activity.findViewById(R.id.search).performClick();
    }

    private RecyclerView results() {
        return ((SwipeRecyclerView) activity.findViewById(R.id.listview_search_result)).getListView();
    }

    /** Waits until the result list holds n rows (the footer not counted). */
    private RecyclerView results(int n) {
        RecyclerView list = results();
        // The adapter counts one footer row, hence n + 1. isShown also waits for the result list
        // to become visible; after a search the history list is gone (checked in the first test).
        TestUtil.waitFor(() -> list.getAdapter().getItemCount() == n + 1 && list.isShown());
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    private static void scrollToEnd(RecyclerView list) {
        // The target is the footer, the last adapter position. Reaching it is what asks for the
        // next page.
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        // The loop stops after at most 200 frames of 16 ms, about 3.2 s of looper time, so a
        // scroll that never settles cannot hang the test.
        for (int i = 0; i < 200 && list.getScrollState() != RecyclerView.SCROLL_STATE_IDLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    private RecyclerView history() {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.searchview_list);
        // Idling first lays out pending adapter changes, so view holders exist for the rows the
        // caller reads.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    private static String text(RecyclerView list, int position, int id) {
        // findViewHolderForAdapterPosition gives null for rows that are not laid out, so callers
        // only read rows already on screen.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private static List<String> stored(String version) {
        SearchHistoryHelper helper = new SearchHistoryHelper(AppApplication.getInstance());
        helper.open();
        List<String> list = helper.selectSearchInforList(version, "");
        // The helper is closed before returning; the list has already been read out of it.
        helper.close();
        return list;
    }

    @Test
    public void searchShowsAPageAndLoadMoreAppendsTheNext() {
        // With language 1 saved, the keyword is stored under "chinese", as the last line of this
        // test checks.
        SharedPreferencesUtil.saveInt("language", 1);
        open();
        search("雄安");
        RecyclerView list = results(10);
        assertEquals(View.GONE, history().getVisibility());
        assertEquals("雄安新区规划纲要正式发布", text(list, 0, R.id.textview_search_title));
        assertEquals("2018-04-21 09:00:00", text(list, 0, R.id.textview_search_time));

        // scrolling stops on the footer: page 2 holds the last 5 of the 15 hits, page 3 none
        scrollToEnd(list);
        // The first scroll brought page 2, which gives 10 + 5 = 15 rows.
        results(15);
        scrollToEnd(list);
        TestUtil.waitFor(() -> activity.getString(R.string.search_nodata_tips).equals(ShadowToast.getTextOfLatestToast()));
        // After the empty page 3 the count is 15 rows plus the footer, so nothing was appended.
        assertEquals(16, list.getAdapter().getItemCount());
        View footer = list.findViewHolderForAdapterPosition(15).itemView;
        // At the end of the list the footer hides its "more" part and shows its empty text
        // instead.
        assertEquals(View.GONE, footer.findViewById(R.id.layout_more).getVisibility());
        assertEquals(View.VISIBLE, footer.findViewById(R.id.tv_empty).getVisibility());
        assertEquals(Arrays.asList("雄安"), stored("chinese"));
    }

    @Test
    public void noResultAndEmptyKeywordOnlyToast() {
        open();
        // A keyword made only of spaces gets the no-content toast and is not stored, which the
        // next assert checks.
        search("   ");
        assertEquals(activity.getString(R.string.no_content_tips), ShadowToast.getTextOfLatestToast());
        assertEquals(0, stored("english").size());

        search("no such words");
        TestUtil.waitFor(() -> activity.getString(R.string.search_nodata_tips).equals(ShadowToast.getTextOfLatestToast()));
        // Only the footer is left when the search has no hits.
        assertEquals(1, results().getAdapter().getItemCount());
        // A keyword is stored even when its search found nothing.
        assertEquals(Arrays.asList("no such words"), stored("english"));
    }

    @Test
    public void historyOfThisLanguageFillsTheBoxAndIsDeletedOrCleared() {
        open();
        search("lake");
        results(1);
        search("Xiongan");
        results(10);
        // A Chinese entry is added directly so the history list can be shown to leave it out.
        SearchHistoryHelper helper = new SearchHistoryHelper(activity);
        helper.open();
        helper.insertSearchInfo("雄安", "chinese");
        helper.close();

        // an empty box lists this language's history, oldest first, and the clear row
        type("");
        RecyclerView list = history();
        assertTrue(list.isShown());
        // Two English keywords plus the clear row make 3. Rows are numbered from 1 in the order
        // the keywords were stored.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("1、lake", text(list, 0, R.id.search_content));
        assertEquals("2、Xiongan", text(list, 1, R.id.search_content));
        // Clicking a row puts the bare keyword into the box, without its number prefix.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("Xiongan", ((EditText) activity.findViewById(R.id.search_edittext)).getText().toString());

        // Emptying the box again reloads the history list before a row is deleted.
        type("");
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_delete).performClick();
        // The delete icon removes the row from the database at once. The list only renumbers after
        // the looper is idled below.
        assertEquals(Arrays.asList("Xiongan"), stored("english"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1、Xiongan", text(list, 0, R.id.search_content));

        // With one keyword left, the clear row is at position 1.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.delete_all).performClick();
        assertEquals(0, stored("english").size());
        // Clearing removes the history of every language, not just the shown one, and the list
        // then has no rows at all, not even the clear row.
        assertEquals(0, stored("chinese").size());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void theHistoryAdapterClearsItsList() {
        List<String> history = new ArrayList<>(Arrays.asList("lake", "clear"));
        SearchContentAdapter adapter = new SearchContentAdapter(AppApplication.getInstance(), history);
        adapter.clearData();
        assertEquals(0, adapter.getItemCount());
    }

    @Test
    public void closingTheScreenEndsItsThreads() {
        // Threads alive before the screen is built, so threadsSince can single out the screen's
        // own threads.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<SearchActivity> screen = Robolectric.buildActivity(SearchActivity.class).setup();
        activity = screen.get();
        // a keyword's history lookup is scheduled on the screen's pool
        type("lake");
        // Waits until every new thread is parked in WAITING, so the list captured next holds all
        // of them.
        TestUtil.waitFor(() -> TestUtil.threadsSince(before).stream().allMatch(t -> t.getState() == Thread.State.WAITING));
        List<Thread> running = TestUtil.threadsSince(before);
        screen.pause().stop().destroy();
        // the pool's thread and the queue's cache thread and four network threads
        TestUtil.waitFor(() -> running.stream().filter(t -> !t.isAlive()).count() == 6);
    }

    @Test
    public void aResultOpensItsArticle() {
        open();
        search("Baiyangdian");
        // This keyword has one hit. Its row opens the article screen with the hit's id, title and
        // link as extras.
        results(1).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BaseNewsContentActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("2002", intent.getStringExtra("DocID"));
        assertEquals("Baiyangdian Lake restoration begins", intent.getStringExtra("Title"));
        assertEquals("http://www.news.example/a/2002.html", intent.getStringExtra("LinkUrl"));

        BaseNewsContentActivity article = Robolectric.buildActivity(BaseNewsContentActivity.class, intent).setup().get();
        WebView web = (WebView) article.findViewById(R.id.webView);
        // The article screen adds "?app" to the link before loading it.
        assertEquals("http://www.news.example/a/2002.html?app", shadowOf(web).getLastLoadedUrl());
    }
}
