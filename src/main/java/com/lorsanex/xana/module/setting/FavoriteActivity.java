/*
 * Lists favourite entries read from a local database helper. Each onResume starts a
 * LoadDBDataTask. Its onPreExecute shows progress and opens the helper on the UI thread, and
 * doInBackground reads the entries for the stored language off that thread. onPostExecute then
 * either attaches a new adapter to the RecyclerView or shows the empty view, and finally closes
 * the helper and hides progress.
 */
package com.lorsanex.xana.module.setting;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsanex.xana.AppApplication;
import com.lorsanex.xana.BaseActivity;
import com.lorsanex.xana.R;
import com.lorsanex.xana.db.NewsContentHelper;
import com.lorsanex.xana.model.FavoriteBean;
import com.lorsanex.xana.utils.SharedPreferencesUtil;
import com.lorsanex.xana.view.RecyclerItemClickListener;

import java.util.ArrayList;

public class FavoriteActivity extends BaseActivity implements View.OnClickListener, RecyclerItemClickListener.OnItemClickListener {

    private RelativeLayout mBtnBack;
    private TextView mTVTitle;
    private TextView mEmptyView;
    private RecyclerView mNewsContentListView;
    private FavoriteNewsAdapter mFavoriteNewsAdapter;
    /**
     * Replaced as a whole by the list that doInBackground returns, not added to.
     */
    private ArrayList<FavoriteBean> mContentSections = new ArrayList<FavoriteBean>();
    /**
     * Read once in initView with default 1, then passed to the database query on every load.
     */
    private int localLanguage;

    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;

        setContentView(R.layout.activity_favorite);
        initView();
        initListener();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Loading here instead of in onCreate re-reads the list each time the screen returns to
        // the foreground.
        downloadData();

    }

    private void downloadData() {
        LoadDBDataTask loadDBDataTask = new LoadDBDataTask();
        // On Honeycomb and later a plain execute() runs tasks one at a time, so the app's own
        // executor is given instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            loadDBDataTask.execute();
        else
            loadDBDataTask.executeOnExecutor(AppApplication.FULL_TASK_EXECUTOR);
    }

    private void initView() {

        mTVTitle = (TextView) findViewById(R.id.top_title);
        mTVTitle.setText(R.string.my_favorite);

        mBtnBack = (RelativeLayout) findViewById(R.id.left_top_button);

        mEmptyView = (TextView) findViewById(R.id.favorite_empty_view);
        mNewsContentListView = (RecyclerView) findViewById(R.id.favorite_content);

        localLanguage = SharedPreferencesUtil.readInt("language", 1);
    }

    private void initListener() {
        mBtnBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_top_button: {
                finish();
            }
            break;


            default:
                break;
        }

    }


    @Override
    public void onItemClick(View view, int position) {
    }

    class LoadDBDataTask extends AsyncTask<String, Void, String> {

        /**
         * One helper per task; it is opened in onPreExecute and closed in onPostExecute, around
         * the background query.
         */
        NewsContentHelper newsContentHelper = new NewsContentHelper(mContext);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
            newsContentHelper.open();
        }

        @Override
        protected String doInBackground(String... params) {
            mContentSections = newsContentHelper.getSectionsListInfo(localLanguage);
            return "";
        }

        @Override
        protected void onPostExecute(String msg) {
            // Each non-empty load builds a new layout manager and adapter for the newly read list.
            if (mContentSections.size() >0) {
                mEmptyView.setVisibility(View.GONE);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
                mNewsContentListView.setLayoutManager(linearLayoutManager);
                mFavoriteNewsAdapter = new FavoriteNewsAdapter(mContentSections,mContext);
                mNewsContentListView.setAdapter(mFavoriteNewsAdapter);
            } else {
                mEmptyView.setVisibility(View.VISIBLE);
                mNewsContentListView.setVisibility(View.INVISIBLE);
            }
            // The helper is closed only after the results have been bound.
            newsContentHelper.close();
            dismissProgress();
        }
    }


}
