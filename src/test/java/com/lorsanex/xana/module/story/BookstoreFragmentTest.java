/*
 * Hosts BookstoreFragment with the channel and request queue from the shared test helpers and
 * waits for its list to fill. Playback is driven through the platform VideoView code, with
 * Robolectric's ShadowMediaPlayer as the player. The first test plays an item, checks the seek bar
 * and time text, pauses, skips, seeks, resumes and lets the clip run out. The second rebinds a row
 * to an item without a picture and checks that the placeholder is put back. Time only moves when
 * the main looper is idled, so steps that post work are followed by idle().
 */
package com.lorsanex.xana.module.story;

import static com.lorsanex.xana.TestUtil.queue;
import static com.lorsanex.xana.module.introduction.FragmentHost.channel;
import static com.lorsanex.xana.module.introduction.FragmentHost.host;
import static com.lorsanex.xana.module.introduction.FragmentHost.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.lorsanex.xana.R;
import com.lorsanex.xana.TestUtil;
import com.lorsanex.xana.view.SwipeRecyclerView2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/** The audio bookstore: its list, and playing an item through VideoView's MediaPlayer. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BookstoreFragmentTest.PlatformVideoView.class)
public class BookstoreFragmentTest {

    /** Lets VideoView's own code run (instead of Robolectric's ShadowVideoView), so it plays through a MediaPlayer. */
    @Implements(VideoView.class)
    public static class PlatformVideoView extends ShadowSurfaceView {
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void playPauseSkipAndSeek() {
        BookstoreFragment f = new BookstoreFragment();
        f.setNewsHomeChannelBean(channel("11170966"));
        f.setNetQuene(queue());
        // The channel and queue are set before host runs the fragment's lifecycle.
        host(f);
        View root = f.getView();
        VideoView video = (VideoView) root.findViewById(R.id.video);
        // the window's surface is there
        for (SurfaceHolder.Callback c : ((ShadowSurfaceView.FakeSurfaceHolder) video.getHolder()).getCallbacks()) {
            // VideoView opens its MediaPlayer only once it has a surface holder, so every
            // registered callback is told the surface was created.
            c.surfaceCreated(video.getHolder());
        }
        final RecyclerView list = ((SwipeRecyclerView2) root.findViewById(R.id.content_table)).getListView();
        // the four items and the footer
        TestUtil.waitFor(() -> list.getAdapter().getItemCount() == 5);
        // Position 1 is the second of the four items.
        View second = row(list, 1);
        assertEquals("Issue 2\n雄安故事第二集", text(second, R.id.title));

        // ShadowMediaPlayer plays only sources it has media info for: 90000 ms long, with a
        // preparation delay of 0 so the clip is ready at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://media.example/v/4202.mp4"),
                new ShadowMediaPlayer.MediaInfo(90000, 0));
        second.findViewById(R.id.layout_pic).performClick();
        idle();
        assertTrue(video.isPlaying());
        SeekBar bar = (SeekBar) root.findViewById(R.id.seek_bar);
        assertEquals(90000, bar.getMax());
        // 90000 ms is 90 s, shown as 01:30.
        assertEquals("01:30", text(root, R.id.txt_total));
        View play = root.findViewById(R.id.button_play);
        View pause = root.findViewById(R.id.button_pause);
        assertEquals(View.VISIBLE, pause.getVisibility());
        assertEquals(View.INVISIBLE, play.getVisibility());

        pause.performClick();
        assertFalse(video.isPlaying());
        assertEquals(View.VISIBLE, play.getVisibility());
        // ±15 s, a tap at a time
        int at = video.getCurrentPosition();
        for (int id : new int[]{R.id.button_next, R.id.button_next, R.id.button_prev}) {
            root.findViewById(id).performClick();
            idle();
        }
        assertEquals(at + 15000, video.getCurrentPosition());
        // dragging the bar seeks there
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 60000, true);
        idle();
        assertEquals(60000, video.getCurrentPosition());
        play.performClick();
        assertTrue(video.isPlaying());
        assertEquals(View.VISIBLE, pause.getVisibility());

        // at the end the bar is full and the play button is back
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertFalse(video.isPlaying());
        // On completion the bar is set to its maximum.
        assertEquals(90000, bar.getProgress());
        assertEquals(View.VISIBLE, play.getVisibility());
        assertEquals(View.INVISIBLE, pause.getVisibility());
    }

    @Test
    public void aRowWithoutAPictureClearsTheRecycledOne() {
        BookstoreFragment f = new BookstoreFragment();
        f.setNewsHomeChannelBean(channel("11170966"));
        f.setNetQuene(queue());
        host(f);
        RecyclerView list = ((SwipeRecyclerView2) f.getView().findViewById(R.id.content_table)).getListView();
        TestUtil.waitFor(() -> list.getAdapter().getItemCount() == 5);
        // Row 0 is bound first, so its picture load is what the rebind below has to undo.
        View first = row(list, 0);
        ImageView pic = (ImageView) first.findViewById(R.id.pic);
        // 4201's picture in place of the placeholder
        TestUtil.waitFor(() -> pic.getDrawable() != null
                && shadowOf(pic.getDrawable()).getCreatedFromResId() != R.mipmap.news_banner_default_image);
        // the first row's holder bound again to the fourth, 4204, which has no picture
        list.getAdapter().onBindViewHolder(list.getChildViewHolder(first), 3);
        assertEquals("Issue 4\n雄安故事第四集", text(first, R.id.title));
        // Binding an item with no picture sets the placeholder again, so the reused view does not
        // keep the previous item's picture.
        assertEquals(R.mipmap.news_banner_default_image, shadowOf(pic.getDrawable()).getCreatedFromResId());
    }
}
