/*
 * Works like SwipeRecyclerView, but lays items out with a GridLayoutManager whose column count
 * comes from the column XML attribute, defaulting to 1. The internal scroll listener tracks the
 * last visible position and enables pull-to-refresh only while the first item is fully visible. It
 * calls the load-more listener when scrolling stops with the last adapter item in view. The
 * footer's loading row and end text change only when callers use the public toggle methods or the
 * delayed-stop helper. Scroll callbacks then go to an optional outside listener.
 */
package com.lorsanex.xana.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsanex.xana.R;

public class SwipeRecyclerView2 extends SwipeRefreshLayout {
    private WrapRecyclerView mListView;// 列表视图
    private TextView mTvEmpty;// 空视图
    private RecyclerView.OnScrollListener mOnScrollListener;
    private LinearLayout mLayoutMore;// 正在加载更多的布局容器
    /**
     * Set only in onScrolled; in a grid it is the highest visible position, usually the last cell
     * of the bottom visible row.
     */
    private int mLastVisibleItem;
    private GridLayoutManager mLayoutManager;
    public OnLoadMoreListener mOnLoadMoreListener;// 加载更多监听器
    private RecyclerWrapAdapter mRecyclerAdapter;

    public void setOnScrollListener(final RecyclerView.OnScrollListener onScrollListener) {
        this.mOnScrollListener = onScrollListener;
    }

    public SwipeRecyclerView2(final Context context, AttributeSet attrs) {
        super(context,attrs);
        // Reads the column count from the layout XML; when the attribute is absent getInteger
        // returns the default 1, giving a one-column grid that looks like a plain list.
        TypedArray mTypedArray=context.obtainStyledAttributes(attrs,R.styleable.SwipeRecyclerView2);
        // 列数，默认为1
        int col=mTypedArray.getInteger(R.styleable.SwipeRecyclerView2_column,1);
        initView(context,col);
    }

    public SwipeRecyclerView2(final Context context) {
        super(context);
        // Instances built in code have no attributes to read, so they always get one column.
        initView(context,1);
    }

    /**
     * 初始化ListView
     */
    private void initView(final Context context,int col) {
        setColorSchemeResources(R.color.color_theme,
                android.R.color.holo_green_light,
                android.R.color.holo_red_light,
                android.R.color.holo_orange_light);
        mListView = new WrapRecyclerView(context);

        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mListView.setLayoutParams(params);

        //setup layout manager
        mLayoutManager = new GridLayoutManager(context,col);

        mListView.setLayoutManager(mLayoutManager);
        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        View footer = LayoutInflater.from(context).inflate(
                R.layout.listview_footer, null);
        mLayoutMore = (LinearLayout) footer.findViewById(R.id.layout_more);
        mTvEmpty = (TextView) footer.findViewById(R.id.tv_empty);
        mListView.addFootView(footer);
        mListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Fires when scrolling stops and last visible position + 1 equals the item count,
                // e.g. 12 items and position 11 in view; every such stop calls the listener again.
                if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                        mRecyclerAdapter != null && mLastVisibleItem + 1 == mRecyclerAdapter.getItemCount()
                        && mOnLoadMoreListener != null) {
                    mOnLoadMoreListener.onLoadMore();
                }
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScrollStateChanged(recyclerView,newState);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                mLastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                // Refresh is allowed only with position 0 fully visible; with no items the manager
                // returns NO_POSITION (-1), so refresh is disabled.
                setEnabled(mLayoutManager.findFirstCompletelyVisibleItemPosition() == 0);
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScrolled(recyclerView, dx, dy);
                }
            }
        });
        addView(mListView);
    }

    @Override
    public void setBackgroundResource(int resid) {
        // Only the footer views take the resource; super is not called, so the layout's own
        // background does not change.
        mLayoutMore.setBackgroundResource(resid);
        mTvEmpty.setBackgroundResource(resid);
    }

    /**
     * 添加头部view
     */
    public void addHeaderView(final View view) {
        if (mListView != null) {
            mListView.addHeaderView(view);
        }
    }

    /**
     * 设置适配器
     */
    public void setAdapter(final RecyclerWrapAdapter adapter) {
        if (mListView != null) {
            // The stored adapter is what the idle-scroll check reads for its item count.
            mRecyclerAdapter = adapter;
            mListView.setWrapAdapter(mRecyclerAdapter);
        }
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        super.setRefreshing(refreshing);
    }

    /**
     * 设置加载更多监听器
     */
    public void setOnLoadMoreListener(final OnLoadMoreListener onLoadMoreListener) {
        this.mOnLoadMoreListener = onLoadMoreListener;
    }

    /**
     * 设置条目点击事件
     */
    public void setOnItemClickListener(RecyclerItemClickListener listener) {
        // Adds a touch listener each time; calling it twice keeps both registered.
        mListView.addOnItemTouchListener(listener);
    }

    /**
     * Always hidden during a refresh; showing it leaves the end text's visibility unchanged.
     */
    public void toggleLoadFooter(final boolean show) {
        if (!show || isRefreshing()) {
            mLayoutMore.setVisibility(View.GONE);
        } else {
            mLayoutMore.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Showing the end text also hides the loading row, so the list never shows both at once
     * through this path.
     */
    public void toggleEmptyFooter(final boolean show) {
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
     * 是否正在加载更多
     */
    private boolean isLoadingMore() {
        return (mLayoutMore.getVisibility() == View.VISIBLE);
    }

    /**
     * After 5500 ms stops the spinner and shows the end text; the handler needs a Looper on the
     * calling thread.
     */
    private void delayStopRefresh() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setRefreshing(false);
                toggleEmptyFooter(true);
            }
        }, 5500);
    }

    /**
     * The same stop-and-show-end sequence after 1000 ms; pending runnables are not tracked or
     * removed.
     */
    public void fastDelayStopRefresh() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setRefreshing(false);
                toggleEmptyFooter(true);
            }
        }, 1000);
    }

    public void setRefresh(boolean isRefreshing) {
        setRefreshing(isRefreshing);
    }

    /**
     * Jumps straight to the adapter position through the grid layout manager, with no smooth
     * scroll.
     */
    public void scrollToPosition(int position){
        mLayoutManager.scrollToPosition(position);
    }

    /**
     * 加载更多监听器
     */
    public interface OnLoadMoreListener {
        /**
         * 当正在加载更多时，回调此方法
         */
        void onLoadMore();
    }
}
