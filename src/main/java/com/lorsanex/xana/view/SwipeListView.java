/*
 * Wraps a ListView in a pull-to-refresh layout and adds a footer that shows either a loading row
 * or an end-of-list text. Scroll events from the list reach this class first. At the bottom, if
 * more data is flagged, it shows the loading row and calls the load-more listener, then clears the
 * flag until the caller sets it again; if no more data is flagged, it shows the end text. The
 * loading row's visibility serves as the is-loading state, and a pull refresh hides it. Scroll
 * callbacks are then passed to an optional outside listener.
 */
package com.lorsanex.xana.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsanex.xana.R;

public class SwipeListView extends SwipeRefreshLayout implements
        AbsListView.OnScrollListener {

    private ListView mListView;// 列表视图
    private TextView mTvEmpty;// 空视图

    private LinearLayout mLayoutMore;// 正在加载更多的布局容器

    /**
     * Cleared each time a load is triggered, so the caller must call setHasMore(true) after each
     * page to allow the next load.
     */
    private boolean mHasMore = false;// 是否有更多

    private OnLoadMoreListener mOnLoadMoreListener;// 加载更多监听器

    /**
     * The ListView's own scroll listener slot is taken by this class, so callers register here and
     * get each event after the bottom check.
     */
    private OnScrollListener mOnScrollListener;

    /**
     * 设置滚动监听器
     */
    public void setOnScrollListener(final OnScrollListener onScrollListener) {
        this.mOnScrollListener = onScrollListener;
    }

    public SwipeListView(Context context) {
        super(context);
        initView(context);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * 初始化ListView
     */
    private void initView(final Context context) {
        setColorSchemeResources(R.color.col_theme,
                android.R.color.holo_green_light,
                android.R.color.holo_red_light,
                android.R.color.holo_orange_light);
        mListView = new ListView(context);

        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mListView.setLayoutParams(params);
        mListView.setSelector(android.R.color.transparent);
        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // The footer holds both the loading row and the end text; as a list footer it counts in
        // totalItemCount, which onScroll relies on.
        View footer = LayoutInflater.from(context).inflate(
                R.layout.listview_footer, null);
        mLayoutMore = (LinearLayout) footer.findViewById(R.id.layout_more);
        mTvEmpty = (TextView) footer.findViewById(R.id.tv_empty);
        mListView.addFooterView(footer);

        mListView.setOnScrollListener(this);
        addView(mListView);
    }

    /**
     * Applies the resource to the two footer views only; super is not called, so the layout's own
     * background stays as it was.
     */
    @Override
    public void setBackgroundResource(int resid) {
        mLayoutMore.setBackgroundResource(resid);
        mTvEmpty.setBackgroundResource(resid);
    }

    /**
     * 设置适配器
     */
    public void setAdapter(ListAdapter adapter) {
        if (mListView != null) {
            mListView.setAdapter(adapter);
        }
    }

    public void setHasMore(final boolean hasMore) {
        this.mHasMore = hasMore;
    }


    /**
     * Also hides the loading row on every call: true reaches toggleLoadFooter while refreshing,
     * which hides it, and false hides it directly.
     */
    @Override
    public void setRefreshing(boolean refreshing) {
        super.setRefreshing(refreshing);
        toggleLoadFooter(refreshing);
    }

    /**
     * 设置加载更多监听器
     */
    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.mOnLoadMoreListener = onLoadMoreListener;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // The footer is the last adapter position, so with 10 data rows totalItemCount is 11 and
        // the bottom counts as reached once position 10 is visible; the > 0 check skips a list
        // whose only visible position is 0.
        int lastVisiblePosition = view.getLastVisiblePosition();// 最后可见的位置
        if (lastVisiblePosition == totalItemCount - 1 && lastVisiblePosition > 0) {// 滚动到了底部
            // A load starts only when more data is flagged and neither a refresh nor an earlier
            // load is running; the flag is cleared even with no listener, so the next bottom
            // scroll shows the end text instead.
            if (mHasMore && !isRefreshing() && !isLoadingMore()) {
                if (mOnLoadMoreListener != null) {
                    toggleLoadFooter(true);
                    mOnLoadMoreListener.onLoadMore();
                }
                mHasMore = false;
            } else if (!mHasMore) {
                toggleEmptyFooter(true);
            }
        }
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    /**
     * 切换加载更多
     */
    private void toggleLoadFooter(boolean show) {
        // While a pull refresh runs, the loading row is always hidden, so the two indicators never
        // show together; showing the row first hides the end text.
        if (!show || isRefreshing()) {
            mLayoutMore.setVisibility(View.GONE);
        } else {
            toggleEmptyFooter(false);
            mLayoutMore.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 切换底部空视图
     */
    private void toggleEmptyFooter(boolean show) {
        if (show) {
            mLayoutMore.setVisibility(View.GONE);
            mTvEmpty.setVisibility(View.VISIBLE);
        } else {
            mTvEmpty.setVisibility(View.GONE);
        }
    }

    /**
     * 获取ListView
     */
    public ListView getListView() {
        return mListView;
    }

    /**
     * 是否正在加载更多
     */
    private boolean isLoadingMore() {
        // Footer visibility is the only load-in-progress state; hiding the row through
        // setRefreshing or toggleEmptyFooter(true) ends the load as far as onScroll is concerned.
        return (mLayoutMore.getVisibility() == View.VISIBLE);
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
