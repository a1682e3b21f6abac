/*
 * A SwipeRefreshLayout around a two-column vertical grid WrapRecyclerView whose footer shows
 * either a load-more row or an empty message. An internal scroll listener records the last visible
 * position while scrolling. When scrolling stops at the last item, it calls the load-more
 * listener. Pull-to-refresh is enabled only while the first item is fully visible, and both scroll
 * callbacks are forwarded to an optional outside listener.
 */
package com.lorsanex.xana.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsanex.xana.R;

public class SwipeGridViewRecyclerView extends SwipeRefreshLayout {

    private WrapRecyclerView mListView;

    private LinearLayout mLayoutMore;

    private TextView mTvEmpty;

    private GridLayoutManager mLayoutManager;

    /**
     * Uses SwipeRecyclerView's listener type, so callers pass that interface, not the one nested
     * below.
     */
    public SwipeRecyclerView.OnLoadMoreListener mOnLoadMoreListener;

    private RecyclerWrapAdapter mRecyclerAdapter;

    private int mLastVisibleItem;

    private RecyclerView.OnScrollListener mOnScrollListener;

    public void setOnScrollListener(RecyclerView.OnScrollListener onScrollListener) {
        this.mOnScrollListener = onScrollListener;
    }


    public SwipeGridViewRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SwipeGridViewRecyclerView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {

        // Set colors to be used for the loading spinner
        this.setColorSchemeResources(R.color.color_theme,
                android.R.color.holo_green_light,
                android.R.color.holo_red_light,
                android.R.color.holo_orange_light);

        // set height to fill
        mListView = new WrapRecyclerView(context);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        mListView.setLayoutParams(params);

        mLayoutManager = new GridLayoutManager(context,2, GridLayoutManager.VERTICAL,false);
        mListView.setLayoutManager(mLayoutManager);
        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        View footerView = LayoutInflater.from(context).inflate(
                R.layout.listview_footer, null);
        mLayoutMore = (LinearLayout) footerView.findViewById(R.id.layout_more);
        mTvEmpty = (TextView) footerView.findViewById(R.id.tv_empty);
        mListView.addFootView(footerView);
        mListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            //滑到底部时加载更多
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE && mRecyclerAdapter != null) {

                    // mLastVisibleItem comes from the latest onScrolled. With an adapter count of
                    // 10, position 9 gives 9 + 1 == 10 and triggers a load.
                    if (mLastVisibleItem + 1 == mRecyclerAdapter.getItemCount() && mOnLoadMoreListener != null) {
                        mOnLoadMoreListener.onLoadMore();
                    }

                }

                if (mOnScrollListener != null) {
                    mOnScrollListener.onScrollStateChanged(recyclerView, newState);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                mLastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                // Enabling refresh only at the top stops a downward drag mid-list from starting a
                // refresh instead of scrolling.
                SwipeGridViewRecyclerView.this.setEnabled((mLayoutManager.findFirstCompletelyVisibleItemPosition() == 0));

                if (mOnScrollListener != null) {
                    mOnScrollListener.onScrolled(recyclerView, dx, dy);
                }
            }
        });
        this.addView(mListView);
    }


    @Override
    public void setBackgroundResource(int resId) {
        mLayoutMore.setBackgroundResource(resId);
        mTvEmpty.setBackgroundResource(resId);
    }

    public void addHeaderView(View view) {
        if (mListView != null) {
            mListView.addHeaderView(view);
        }
    }

    public void setAdapter(RecyclerWrapAdapter adapter) {
        if (mListView != null) {
            this.mRecyclerAdapter = adapter;
            mListView.setWrapAdapter(mRecyclerAdapter);
        }
    }


    @Override
    public void setRefreshing(boolean refreshing) {

        super.setRefreshing(refreshing);

    }

    public void setOnLoadMoreListener(SwipeRecyclerView.OnLoadMoreListener onLoadMoreListener) {
        this.mOnLoadMoreListener = onLoadMoreListener;
    }

    public void setOnItemClickListener(RecyclerItemClickListener listener) {
        // Each call adds another touch listener rather than replacing the previous one.
        mListView.addOnItemTouchListener(listener);
    }

    public void toggleLoadFooter(boolean show) {
        // The load-more row stays hidden while a pull refresh is running, so only one loading
        // indicator shows.
        if (show && !isRefreshing()) {
            mLayoutMore.setVisibility(View.VISIBLE);
        } else {
            mLayoutMore.setVisibility(View.GONE);
        }
    }

    public void toggleEmptyFooter(boolean show) {
        // Showing the empty message also hides the load-more row, so the two never appear
        // together.
        if (show) {
            mLayoutMore.setVisibility(View.GONE);
            mTvEmpty.setVisibility(View.VISIBLE);
        } else {
            mTvEmpty.setVisibility(View.GONE);
        }
    }

    public WrapRecyclerView getListView() {
        return mListView;
    }

    /**
     * Footer visibility doubles as the loading state.
     */
    private boolean isLoadingMore() {

        return mLayoutMore.getVisibility() == View.VISIBLE;
    }

    private void delayStopRefresh() {
        // new Handler() binds to the calling thread's Looper, so this must run on a thread with
        // one, normally the main thread. After 5.5 seconds it ends refreshing and shows the empty
        // footer.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                setRefreshing(false);
                toggleEmptyFooter(true);
            }
        }, 5500);
    }

    public void fastDelayStopRefresh() {
        // Same as the delayed stop but after one second.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                setRefreshing(false);
                toggleEmptyFooter(true);
            }
        }, 1000);
    }

    public void setRefresh(final boolean isRefreshing) {

        setRefreshing(isRefreshing);

    }

    public void scrollToPosition(int position) {
        mLayoutManager.scrollToPosition(position);
    }


    public interface OnLoadMoreListener {

        public void onLoadMore();

    }


}
