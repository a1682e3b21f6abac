/*
 * Drives ApproachFragment in a Robolectric activity, with a Volley RequestQueue passed in through
 * setNetQuene so the test chooses which request fails and what it returns. The first test makes
 * requests for nid=11171206 throw NoConnectionError. It expects the other three lists to fill and
 * a network-error toast to show. It then lets that nid through, pulls the refresh layout with
 * synthetic touch events, and expects all four requests to go out again. Last, it taps a row and a
 * header and reads the intents they start. The second test answers that nid with a body that has
 * no data block and expects only its list to stay empty. Both tests poll with TestUtil.waitFor
 * because Volley performs requests on its own dispatcher threads.
 */
package com.lorsanex.xana.module.introduction;

import static com.lorsanex.xana.module.introduction.FragmentHost.host;
import static com.lorsanex.xana.module.introduction.FragmentHost.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.lorsanex.xana.CommonSingleActivity;
import com.lorsanex.xana.R;
import com.lorsanex.xana.TestUtil;
import com.lorsanex.xana.model.NewsContentSection;
import com.lorsanex.xana.module.news.BaseNewsContentActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The approach page: four lists, pull to refresh, and what a tap opens. */
@RunWith(RobolectricTestRunner.class)
public class ApproachFragmentTest {

    /** Drags the layout's content down by 400 px and lets go. */
    private static void pull(View layout) {
        // Every event gets the same downTime t, so the down, moves and up form one gesture.
        long t = SystemClock.uptimeMillis();
        // The drag runs down the horizontal middle of the layout.
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 10; i++) {
            // There are ten moves, each 10 ms later and 40 px lower than the last: y goes 50, 90,
            // … 410, a total drag of 400 px from the down at 10.
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, 10 + i * 40, 0));
        }
        // The up lands where the last move ended, at y=410 and t+120, so no extra distance is
        // added on release.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, 410, 0));
        // The main looper is paused under Robolectric. Idling it for a second runs the layout's
        // release animation and the refresh callback it posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * All stages share one fragment and one queue, so the order is load, pull, then taps.
     */
    @Test
    public void pullReloadsAfterAFailedListAndTheHeadersOpenTheirChannels() {
        // 民俗 (11171206) cannot be reached at first
        final boolean[] offline = {true};
        // Every request other than the blocked one goes through this real BasicNetwork.
        final Network network = new BasicNetwork(new HurlStack());
        // With NoCache every request reaches the lambda below, which acts as the queue's Network,
        // so nothing is answered from a cache.
        RequestQueue queue = new RequestQueue(new NoCache(), request -> {
            // The flag sits in a one-element array so the lambda can read a value the test flips
            // later.
            if (offline[0] && request.getUrl().contains("nid=11171206")) {
                throw new NoConnectionError();
            }
            return network.performRequest(request);
        });
        // The URLs are recorded when requests are queued, not when they finish, so the request
        // that fails still counts.
        final List<String> sent = new CopyOnWriteArrayList<>();
        queue.addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                sent.add(request.getUrl());
            }
        });
        // The queue is started before the fragment is hosted, so the requests it adds on creation
        // are dispatched.
        queue.start();
        ApproachFragment f = new ApproachFragment();
        // The queue has to be set before host(f), which creates the view and starts the loads.
        f.setNetQuene(queue);
        FragmentActivity activity = host(f);
        View root = f.getView();
        final ListView traffic = (ListView) root.findViewById(R.id.list1);
        final ListView customs = (ListView) root.findViewById(R.id.list2);
        final GridView travel = (GridView) root.findViewById(R.id.gridview1);
        final GridView food = (GridView) root.findViewById(R.id.gridview2);
        // The condition is 4 rows in list1, 3 in each grid, and a toast. The toast only comes from
        // the failed list.
        TestUtil.waitFor(() -> traffic.getCount() == 4 && travel.getCount() == 3 && food.getCount() == 3
                && ShadowToast.getLatestToast() != null);
        // list2 is the list fed by nid 11171206, so it is still empty after its request failed.
        assertEquals(0, customs.getCount());
        assertEquals(activity.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
        assertEquals("白洋淀鱼宴", ((NewsContentSection) food.getItemAtPosition(0)).getTitle());
        // One request per list: 4 in all, the failed one included.
        assertEquals(4, sent.size());

        // the failed answer still counts, so a pull sends all four again
        offline[0] = false;
        final SmartRefreshLayout refresh = (SmartRefreshLayout) root.findViewById(R.id.refreshLayout);
        pull(refresh);
        TestUtil.waitFor(() -> customs.getCount() == 4);
        // 4 from the first load plus 4 from the pull makes 8. The three lists that had already
        // succeeded are asked again too.
        assertEquals(8, sent.size());
        // The refresh has to finish here, or the assertFalse at the end could see it still
        // running.
        TestUtil.waitFor(() -> !refresh.isRefreshing());

        // an attr-51 row opens its SubTitle
        FragmentHost.frames();
        traffic.performItemClick(traffic.getChildAt(0), 0, 0);
        // started throws AssertionError unless the next started activity is
        // BaseNewsContentActivity.
        Intent article = started(activity, BaseNewsContentActivity.class);
        assertEquals("京雄城际", article.getStringExtra("Title"));
        assertEquals("http://media.example/v/3901.mp4", article.getStringExtra("LinkUrl"));
        // a header opens the whole channel
        root.findViewById(R.id.approach_ms).performClick();
        Intent channel = started(activity, CommonSingleActivity.class);
        assertEquals("美食", channel.getStringExtra("acTitle"));
        // The channel extra is the node id as a string, not a number.
        assertEquals("11171205", channel.getStringExtra("channelAddress"));
        // Tapping a header does not start another refresh.
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void aListAnsweredWithoutItsDataBlockStaysEmpty() {
        final Network network = new BasicNetwork(new HurlStack());
        // Requests for nid=11171206 get a status-0 body with no data field, built in place without
        // touching the network.
        RequestQueue queue = new RequestQueue(new NoCache(), request -> request.getUrl().contains("nid=11171206")
                ? new NetworkResponse("{\"status\":0}".getBytes(StandardCharsets.UTF_8)) : network.performRequest(request));
        // Volley reports REQUEST_FINISHED after the response has been delivered, so four finishes
        // mean every list's callback has run before the counts are read.
        final List<String> answered = new CopyOnWriteArrayList<>();
        queue.addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                answered.add(request.getUrl());
            }
        });
        queue.start();
        ApproachFragment f = new ApproachFragment();
        f.setNetQuene(queue);
        host(f);
        TestUtil.waitFor(() -> answered.size() == 4);
        // The list whose answer had no data block shows nothing.
        assertEquals(0, ((ListView) f.getView().findViewById(R.id.list2)).getCount());
        // list1 still fills, so one list's empty answer does not affect the others.
        assertEquals(4, ((ListView) f.getView().findViewById(R.id.list1)).getCount());
    }
}
