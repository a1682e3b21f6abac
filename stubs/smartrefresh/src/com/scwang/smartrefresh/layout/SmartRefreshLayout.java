/*
 * Stand-in for SmartRefreshLayout's com.scwang.smartrefresh.layout.SmartRefreshLayout (the library
 * is not served under this package). Compiled with the app; only the members the app calls. The
 * pull gesture and the spinner are the support library's SwipeRefreshLayout; the listener is called
 * as soon as a pull lets go far enough, as SmartRefreshLayout does.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/**
 * A pull-to-refresh layout around one scrolling child; a pull calls the OnRefreshListener.
 */
public class SmartRefreshLayout extends SwipeRefreshLayout implements RefreshLayout {

    // named in full: inside this class the simple name is SwipeRefreshLayout's own listener
    private com.scwang.smartrefresh.layout.listener.OnRefreshListener mRefreshListener;

    private final Runnable mFinish = new Runnable() {
        @Override
        public void run() {
            setRefreshing(false);
        }
    };

    public SmartRefreshLayout(Context context) {
        super(context);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public RefreshLayout setOnRefreshListener(
            com.scwang.smartrefresh.layout.listener.OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        return finishRefresh(0);
    }

    @Override
    public RefreshLayout finishRefresh(int delayed) {
        removeCallbacks(mFinish);
        postDelayed(mFinish, delayed);
        return this;
    }

    /** A pull by touch ends here. */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean wasRefreshing = isRefreshing();
        boolean handled = super.onTouchEvent(ev);
        notifyIfPulled(wasRefreshing);
        return handled;
    }

    /** A pull passed on by a nested-scrolling child ends here. */
    @Override
    public void onStopNestedScroll(View target) {
        boolean wasRefreshing = isRefreshing();
        super.onStopNestedScroll(target);
        notifyIfPulled(wasRefreshing);
    }

    private void notifyIfPulled(boolean wasRefreshing) {
        if (!wasRefreshing && isRefreshing() && mRefreshListener != null) {
            mRefreshListener.onRefresh(this);
        }
    }
}
