/*
 * Shows a paged list of audio items fetched as JSON for the current section and plays a chosen
 * item's stream in an embedded VideoView with play, pause, 15-second skips, a seek bar and time
 * labels. Pull-to-refresh sets REFRESH mode and requests page 1, while scrolling to the end sets
 * LOAD_MORE and requests m_pageNum. Both kinds of request end in the same onResponse, which uses
 * m_mode to replace or append the list. Tapping an item starts playback, onPrepared starts a 100
 * ms progress loop, and onCompletion can continue with the next item. The section and request
 * queue must be set before the view is first created, because loading only starts when a section
 * is present and every request uses both.
 */
package com.lorsanex.xana.module.story;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.google.gson.Gson;
import com.lorsanex.xana.R;
import com.lorsanex.xana.common.video.FullVideoActivity;
import com.lorsanex.xana.framework.GlideApp;
import com.lorsanex.xana.model.NewsContentData;
import com.lorsanex.xana.model.NewsContentSection;
import com.lorsanex.xana.model.TrendColumnData;
import com.lorsanex.xana.module.dynamic.fragment.BaseSectionFragment;
import com.lorsanex.xana.net.IMarkedListener;
import com.lorsanex.xana.net.JsonObjectRequest;
import com.lorsanex.xana.net.NetStateConect;
import com.lorsanex.xana.utils.ToastUtil;
import com.lorsanex.xana.view.CustomLoadView;
import com.lorsanex.xana.view.SwipeRecyclerView2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 有声书店
 */
public class BookstoreFragment extends BaseSectionFragment implements View.OnClickListener,
		SwipeRecyclerView2.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, IMarkedListener<JSONObject>, Response.ErrorListener {
	/**
	 * Lazily created shared instance handed out by getInstance.
	 */
	private static BookstoreFragment m_instance;
	private View m_view;
	private Context m_context;
	private RequestQueue m_queue;
	private SwipeRecyclerView2 m_contentTable;
	private RelativeLayout m_body;
	private ImageView m_bg;
	private ImageView m_btnReload;
	private ImageButton m_btnPlay;
	private ImageButton m_btnPause;
	private ImageButton m_btnNext;
	private ImageButton m_btnPrev;
	private ImageButton m_btnBack;
	private TextView m_currentTime;
	private TextView m_totalTime;
	private SeekBar m_playProgress;

	private VideoView m_video;
	private int m_position;

	// 无内容提示布局
	private RelativeLayout m_emptyView;

	/**
	 * Next page to request: reset to 1 by onRefresh and incremented after each non-empty page. For
	 * example, with a page size of 21, a refresh returning 21 items leaves it at 2, so the next
	 * load-more asks for pgnum=2. Being static, it is shared by every instance.
	 */
	private static int m_pageNum = 1;
	private static int m_pageSize = 21;
	/**
	 * Keeps onLoadMore from sending a second request while one is in flight; cleared by the
	 * response, the error callback or the no-network branch.
	 */
	private boolean m_isLoadingMore = false;
	/**
	 * True only from initData until the first response, error or no-network refresh, so the
	 * loading dialog is dismissed exactly once.
	 */
	private Boolean m_isFistLoading = false;

	/**
	 * Kind of request in flight; onResponse reads it to decide whether a page replaces or extends
	 * m_contentItems.
	 */
	private int m_mode = WAIT;
	public static final int WAIT = 0;
	public static final int REFRESH = 1;
	public static final int LOAD_MORE = 2;

	/**
	 * 当前栏目
	 */
	private TrendColumnData m_section;
	/**
	 * 列表使用的adapter对象
	 */
	private BookstoreAdapter m_adapter;
	/**
	 * 请求数据获取的主界面节点列表
	 */
	private List<NewsContentSection> m_contentItems = new ArrayList<NewsContentSection>();

	/**
	 * Items of the most recent page; its size compared with m_pageSize decides which list footer
	 * is shown after a refresh.
	 */
	private List<NewsContentSection> m_lastPageItems = new ArrayList<NewsContentSection>();

	private Handler m_playStepHandler;

	/**
	 * Playback position in milliseconds saved by pause(); onResume seeks there and restarts when
	 * it is above zero, then clears it.
	 */
	private int m_pausePosition;

	public static BookstoreFragment getInstance() {
		if (m_instance == null) {
			m_instance = new BookstoreFragment();
		}
		return m_instance;
	}

	/**
	 * 设置当前栏目
	 */
	public void setNewsHomeChannelBean(TrendColumnData _mSection) {
		m_section = _mSection;
	}

	/**
	 * 设置网络请求队列
	 */
	public void setNetQuene(RequestQueue netQuene) {
		m_queue = netQuene;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_context = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// A reused view is detached from its old parent before being returned, since a view can
		// have only one parent. Otherwise the view is inflated and wired up once.
		if (m_view != null) {
			if (m_view.getParent() != null) {
				((ViewGroup) m_view.getParent()).removeView(m_view);
			}
		} else {
			m_view = inflater.inflate(R.layout.fragment_bookstore, null);
			initView();
			initListener();
			// A page the fragment manager restores after a recreation never got its section and
			// queue, and SceneFragment builds new pages for its pager, so that one loads nothing.
			if (m_section != null) {
				initData();
			}
		}
		return m_view;
	}

	@Override
	public void onResume() {
		if (m_pausePosition > 0) {
			m_video.seekTo(m_pausePosition);
			m_pausePosition = 0;
			m_video.start();
		}
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		// Saves the position before the view goes, so onResume can continue playback when the same
		// view is reused.
		pause();
		super.onDestroyView();
	}

	public void pause() {
		// Nothing is recorded when playback is already stopped, so onResume then leaves the player
		// alone.
		if (m_video.isPlaying()) {
			m_pausePosition = m_video.getCurrentPosition();
			m_video.pause();
		}
	}

	/**
	 * 初始化布局
	 */
	private void initView() {

		m_body = (RelativeLayout) m_view.findViewById(R.id.body);
		m_bg = (ImageView) m_view.findViewById(R.id.bg);
		m_contentTable = (SwipeRecyclerView2) m_view.findViewById(R.id.content_table);

		m_emptyView = (RelativeLayout) m_view.findViewById(R.id.no_content);
		// The adapter is given m_contentItems itself, and this fragment as its click callback, so
		// item taps reach onClick with the layout_pic id.
		m_adapter = new BookstoreAdapter(m_context, m_contentItems, this);
		m_adapter.setItemClickCalback(this);
		m_contentTable.setAdapter(m_adapter);

		m_btnReload = (ImageView) m_view.findViewById(R.id.reload);

		m_currentTime = (TextView) m_view.findViewById(R.id.txt_current);
		m_totalTime = (TextView) m_view.findViewById(R.id.txt_total);

		m_btnPlay = (ImageButton) m_view.findViewById(R.id.button_play);
		m_btnPause = (ImageButton) m_view.findViewById(R.id.button_pause);
		m_btnPrev = (ImageButton) m_view.findViewById(R.id.button_prev);
		m_btnNext = (ImageButton) m_view.findViewById(R.id.button_next);
		m_playProgress = (SeekBar) m_view.findViewById(R.id.seek_bar);
		String backUrl = "http://images.example/info/mobile0101/images/humanity-bg.jpg";
		// Loads the background through Glide with an Authorization header; the bundled image is
		// used both while loading and on failure.
		GlideApp.with(m_context.getApplicationContext()).load(getHeaderUrl(backUrl)).placeholder(R.mipmap.bookstore_bg)
				.error(R.mipmap.bookstore_bg).into(m_bg);
		// 音频媒体
		m_video = (VideoView) m_view.findViewById(R.id.video);
	}

	/**
	 * 初始化监听
	 */
	private void initListener() {
		// 刷新按钮
		m_btnReload.setOnClickListener(this);
		// 上拉加载与下拉刷新
		m_contentTable.setOnLoadMoreListener(this);
		m_contentTable.setOnRefreshListener(this);
		m_video.setOnPreparedListener(this);
		m_video.setOnCompletionListener(this);

		m_btnPlay.setOnClickListener(this);
		m_btnPause.setOnClickListener(this);
		m_btnPrev.setOnClickListener(this);
		m_btnNext.setOnClickListener(this);

		// Created here and used to schedule m_progressUpdater.
		m_playStepHandler = new Handler();

		m_playProgress.setOnSeekBarChangeListener(new SeekBarChangeListener());

	}

	/**
	 * 请求数据
	 */
	private void initData() {
		m_isFistLoading = true;
		// The dialog shown here is dismissed by whichever of onResponse, onErrorResponse or the
		// no-network branch of onRefresh runs first.
		CustomLoadView.getInstance(getActivity()).showProgress(" ");
		onRefresh();
	}

	@Deprecated
	private void initTestData() {
		for (int i = 0; i < m_pageSize; i++) {
			NewsContentSection data = new NewsContentSection();
			data.setTitle("第" + i + "期:\n白洋淀名字的由来");
			m_contentItems.add(data);
		}
		m_adapter.notifyDataSetChanged();
	}

	/**
	 * 获取带认证头的图片地址
	 */
	public GlideUrl getHeaderUrl(String sourceUrl) {
		GlideUrl encyptionAuthorization = null;
		// For a null or empty source no GlideUrl is built and null is returned.
		if (!TextUtils.isEmpty(sourceUrl)) {
			encyptionAuthorization = new GlideUrl(sourceUrl, new LazyHeaders.Builder()
					.addHeader("Authorization", "YOUR_AUTHORIZATION_TOKEN").build());
		}
		return encyptionAuthorization;
	}

	private void loadDataRequest(int pageNum) {
		// For page 3 the query ends with pgnum=3&cnt=21&orderby=1, after the section's option id.
		String REQUEST_URL = "http://api.example/nodeart/page?nid=" + m_section.getOptionId()
				+ String.format("&pgnum=%d&cnt=%d&orderby=%d", pageNum, m_pageSize, 1);
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, REQUEST_URL, null, this, this,
				false);
		m_queue.add(request);
	}

	@Override
	public void onResponse(JSONObject response) {
		m_isLoadingMore = false;
		m_contentTable.setRefresh(false);
		NewsContentData message = new Gson().fromJson(response.toString(), NewsContentData.class);
		if (m_isFistLoading) {
			m_isFistLoading = false;
			CustomLoadView.getInstance(getActivity()).dismissProgress();
		}
		// Only status 0 with a non-null list counts as data; any other reply stops load-more and
		// may show the empty view.
		if (message.getStatus() == 0 && message.getData().getList() != null) {
			m_lastPageItems = message.getData().getList();
			if (m_lastPageItems != null && m_lastPageItems.size() > 0) {
				// REFRESH replaces the list, while LOAD_MORE appends to it; in WAIT mode the list
				// is left as is.
				if (m_mode == REFRESH) {
					m_contentItems.clear();
					m_contentItems.addAll(m_lastPageItems);
					m_adapter.setItemList(m_contentItems);
				} else if (m_mode == LOAD_MORE) {
					m_contentItems.addAll(m_lastPageItems);
					m_adapter.setItemList(m_contentItems);
				}
				if (m_mode == REFRESH) {
					// After a refresh, a short page means there is nothing more. For example, 15
					// of 21 items shows the end footer and hides the load footer, while a full 21
					// keeps the load footer.
					m_contentTable.toggleEmptyFooter(m_lastPageItems.size() < m_pageSize);
					m_contentTable.toggleLoadFooter(m_lastPageItems.size() >= m_pageSize);
				}
				m_adapter.notifyDataSetChanged();
				// Advanced after any non-empty page, so the next load-more asks for the following
				// page.
				m_pageNum++;
			} else {
				// An empty page during load-more marks the end of the list.
				if (m_mode == LOAD_MORE) {
					m_contentTable.toggleEmptyFooter(true);
					m_contentTable.toggleLoadFooter(false);
				}
			}
		} else {
			if (m_mode == LOAD_MORE) {
				m_contentTable.toggleEmptyFooter(true);
				m_contentTable.toggleLoadFooter(false);
			}
			// The empty view appears only when nothing is listed, so a failed load-more keeps the
			// existing items visible.
			if (m_contentItems != null && m_contentItems.size() == 0) {
				m_emptyView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onResponse(Object dynamicTag,Map<String, Object> response) {

	}

	@Override
	public void onErrorResponse(VolleyError error) {
		m_isLoadingMore = false;
		m_contentTable.setRefresh(false);
		// The load footer is hidden on any error; the list keeps whatever it already held.
		m_contentTable.toggleLoadFooter(false);
		if (m_isFistLoading) {
			m_isFistLoading = false;
			CustomLoadView.getInstance(getActivity()).dismissProgress();
		}
		if (m_contentItems != null && m_contentItems.size() == 0) {
			m_emptyView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_play:
				m_btnPause.setVisibility(View.VISIBLE);
				m_btnPlay.setVisibility(View.INVISIBLE);
				m_video.start();
				break;
			case R.id.button_pause:
				m_btnPause.setVisibility(View.INVISIBLE);
				m_btnPlay.setVisibility(View.VISIBLE);
				m_video.pause();
				break;
			case R.id.button_next:
				// Skips 15 000 ms forward from the current position; the prev case below skips the
				// same amount back.
				m_video.seekTo(m_video.getCurrentPosition() + 15 * 1000);
				break;
			case R.id.button_prev:
				m_video.seekTo(m_video.getCurrentPosition() - 15 * 1000);
				break;
			case R.id.layout_pic:
				// The item's tag holds its list index as text; it is stored so autoNext knows
				// where to continue.
				int playIndex = Integer.valueOf(v.getTag().toString());
				m_currentIndex = playIndex;
				onPlay(m_contentItems.get(playIndex));

				break;
			default:
				break;
		}
	}

	@Override
	public void onRefresh() {
		// Pauses playback while the list is reloaded.
		if (m_video.isPlaying()) {
			m_video.pause();
		}
		if (!NetStateConect.hasNetWorkConection(m_context)) {
			ToastUtil.showToast(R.string.net_error, Toast.LENGTH_LONG);
			m_contentTable.setRefresh(false);
			if (m_isFistLoading) {
				m_isFistLoading = false;
				CustomLoadView.getInstance(getActivity()).dismissProgress();
			}
			if (m_contentItems.size() == 0) {
				m_emptyView.setVisibility(View.VISIBLE);
			}
		} else {
			m_emptyView.setVisibility(View.GONE);
			m_mode = REFRESH;
			// A refresh always restarts from page 1 whatever was loaded before.
			m_pageNum = 1;
			loadDataRequest(m_pageNum);
		}
	}

	@Override
	public void onLoadMore() {
		if (!m_isLoadingMore) {
			m_isLoadingMore = true;
			// The in-flight flag is cleared again here, since no request is sent without a
			// network.
			if (!NetStateConect.hasNetWorkConection(m_context)) {
				ToastUtil.showToast(R.string.net_error, Toast.LENGTH_LONG);
				m_isLoadingMore = false;
				m_contentTable.setRefresh(false);
				m_contentTable.toggleEmptyFooter(true);
				m_contentTable.toggleLoadFooter(false);
			} else {
				m_contentTable.setRefresh(false);
				m_contentTable.toggleEmptyFooter(false);
				m_contentTable.toggleLoadFooter(true);
				m_mode = LOAD_MORE;
				loadDataRequest(m_pageNum);
			}
		}
	}

	/**
	 * 初始化播放
	 */
	private void onPlay(NewsContentSection data) {
		if (data != null) {
			String videoUrl = data.getM4v();
			// For a null or empty m4v address nothing changes and any current stream keeps
			// playing.
			if (videoUrl != null && !videoUrl.equals("")) {
				m_video.setVideoURI(Uri.parse(videoUrl));
				m_video.start();
			}
		}
	}

	private class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (fromUser) {
				// Only user drags seek; progress is passed straight to seekTo as milliseconds,
				// matching the maximum set from the duration in onPrepared.
				m_video.seekTo(progress * 1);
			}

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

	}

	/**
	 * Reposts itself every 100 ms through m_playStepHandler, keeping the seek bar and the
	 * current-time label in step with playback.
	 */
	Runnable m_progressUpdater = new Runnable() {

		@Override
		public void run() {
			int position = m_video.getCurrentPosition();
			m_playProgress.setProgress(position / 1);
			m_playStepHandler.postDelayed(m_progressUpdater, 100);
			m_currentTime.setText(FullVideoActivity.durationToTime(m_video.getCurrentPosition()));
		}
	};

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Preparation of a new stream ends here: the pause button is shown, the seek bar range is
		// set to the duration in milliseconds and the progress loop is started.
		dismissProgress();

		m_btnPause.setVisibility(View.VISIBLE);
		m_btnPlay.setVisibility(View.INVISIBLE);
		m_playProgress.setMax(m_video.getDuration() / 1);
		m_playStepHandler.post(m_progressUpdater);
		m_totalTime.setText(FullVideoActivity.durationToTime(m_video.getDuration()));
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		m_btnPause.setVisibility(View.INVISIBLE);
		m_btnPlay.setVisibility(View.VISIBLE);
		// Moves the seek bar and the current-time label to the full duration.
		m_playProgress.setProgress(m_video.getDuration() / 1);
		m_currentTime.setText(FullVideoActivity.durationToTime(m_video.getDuration()));
		// When m_autoNext is set the next item plays; otherwise the index is reset so no item
		// counts as current.
		if (m_autoNext)
			autoNext();
		else
			m_currentIndex = -1;
	}

	/**
	 * Advances to the next item, wrapping to the first. With 3 items and index 2, the index
	 * becomes 3, equals the size and wraps to 0, so the first item plays. An index of -1 or one
	 * past the list does nothing.
	 */
	private void autoNext() {
		if (m_currentIndex < 0 || m_currentIndex >= m_contentItems.size())
			return;
		m_currentIndex++;
		if (m_currentIndex == m_contentItems.size())
			m_currentIndex = 0;
		onPlay(m_contentItems.get(m_currentIndex));
	}

	/**
	 * Read only by onCompletion to choose between autoNext and clearing m_currentIndex.
	 */
	private Boolean m_autoNext = false;
	/**
	 * Index in m_contentItems of the item last started from the list, or -1 when none.
	 */
	private int m_currentIndex = -1;
}
