/*
 * Plays one video full screen from the "url", "position" and "title" intent extras, with play,
 * pause, 15-second skip and seek controls and a vertical-drag volume gesture. onCreate finds the
 * views, wires the listeners and starts playback. onPrepared then sets the seek bar range and
 * starts m_playStep, a 100 ms tick that moves the seek bar, updates the time label and counts down
 * m_freeTime and m_volumeFreeTime to hide the controls and the volume dialog. Clicks on the
 * controls call activeController, which shows them and restarts that countdown. Touches on the
 * player go to a GestureDetector whose onScroll sets the music stream volume, and onPause saves
 * the position that onResume seeks back to.
 */
package com.lorsanex.xana.common.video;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.lorsanex.xana.BaseActivity;
import com.lorsanex.xana.R;

public class FullVideoActivity extends BaseActivity implements
		View.OnClickListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, View.OnTouchListener,
		GestureDetector.OnGestureListener {
	private VideoView m_video;
	private ImageButton m_btnPlay, m_btnPause, m_btnPrev, m_btnNext, m_btnBack;
	private RelativeLayout m_player, m_controller, m_titleController,
			m_volumeDialog, m_blankLayer;
	private TextView m_currentTime, m_totalTime, m_title, m_volume;
	private SeekBar m_playProgress, m_volumeProgress;
	/**
	 * These counters are in m_playStep ticks of 100 ms, so 30 ticks keep the controls or the
	 * volume dialog up for about three seconds after the last interaction; m_volumeMax is the
	 * internal volume scale and the volume bar's maximum.
	 */
	private int m_freeTime = 30, m_freeTimeMax = 30, m_volumeFreeTime = 30,
			m_volumeMax = 50;
	private String m_videoURL;
	/**
	 * m_pausePosition holds the milliseconds saved in onPause, and zero means there is nothing to
	 * restore; m_position is the start offset taken from the intent.
	 */
	private int m_pausePosition, m_position;
	private Handler m_playStepHandler;
	private Boolean m_isControllerShow = true;

	// 为屏幕(触屏部分)构建手势检测器
	private GestureDetector detector;
	// 最小识别距离
	private static int MIN_DISTANCE = 0;
	/**
	 * onDown resets lastY to 0 and nothing else changes it, so onScroll compares each step's
	 * distanceY against zero.
	 */
	private float lastY = 0;
	private AudioManager audioManager;
	/**
	 * volume runs from 0 to m_volumeMax; dividing it by volumeRate gives the stream level.
	 */
	private int volume = 0;
	private int volumeRate = 0;

	/**
	 * Reposts itself every 100 ms once playback is prepared; it keeps running after onPause and is
	 * removed in onDestroy.
	 */
	Runnable m_playStep = new Runnable() {
		public void run() {
			int currentMillisecond = m_video.getCurrentPosition();
			// Seek bar units are milliseconds, matching the maximum set in onPrepared, so the
			// position goes in unscaled.
			m_playProgress.setProgress(currentMillisecond / 1);

			// Each tick counts down both idle timers; activeController, hideController and
			// onScroll set them back to m_freeTimeMax.
			m_freeTime--;
			if (m_freeTime <= 0)
				hideController();
			m_volumeFreeTime--;
			if (m_volumeFreeTime <= 0)
				m_volumeDialog.setVisibility(View.INVISIBLE);
			m_playStepHandler.postDelayed(m_playStep, 100);
			m_currentTime.setText(durationToTime(m_video.getCurrentPosition()));
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloudread_activity_full_video);

		// 检测器
		detector = new GestureDetector(this);
		// AudioManager
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		// initView must run before initListener, which attaches listeners to the views it finds;
		// the detector is built earlier because initListener enables its long press.
		initView();
		initListener();
		// The progress shown here is dismissed in onPrepared.
		showProgress();

		Intent intent = getIntent();
		m_videoURL = intent.getStringExtra("url");
		// position is a start offset in milliseconds and defaults to 0.
		m_position = intent.getIntExtra("position", 0);
		String videoTitle = intent.getStringExtra("title");
		if (videoTitle != null) {
			m_title.setText(videoTitle);
		}
		onPlay(m_videoURL, m_position);

		// This is integer division: with a stream maximum of 15, volumeRate is 50 / 15 = 3, and a
		// stream level of 10 starts volume at 30.
		volumeRate = m_volumeMax
				/ audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * volumeRate;
	}

	protected void initView() {
		m_video = (VideoView) findViewById(R.id.video);
		m_player = (RelativeLayout) findViewById(R.id.layout_video);
		m_controller = (RelativeLayout) findViewById(R.id.layout_controller);
		m_titleController = (RelativeLayout) findViewById(R.id.layout_titleController);
		m_playProgress = (SeekBar) findViewById(R.id.seek_bar);
		m_volumeProgress = (SeekBar) findViewById(R.id.volume_bar);
		m_volumeDialog = (RelativeLayout) findViewById(R.id.volume_dialog);
		m_blankLayer = (RelativeLayout) findViewById(R.id.blankLayer);
		m_btnPlay = (ImageButton) findViewById(R.id.button_play);
		m_btnPause = (ImageButton) findViewById(R.id.button_pause);
		m_btnPrev = (ImageButton) findViewById(R.id.button_prev);
		m_btnNext = (ImageButton) findViewById(R.id.button_next);
		m_btnBack = (ImageButton) findViewById(R.id.button_back);
		m_currentTime = (TextView) findViewById(R.id.txt_current);
		m_totalTime = (TextView) findViewById(R.id.txt_total);
		m_title = (TextView) findViewById(R.id.title);
		m_volume = (TextView) findViewById(R.id.txt_volume);
		// The volume bar runs from 0 to 50, the same scale as volume.
		m_volumeProgress.setMax(m_volumeMax);
	}

	protected void initListener() {
		m_video.setOnPreparedListener(this);
		m_video.setOnCompletionListener(this);
		m_player.setOnClickListener(this);
		m_btnPlay.setOnClickListener(this);
		m_btnPause.setOnClickListener(this);
		m_btnPrev.setOnClickListener(this);
		m_btnNext.setOnClickListener(this);
		m_btnBack.setOnClickListener(this);
		m_controller.setOnClickListener(this);
		m_titleController.setOnClickListener(this);
		// The Handler is created on the UI thread, so m_playStep runs there and may touch views.
		m_playStepHandler = new Handler();
		m_playProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Only drags by the user seek, because the setProgress calls in m_playStep and
				// onCompletion also fire this listener.
				if (fromUser) {
					m_video.seekTo(progress * 1);
					activeController();
				}

			}
		});

		m_player.setOnTouchListener(this);
		m_player.setLongClickable(true);

		detector.setIsLongpressEnabled(true);

		// 拦截遮罩层的点击
		m_blankLayer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the video only shows the controls again when they are hidden; tapping the
		// controller bar keeps them up by restarting the countdown.
		case R.id.layout_video:
			if (!m_isControllerShow)
				activeController();
			break;
		case R.id.button_back:
			finish();
			break;
		case R.id.layout_controller:
			activeController();
			break;
		case R.id.button_prev:
			// Both skips move 15 000 ms from the current position and restart the hide countdown.
			m_video.seekTo(m_video.getCurrentPosition() - 15 * 1000);
			activeController();
			break;
		case R.id.button_play:
			// Play and pause swap which of the two buttons is visible, so only the one that
			// applies is shown.
			m_btnPause.setVisibility(View.VISIBLE);
			m_btnPlay.setVisibility(View.INVISIBLE);
			m_video.start();
			activeController();
			break;
		case R.id.button_pause:
			m_btnPause.setVisibility(View.INVISIBLE);
			m_btnPlay.setVisibility(View.VISIBLE);
			m_video.pause();
			activeController();
			break;
		case R.id.button_next:
			m_video.seekTo(m_video.getCurrentPosition() + 15 * 1000);
			activeController();
			break;

		default:
			break;
		}
	}

	/**
	 * The duration is read only once the stream is prepared, so the seek bar maximum and the total
	 * label are set here and the tick loop starts here.
	 */
	public void onPrepared(MediaPlayer mp) {
		dismissProgress();
		m_btnPause.setVisibility(View.VISIBLE);
		m_btnPlay.setVisibility(View.INVISIBLE);
		m_playProgress.setMax(m_video.getDuration() / 1);
		m_playStepHandler.post(m_playStep);
		m_totalTime.setText(durationToTime(m_video.getDuration()));
	}

	/**
	 * Moves the bar and the current label to the full duration and shows the play button; the tick
	 * loop keeps running.
	 */
	public void onCompletion(MediaPlayer mp) {
		m_btnPause.setVisibility(View.INVISIBLE);
		m_btnPlay.setVisibility(View.VISIBLE);
		m_playProgress.setProgress(m_video.getDuration() / 1);
		m_currentTime.setText(durationToTime(m_video.getDuration()));
	}

	private void activeController() {
		m_isControllerShow = true;
		m_controller.setVisibility(View.VISIBLE);
		m_titleController.setVisibility(View.VISIBLE);
		m_freeTime = m_freeTimeMax;
	}

	/**
	 * m_freeTime is reset here as well, so while the controls stay hidden the tick calls this
	 * again every 30 ticks.
	 */
	private void hideController() {
		m_isControllerShow = false;
		m_controller.setVisibility(View.INVISIBLE);
		m_titleController.setVisibility(View.INVISIBLE);
		m_freeTime = m_freeTimeMax;
	}

	/**
	 * 播放视频
	 * 
	 * @param videoURL
	 *            视频网络地址
	 */
	public void onPlay(String videoURL) {
		// A null or empty URL leaves the view untouched; start is called right after the URI is
		// set, before preparation has finished.
		if (videoURL != null && !videoURL.equals("")) {
			m_video.setVideoURI(Uri.parse(videoURL));
			m_video.start();
		}

	}

	/**
	 * 播放视频
	 * 
	 * @param videoURL
	 *            视频网络地址
	 * @param position
	 *            播放位置
	 */
	public void onPlay(String videoURL, int position) {
		onPlay(videoURL);
		// The seek in milliseconds is requested right after onPlay has started playback.
		m_video.seekTo(position);

	}

	@Override
	public void onPause() {
		// The position is read before stopPlayback, which releases the player.
		m_pausePosition = m_video.getCurrentPosition();
		m_video.stopPlayback();
		super.onPause();
	}

	@Override
	public void onDetachedFromWindow() {
		m_video.stopPlayback();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDestroy() {
		// Removing the callback ends the tick loop; otherwise the 100 ms reposts would keep the
		// activity referenced after it is destroyed.
		m_playStepHandler.removeCallbacks(m_playStep);
		super.onDestroy();
	}

	@Override
	public void onResume() {

		if (m_pausePosition > 0) {
			m_video.seekTo(m_pausePosition);
			// Clearing it means a later resume with no new pause does not seek again.
			m_pausePosition = 0;
		}
		super.onResume();
	}

	/**
	 * Converts milliseconds to MM:SS using whole minutes and no hour field: 125 000 ms gives 125
	 * s, seconds 5 as "05" and minutes 2 as "02", so "02:05", while 3 725 000 ms gives "62:05".
	 */
	public static String durationToTime(int duration) {
		duration /= 1000;
		int currentMinute = duration;
		String currentSecondString = "00", currentMinuteString = "00";

		currentSecondString = currentMinute % 60 >= 10 ? String
				.valueOf(currentMinute % 60) : currentMinute % 60 > 0 ? "0"
				+ String.valueOf(currentMinute % 60) : "00";

		// Subtracting the remainder first makes the division by 60 exact.
		currentMinute -= currentMinute % 60;
		currentMinute = currentMinute / 60;
		currentMinuteString = currentMinute >= 10 ? String
				.valueOf(currentMinute) : currentMinute > 0 ? "0"
				+ String.valueOf(currentMinute) : "00";

		return currentMinuteString + ":" + currentSecondString;

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		detector.onTouchEvent(event);
		// Returning false lets m_player still handle the event as a click, so its onClick keeps
		// working alongside the gestures.
		return false;
	}

	/**
	 * 用户按下触摸屏、快速移动后松开即触发这个事件
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Flings and long presses do nothing; only onScroll acts on a gesture.
		return false;
	}

	/**
	 * 用户长按触摸屏，由多个MotionEvent ACTION_DOWN触发
	 */
	@Override
	public void onLongPress(MotionEvent e) {

	}

	/**
	 * 用户按下触摸屏并拖动时触发这个事件 e1：第1个ACTION_DOWN e2:移动过程中的每一个motionEvent
	 * distanceX,distanceY：上次触发onscroll后到现在的x,y的移动距离
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// Mostly horizontal drags are left unhandled.
		if (Math.abs(distanceX) > Math.abs(distanceY)) {
			return false;
		} else {
			// With lastY at 0 and MIN_DISTANCE at 0, each scroll step with a positive distanceY
			// adds one to volume and each negative one subtracts one, however fast the drag is.
			if (distanceY - lastY > MIN_DISTANCE) {
				volume++;
			} else if (distanceY - lastY < -MIN_DISTANCE) {
				volume--;
			}
			if (volume > m_volumeMax)
				volume = m_volumeMax;
			if (volume < 0)
				volume = 0;
			// For example, with volumeRate 3, a volume of 31 sets stream level 31 / 3 = 10 and the
			// label shows 100 / 50 * 31 = 62.
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume
					/ volumeRate, 0);
			m_volumeProgress.setProgress(volume);
			m_volume.setText(String.valueOf(100 / m_volumeMax * volume));
			m_volumeDialog.setVisibility(View.VISIBLE);
			// This keeps the volume dialog up for another 30 ticks; m_playStep hides it when the
			// count runs out.
			m_volumeFreeTime = m_freeTimeMax;
		}
		return true;
	}

	/**
	 * 用户触屏时立刻触发这个事件(没有拖动和长按) ACTION_DOWN触发
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		// Clears the reference value before the scroll steps that follow this press.
		lastY = 0;
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
}
