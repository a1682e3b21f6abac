/*
 * Decides each row's kind from its position alone: header type for the first header-count rows,
 * footer type for the last footer-count rows, and type 0 for the rest. Header and footer holders
 * wrap the stored views directly and bind nothing, while data rows go to the subclass hooks. In a
 * grid layout, header and footer rows take the full width.
 */
package com.lorsanex.xana.view;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 带头部和底部的列表适配器：头部在前，数据在中间，底部在后。
 * 头部和底部由 WrapRecyclerView 传入，子类的 getItemCount 返回 头部数 + 底部数 + 数据数，
 * dealBindViewHolder 收到的是数据里的位置（已减去头部数）。
 */
public abstract class RecyclerWrapAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Both types are negative (INVALID_TYPE and the value one below it), so they cannot clash with
     * the 0 returned for data rows.
     */
    private static final int TYPE_HEADER = RecyclerView.INVALID_TYPE;
    private static final int TYPE_FOOTER = RecyclerView.INVALID_TYPE - 1;

    /**
     * Empty until setHeaderAndFootViews is called, so both counts start at zero.
     */
    private ArrayList<View> mHeaderViews = new ArrayList<>();
    private ArrayList<View> mFootViews = new ArrayList<>();

    /**
     * 由 WrapRecyclerView 设置，列表和它共用，之后加减头部底部在这里也能看到
     */
    void setHeaderAndFootViews(ArrayList<View> headerViews, ArrayList<View> footViews) {
        mHeaderViews = headerViews;
        mFootViews = footViews;
    }

    public int getHeadersCount() {
        return mHeaderViews.size();
    }

    public int getFootersCount() {
        return mFootViews.size();
    }

    public abstract RecyclerView.ViewHolder dealCreateViewHolder(ViewGroup parent, int viewType);

    /**
     * @param position 数据里的位置
     */
    public abstract void dealBindViewHolder(RecyclerView.ViewHolder viewHolder, int position);

    @Override
    public int getItemViewType(int position) {
        if (position < getHeadersCount()) {
            return TYPE_HEADER;
        }
        // For example, 1 header, 1 footer and 5 data rows give 7 items: position 0 is the header,
        // positions 1 to 5 are data 0 to 4, and position 6 is the footer.
        if (position >= getItemCount() - getFootersCount()) {
            return TYPE_FOOTER;
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            // Only the first header view and the first footer view are used, which matches
            // WrapRecyclerView keeping one of each.
            return new WrapViewHolder(mHeaderViews.get(0));
        }
        if (viewType == TYPE_FOOTER) {
            return new WrapViewHolder(mFootViews.get(0));
        }
        return dealCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type != TYPE_HEADER && type != TYPE_FOOTER) {
            dealBindViewHolder(holder, position - getHeadersCount());
        }
    }

    /**
     * 网格布局里头部和底部占满一行
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = (GridLayoutManager) manager;
            // This runs only if the GridLayoutManager is set before the adapter is attached.
            // Header and footer rows then take the full span count, for example 3 columns, while
            // data rows take 1.
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int type = getItemViewType(position);
                    return type == TYPE_HEADER || type == TYPE_FOOTER ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }

    private static class WrapViewHolder extends RecyclerView.ViewHolder {
        WrapViewHolder(View itemView) {
            super(itemView);
            // 没有父布局时填出来的头部底部没有布局参数，让它们占满宽度
            if (itemView.getLayoutParams() == null) {
                itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
    }
}
