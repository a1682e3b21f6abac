/*
 * Lets the user search news by keyword. While they type, it shows past searches from a local
 * database that match the text and the current language version. Pressing search saves the keyword
 * and fetches result pages over HTTP with Volley, shown in a swipe list with pull-to-refresh and
 * load-more. The fields m_mode, m_pageNum and isLoadingMore are shared between the gesture
 * handlers and the asynchronous reply listeners, and keep replies in step with the gesture that
 * sent them. History is read on a background thread and always shown from the UI thread, with a
 * "clear history" row added last.
 */
package com.lorsanex.xana.module.search;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.lorsanex.xana.BaseActivity;
import com.lorsanex.xana.R;
import com.lorsanex.xana.db.SearchHistoryHelper;
import com.lorsanex.xana.model.SearchResult;
import com.lorsanex.xana.model.SearchResultBean;
import com.lorsanex.xana.module.setting.SettingActivity;
import com.lorsanex.xana.net.JsonObjectRequest;
import com.lorsanex.xana.net.NetStateConect;
import com.lorsanex.xana.utils.SharedPreferencesUtil;
import com.lorsanex.xana.utils.ToastUtil;
import com.lorsanex.xana.view.BaseRecyclerAdapter;
import com.lorsanex.xana.view.CustomLoadView;
import com.lorsanex.xana.view.SwipeRecyclerView;
import com.lorsanex.xana.view.WrapRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class SearchActivity extends BaseActivity implements SwipeRecyclerView.OnLoadMoreListener,
		SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Request modes kept in m_mode: WAIT means nothing is in flight, REFRESH replaces the results,
	 * LOAD_MORE appends the next page.
	 */
	public static final int WAIT = 0;
	public static final int REFRESH = 1;
	public static final int LOAD_MORE = 2;
	private EditText mEditText;
	private Context mContext;
	private WrapRecyclerView mHistoryView;
	private SearchContentAdapter mHistoryAdapter;
	private LinearLayout mSearchButton;
	private RelativeLayout mBack;
	private RecyclerView.LayoutManager mLayoutManager;
	private String mKeywords = "";
	private List<String> mHistoryList = new ArrayList<>();
	/**
	 * Raw rows from the latest database read; mHistoryList is the adapter's copy of these rows
	 * with the "clear history" label added as its final row.
	 */
	private List<String> mHistoryListTemp = new ArrayList<>();
	private ImageView search_title_img;
	/**
	 * Runs the delayed search-tip checks; shut down in onDestroy.
	 */
	private ScheduledExecutorService scheduledExecutor = Executors.newScheduledThreadPool(10);
	/**
	 * Latest trimmed text typed; a delayed SearchTipThread only acts if its own text still equals
	 * this.
	 */
	private String currentSearchTip;

	private RequestQueue mQueue;
	/**
	 * Sent as pageSize, and also compared with each refresh reply's size to tell whether more
	 * pages may exist.
	 */
	private  int mPageSize = 10;
	private boolean isLoadingMore = false;
	/**
	 * Next page to request: reset to 1 by onRefresh and increased only after a successful
	 * non-empty reply.
	 */
	private int m_pageNum = 1;
	/**
	 * Either "chinese" or "english"; picks the siteIdXml sent with each request and filters saved
	 * history.
	 */
	private String mVersion = "chinese";

	private SwipeRecyclerView mResultList;
	private SearchResultAdapter mResultAdapter;
	private int m_mode = WAIT; //新闻加载模式 1:刷新 2:加载
	private List<SearchResult> mSearchNewsList = new ArrayList<>();


	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_layout);
		mContext = this;
		initView();
		initData();
		initListener();
	}

	/**
	 * Runs after initView, so mVersion is set before any listener registered in initListener can
	 * send a request or read history.
	 */
	private void initData() {
		// LANGUAGE_CHINESE selects the Chinese search version; any other value, including the default
		// -1, selects English.
		int language = SharedPreferencesUtil.readInt("language", -1);
		//根据多语言类型设置搜索版本
		if (language == SettingActivity.LANGUAGE_CHINESE) {
			mVersion = "chinese";
		}else {
			mVersion= "english";

		}
	}

	private void initView() {
		mQueue =  Volley.newRequestQueue(mContext);
		mSearchButton = (LinearLayout) findViewById(R.id.search);
		mBack = (RelativeLayout) findViewById(R.id.left_top_button);
		mEditText = (EditText) findViewById(R.id.search_edittext);
		mHistoryView = (WrapRecyclerView) findViewById(R.id.searchview_list);
		search_title_img = (ImageView) findViewById(R.id.search_title_img);

		mLayoutManager = new LinearLayoutManager(mContext);
		mHistoryView.setLayoutManager(mLayoutManager);
		mHistoryAdapter = new SearchContentAdapter(mContext, mHistoryList);
		mHistoryView.setAdapter(mHistoryAdapter);

		mResultList = (SwipeRecyclerView) findViewById(R.id.listview_search_result);
		mResultAdapter = new SearchResultAdapter(mContext,mSearchNewsList);
		mResultList.setAdapter(mResultAdapter);
		// The result list starts disabled; results become visible through the reply handlers in
		// requestNewsData.
		mResultList.setEnabled(false);

		int language = SharedPreferencesUtil.readInt("language", -1);
		//根据多语言类型改变控件的布局等
		if (language == SettingActivity.LANGUAGE_CHINESE) {
			//中文版
			search_title_img.setBackgroundResource(R.mipmap.search_title_src);
		}else {
			search_title_img.setBackgroundResource(R.mipmap.search_title_src_en);
		}
	}

	private void initListener() {
		mResultList.setOnRefreshListener(this);
		mResultList.setOnLoadMoreListener(this);

		mEditText.addTextChangedListener(watcher);
		mEditText.setOnEditorActionListener(editor);
		mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus reloads the history that matches whatever text is already in the
				// box.
				mKeywords = mEditText.getText().toString().trim();
				if (hasFocus ) {
					new getHistoryListTask().execute(mKeywords);
				}
			}
		});
		//历史记录Item的点击事件
		mHistoryAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
			@Override
			public void  onItemClick(View view, int position, long id) {
				// The last row is the "clear history" entry, so it is excluded here; setText then
				// fires the text watcher, which schedules a history lookup for the chosen keyword.
				if (position < mHistoryList.size() - 1) {
					mKeywords = mHistoryList.get(position);
					mEditText.setText(mKeywords);
					mEditText.setSelection(mKeywords.length());
				}
			}
		});

		mSearchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mKeywords = mEditText.getText().toString().trim();
				if (!TextUtils.isEmpty(mKeywords)) {
					// The keyword is saved before the request, so it stays in history even if the
					// request fails.
					saveHistory(mKeywords,mVersion); //保存搜索历史记录
					onRefresh();
				}else {
					showToast(getResources().getString(R.string.no_content_tips));
				}
			}
		});

		mBack.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Passes the keyword to SearchResultActivity under the extra key "mKeyWords".
	 */
	private void jumpNextActivity(String mKeywords) {
		Intent intent = new Intent(SearchActivity.this,
				SearchResultActivity.class);
		intent.putExtra("mKeyWords", mKeywords);
		startActivity(intent);
	}


	@Override
	public void onRefresh() {
		//刷新
		if (!NetStateConect.hasNetWorkConection(SearchActivity.this)) {
			ToastUtil.showToast(
					R.string.net_error,
					Toast.LENGTH_LONG);
			// Without a network, it only stops the pull spinner and progress dialog; mode and page
			// number stay as they were.
			mResultList.setRefresh(false);
			CustomLoadView.getInstance(mContext).dismissProgress();
		} else {
			// A new search always starts again from page 1, whatever page load-more had reached.
			m_mode = REFRESH;
			m_pageNum = 1;

			requestNewsData(m_pageNum);

		}
	}

	@Override
	public void onLoadMore() {
		// Blocks a second load-more while one is in flight; the reply and error listeners clear
		// the flag.
		if (!isLoadingMore) {
			//加载更多
			if (!NetStateConect.hasNetWorkConection(SearchActivity.this)) {
				ToastUtil.showToast(
						R.string.net_error,
						Toast.LENGTH_LONG);
				mResultList.setRefresh(false);
				mResultList.toggleEmptyFooter(true);
				mResultList.toggleLoadFooter(false);
			} else {
				isLoadingMore = true;
				m_mode = LOAD_MORE;
				mResultList.setRefresh(false);
				mResultList.toggleEmptyFooter(false);
				mResultList.toggleLoadFooter(true);

				// After a full first page, m_pageNum is already 2 here, because the refresh reply
				// increased it.
				requestNewsData(m_pageNum);
			}
		}
	}


	/**
	 * Builds a GET request from the version, page size, keyword and page number. The mode is
	 * captured at send time so that the listeners can drop replies a later gesture has overtaken.
	 */
	private void requestNewsData(final int pageNum) {

		String REQUEST_URL = "http://search.example/inter/pageNews";
		HashMap<String, String> param = new HashMap<String, String>();
		if (mVersion.equals("english")) {
			param.put("siteIdXml", "11326");
		}else {
			param.put("siteIdXml", "11325");
		}

		param.put("pageSize", String.valueOf(mPageSize));
		param.put("keyWord",mKeywords);
		param.put("pageNo", String.valueOf(pageNum));
		// Snapshot of the mode for this request; the listeners compare it against the live m_mode.
		final int mode = m_mode;

		JsonObjectRequest listNewsRequest = new JsonObjectRequest(Request.Method.GET,REQUEST_URL,
				param, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				// A reply whose gesture was overtaken by a later one (a new search during a
				// load-more) is dropped; the later request's reply does the work.
				if (mode != m_mode) {
					return;
				}
				mResultList.setRefresh(false);
				isLoadingMore = false;
				mResultList.setVisibility(View.VISIBLE);
				mHistoryView.setVisibility(View.GONE);
				CustomLoadView.getInstance(mContext).dismissProgress();

				SearchResultBean message = new Gson().fromJson(response.toString(),SearchResultBean.class);

				// Success is the string code "200"; any other code changes only the load-more
				// footers.
				if ("200".equals(message.getCode())) {
					//代表请求成功
					mSearchNewsList = message.getContent().getResult();
					if (mSearchNewsList != null && mSearchNewsList.size() > 0) {
						mResultAdapter.setKeyWords(mKeywords);
						if (m_mode == REFRESH) {
							mResultAdapter.clearData();
							mResultAdapter.setItemList(mSearchNewsList);
						}else if(m_mode == LOAD_MORE){
							// Load-more appends the new page to the adapter's current items rather
							// than replacing them.
							List<SearchResult> newList = mResultAdapter.getItemList();
							newList.addAll(mSearchNewsList);
							mResultAdapter.setItemList(newList);

						}

						if (m_mode == REFRESH) {
							// Footers are set only on refresh: with mPageSize 10, a reply of 7
							// items shows the end footer, while 10 items shows the loading footer
							// so the user can pull for more.
							mResultList.toggleEmptyFooter(mSearchNewsList.size() < mPageSize ? true : false);
							mResultList.toggleLoadFooter(mSearchNewsList.size() < mPageSize ? false : true);
							mResultList.scrollToPosition(0);
						}

						mResultAdapter.notifyDataSetChanged();

						// Increased only for a non-empty page, so an empty load-more will request
						// the same page again next time.
						m_pageNum++;

					} else {
						showToast(mContext.getResources().getString(R.string.search_nodata_tips));
						if (m_mode == LOAD_MORE) {
							mResultList.toggleEmptyFooter(true);
							mResultList.toggleLoadFooter(false);
						}
					}
				} else {
					if (m_mode == LOAD_MORE) {
						mResultList.toggleEmptyFooter(true);
						mResultList.toggleLoadFooter(false);
					}
				}
				// Back to WAIT, so a late reply from an earlier request no longer matches and is
				// dropped.
				m_mode = WAIT;
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				if (mode != m_mode) {
					return;
				}
				isLoadingMore = false;
				// On failure the results are hidden and the history list is shown again.
				mResultList.setVisibility(View.GONE);
				mHistoryView.setVisibility(View.VISIBLE);
				CustomLoadView.getInstance(mContext).dismissProgress();

				showToast(mContext.getResources().getString(R.string.data_error_tips));
				if (m_mode == LOAD_MORE) {
					mResultList.toggleEmptyFooter(true);
					mResultList.toggleLoadFooter(false);
				}
				m_mode = WAIT;
			}
		},false);
		mQueue.add(listNewsRequest);

	}


	private TextWatcher watcher = new TextWatcher() {
		@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
			String newText = mEditText.getText().toString().trim();
			currentSearchTip = newText;
			// Non-empty text waits 500 ms before looking up history; cleared text reloads history
			// with an empty keyword at once.
			if(newText != null && newText.length() > 0) {
				schedule(new SearchTipThread(newText), 500);
			}else{
				new getHistoryListTask().execute(newText);
			}
		}

		@Override public void afterTextChanged(Editable s) {

		}
	};

	class SearchTipThread implements Runnable {
		String newText;

		public SearchTipThread(String newText) {
			this.newText = newText;
		}

		@Override
		public void run() {
			// Debounce: when typing "a" then "ab" within 500 ms, the task for "a" finds
			// currentSearchTip is "ab" and does nothing, so only "ab" is looked up.
			if (TextUtils.isEmpty(currentSearchTip)) {
			} else if (currentSearchTip.equals(newText)) {
				new getHistoryListTask().execute(newText);
			}
		}
	}

	private TextView.OnEditorActionListener editor = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
			// The keyboard search action only records the keyword; it sends no request, and
			// returning false leaves the default IME handling in place.
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				mKeywords = mEditText.getText().toString().trim();
			}
			return false;
		}

	};

	/**
	 * 延时执行任务
	 */
	public ScheduledFuture<?> schedule(Runnable command, long delayTimeMills) {
		return scheduledExecutor.schedule(command, delayTimeMills, TimeUnit.MILLISECONDS);
	}

	/**
	 * Shows the history view, with the results hidden, only when the last read found rows.
	 * Otherwise both are hidden.
	 */
	public void displayHistoryView() {
		mHistoryView.setVisibility(View.VISIBLE);
		mResultList.setVisibility(View.GONE);

		if (mHistoryListTemp.size() > 0) {
			mHistoryList.clear();
			mHistoryList.addAll(mHistoryListTemp);
			// The label added last becomes the "clear all" row; the adapter and the item click
			// listener both treat the final position this way.
			mHistoryList.add(getResources().getString(R.string.clear_search_history));
			mHistoryAdapter.setDataList(mHistoryList);
			mHistoryAdapter.notifyDataSetChanged();
			mHistoryView.setVisibility(View.VISIBLE);
		}else {
			mHistoryView.setVisibility(View.GONE);
		}
	}

	/**
	 * Reads matching history off the UI thread in doInBackground, then updates views in
	 * onPostExecute on the UI thread.
	 */
	class getHistoryListTask extends AsyncTask<String, Void,String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			readHistoryList(params[0]);
			return "";
		}

		@Override protected void onPostExecute(String result) {
			super.onPostExecute(result);
			displayHistoryView();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override protected void onDestroy() {
		super.onDestroy();
		// shutdownNow drops pending search-tip tasks, and stop halts Volley dispatch after the
		// activity is gone.
		scheduledExecutor.shutdownNow();
		mQueue.stop();
	}
	/**
	 * 保存搜索历史
	 * */
	public void saveHistory(String content,String version) {
		// A helper is opened and closed for each call; nothing keeps a database connection open
		// between calls.
		SearchHistoryHelper searchInfoHelper = new SearchHistoryHelper(mContext);
		searchInfoHelper.open();
		searchInfoHelper.insertSearchInfo(content,version);
		searchInfoHelper.close();
	}

	/**
	 * 删除某个搜索历史记录
	 * */
	public void deleteSingHistory(int postion, String content) {
		// The row is removed by its bind-time position, and the database delete goes by content,
		// so all rows with that text are deleted.
		mHistoryList.remove(postion);
		SearchHistoryHelper searchInfoHelper = new SearchHistoryHelper(mContext);
		searchInfoHelper.open();
		searchInfoHelper.delete(content);
		// Reads history again on the calling thread with the current keyword, and rebuilds
		// mHistoryList from that read when any rows remain.
		readHistoryList(mKeywords);
		displayHistoryView();
		mHistoryAdapter.setDataList(mHistoryList);
		mHistoryAdapter.notifyDataSetChanged();
		searchInfoHelper.close();
	}

	/**
	 * 删除所有搜索历史记录
	 * */
	public void deleteAllHistory(){
		// Empties the list the adapter was given, so even the "clear history" row goes away.
		mHistoryList.clear();
		SearchHistoryHelper searchInfoHelper = new SearchHistoryHelper(mContext);
		searchInfoHelper.open();
		searchInfoHelper.truncate();
		searchInfoHelper.close();
		mHistoryAdapter.notifyDataSetChanged();
	}

	/**
	 *读取数据库中与当前版本和关键字匹配的搜索记录
	 * */
	public void readHistoryList(String content){
		// The field is cleared and then replaced with the list the helper returns, so the read
		// result becomes the only content.
		mHistoryListTemp.clear();
		SearchHistoryHelper searchInfoHelper = new SearchHistoryHelper(mContext);
		searchInfoHelper.open();
		mHistoryListTemp = searchInfoHelper.selectSearchInforList(mVersion,content);
		searchInfoHelper.close();
	}
}
