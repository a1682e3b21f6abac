/*
 * Keeps a list of items and sends item taps to one listener. Subclasses build holders in
 * createViewHolder and bind them in the three-argument onBindViewHolder, which receives the whole
 * list. The item count follows the list size, and a null list counts as empty.
 */
package com.lorsanex.xana.view;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 列表适配器基类：持有数据，负责条目点击
 */
public abstract class BaseRecyclerAdapter<VH extends BaseRecyclerAdapter.BaseRecyclerViewHolder, T>
        extends RecyclerView.Adapter<VH> {

    /**
     * Held by reference, not copied, so direct edits to this list need a notify call before they
     * show.
     */
    protected List<T> mDataList;

    private OnItemClickListener mOnItemClickListener;

    public BaseRecyclerAdapter(List<T> dataList) {
        mDataList = dataList;
    }

    public void setDataList(List<T> dataList) {
        mDataList = dataList;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public abstract VH createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType);

    public abstract void onBindViewHolder(VH holder, int position, List<T> dataList);

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        final VH holder = createViewHolder(LayoutInflater.from(parent.getContext()), parent, viewType);
        // Each holder gets one click listener when it is created. The listener field is read at
        // click time, so a listener set later still applies. getAdapterPosition can be NO_POSITION
        // while the item is being removed, and getItemId is NO_ID unless stable ids are on.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, holder.getAdapterPosition(), holder.getItemId());
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        onBindViewHolder(holder, position, mDataList);
    }

    @Override
    public int getItemCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    /**
     * 条目点击监听
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position, long id);
    }

    public static class BaseRecyclerViewHolder extends RecyclerView.ViewHolder {

        public BaseRecyclerViewHolder(View itemView) {
            super(itemView);
        }

        public View findView(int id) {
            return itemView.findViewById(id);
        }
    }
}
