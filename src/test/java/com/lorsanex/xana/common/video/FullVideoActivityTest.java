/*
 * Tests FullVideoActivity, which plays the url extra in a VideoView. It offers play and pause,
 * skip buttons and a seek bar, hides its controls on a timer, and changes the music volume with a
 * vertical drag. The tests drive the VideoView's Robolectric shadow themselves: they set its
 * duration and call its prepared listener. They advance the main looper's clock to reach the timed
 * hide.
 */
package com.lorsanex.xana.common.video;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.lorsanex.xana.AppApplication;
import com.lorsanex.xana.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FullVideoActivityTest {

    @Test
    public void playPauseSkipHideTheControlsAndDragTheVolume() {
        AudioManager audio = (AudioManager) AppApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
        // Starting the volume at 6 of 15 makes the one-step rise below checkable.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
        Intent intent = new Intent(AppApplication.getInstance(), FullVideoActivity.class)
                .putExtra("url", "http://media.example/v/3302.mp4").putExtra("title", "建设者说");
        FullVideoActivity activity = Robolectric.buildActivity(FullVideoActivity.class, intent).setup().get();
        VideoView videoView = (VideoView) activity.findViewById(R.id.video);
        ShadowVideoView video = shadowOf(videoView);
        video.setDuration(125000);
        // Preparation is triggered by hand. The duration set just above is what the screen reads.
        video.getOnPreparedListener().onPrepared(null);
        // 125000 ms is 125 s, or 2 min 5 s, shown as 02:05. The seek bar's max is the duration in
        // milliseconds.
        assertEquals("02:05", ((TextView) activity.findViewById(R.id.txt_total)).getText().toString());
        assertEquals(125000, ((SeekBar) activity.findViewById(R.id.seek_bar)).getMax());

        activity.findViewById(R.id.button_pause).performClick();
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_play).getVisibility());
        activity.findViewById(R.id.button_play).performClick();
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        activity.findViewById(R.id.button_next).performClick();
        activity.findViewById(R.id.button_next).performClick();
        activity.findViewById(R.id.button_prev).performClick();
        // Going next, next, prev from 0 runs 0 → 15000 → 30000 → 15000, which matches a 15-second
        // skip.
        assertEquals(15000, videoView.getCurrentPosition());

        // the controls hide three seconds after the last touch; a tap brings them back
        View controller = activity.findViewById(R.id.layout_controller);
        // 2.5 s is under the three-second hide delay. The further 0.7 s brings the total to 3.2 s,
        // past it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(View.VISIBLE, controller.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertEquals(View.INVISIBLE, controller.getVisibility());
        activity.findViewById(R.id.layout_video).performClick();
        assertEquals(View.VISIBLE, controller.getVisibility());

        // three steps of an upward drag raise the volume one step from where it was (6 of 15)
        View player = activity.findViewById(R.id.layout_video);
        // The drag goes down at y=300, then moves to 250, 200 and 150 at 50, 100 and 150 ms, which
        // is 150 px upward in three steps.
        player.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 300, 0));
        for (int y = 250; y >= 150; y -= 50) {
            player.dispatchTouchEvent(MotionEvent.obtain(0, 300 - y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        // The volume rises one step, from 6 to 7, and the volume dialog is shown.
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.volume_dialog).getVisibility());
    }

    @Test
    public void leavingThePlayerStopsItsTick() {
        Intent intent = new Intent(AppApplication.getInstance(), FullVideoActivity.class)
                .putExtra("url", "http://media.example/v/3302.mp4");
        ActivityController<FullVideoActivity> player = Robolectric.buildActivity(FullVideoActivity.class, intent).setup();
        // Preparing the player starts the controls' hide timer.
        shadowOf((VideoView) player.get().findViewById(R.id.video)).getOnPreparedListener().onPrepared(null);
        View controller = player.get().findViewById(R.id.layout_controller);
        player.pause().stop().destroy();
        // 3.5 s passes the hide delay. Controls still visible after destroy show that the pending
        // tick was removed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals(View.VISIBLE, controller.getVisibility());
    }
}
