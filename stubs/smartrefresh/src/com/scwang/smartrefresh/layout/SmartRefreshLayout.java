/*
 * Stand-in for SmartRefreshLayout's com.scwang.smartrefresh.layout.SmartRefreshLayout (the library
 * is not served under this package). Compiled with the app; only the members the app calls. The
 * pull gesture and the spinner are the support library's SwipeRefreshLayout.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/**
 * A pull-to-refresh layout around one scrolling child; a pull calls the OnRefreshListener.
 */
public class SmartRefreshLayout extends SwipeRefreshLayout implements RefreshLayout {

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

    // named in full: inside this class the simple name is SwipeRefreshLayout's own listener
    @Override
    public RefreshLayout setOnRefreshListener(
            final com.scwang.smartrefresh.layout.listener.OnRefreshListener listener) {
        super.setOnRefreshListener(listener == null ? null : new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.onRefresh(SmartRefreshLayout.this);
            }
        });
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
}
