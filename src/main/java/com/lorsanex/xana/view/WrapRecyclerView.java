/*
 * A RecyclerView that holds at most one header view and one footer view for a RecyclerWrapAdapter.
 * It hands its own header and footer lists to the adapter, so add and remove calls edit the lists
 * the adapter reads and then refresh the whole list.
 */
package com.lorsanex.xana.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * 可以加头部和底部的 RecyclerView，各只保留一个，配合 RecyclerWrapAdapter 使用
 */
public class WrapRecyclerView extends RecyclerView {

    private ArrayList<View> mHeaderViews = new ArrayList<>();
    private ArrayList<View> mFootViews = new ArrayList<>();
    private RecyclerWrapAdapter mAdapter;

    public WrapRecyclerView(Context context) {
        super(context);
    }

    public WrapRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WrapRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 添加头部，已有的头部被替换
     */
    public void addHeaderView(View view) {
        // Clearing before adding keeps at most one header, since the adapter only shows the first.
        mHeaderViews.clear();
        mHeaderViews.add(view);
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 去掉头部
     */
    public void removeHeaderView() {
        mHeaderViews.clear();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 添加底部，已有的底部被替换
     */
    public void addFootView(View view) {
        mFootViews.clear();
        mFootViews.add(view);
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 设置带头部底部的适配器
     */
    public void setWrapAdapter(RecyclerWrapAdapter adapter) {
        mAdapter = adapter;
        // Headers and footers added before this call are kept, because the adapter receives the
        // same list objects.
        adapter.setHeaderAndFootViews(mHeaderViews, mFootViews);
        setAdapter(adapter);
    }
}
