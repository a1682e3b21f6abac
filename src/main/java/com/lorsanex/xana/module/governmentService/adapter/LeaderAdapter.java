/*
 * Binds a list of NewsContentSection items into leader rows, showing each title as a name and each
 * abstract as a job line, inside the header and footer wrapping of RecyclerWrapAdapter.
 * dealCreateViewHolder inflates each row. dealBindViewHolder fills the row and attaches a click
 * handler that opens BaseNewsContentActivity for that section. The list is held by reference, and
 * setItemList only replaces that reference.
 */
package com.lorsanex.xana.module.governmentService.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsanex.xana.R;
import com.lorsanex.xana.model.NewsContentSection;
import com.lorsanex.xana.module.news.BaseNewsContentActivity;
import com.lorsanex.xana.view.BaseRecyclerAdapter;
import com.lorsanex.xana.view.RecyclerWrapAdapter;

import java.util.List;

public class LeaderAdapter extends RecyclerWrapAdapter {

    private Context mContext;
    /**
     * Protected, so subclasses share it; getItemCount reads its size directly, so it must be
     * non-null whenever the RecyclerView asks for a count.
     */
    protected List<NewsContentSection> mListItems;

    private LayoutInflater inflater;

    public LeaderAdapter(List<NewsContentSection> _sectionList, Context _mContext) {
        this.mListItems = _sectionList;
        this.mContext = _mContext;
        this.inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getItemCount() {
        // Total rows are the wrapper's header and footer rows plus one per section, e.g. 1 header,
        // 0 footers and 5 sections give 6.
        return getHeadersCount() + getFootersCount() + mListItems.size();
    }

    public void setItemList(List<NewsContentSection> itemList) {
        this.mListItems = itemList;
    }

    public List<NewsContentSection> getItemList() {
        return mListItems;
    }

    @Override
    public ViewHolder dealCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_leader_item,
                parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void dealBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // A null list or a position at or beyond the list size leaves the row as inflated, with no
        // text or click handler set.
        if (mListItems != null && position < mListItems.size()) {
            // Captured as final so the click handler opens the section that was bound, even if the
            // list is replaced later.
            final NewsContentSection section = mListItems.get(position);

            final ViewHolder holder = (ViewHolder) viewHolder;
            holder.mName.setText(section.getTitle());
            holder.mJob.setText(section.getAbstract());
            holder.baseLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, BaseNewsContentActivity.class);
                    intent.putExtra("DocID", section.getDocID());
                    intent.putExtra("Title", section.getTitle());
                    intent.putExtra("IsLink", section.getIsLink());
                    intent.putExtra("LinkUrl", section.getLinkUrl());
                    intent.putExtra("picLink", section.getPicLinks());
                    // Passes false under the comment key, which PolicyAdapter does not set at all.
                    intent.putExtra("comment", false);
                    mContext.startActivity(intent);
                }
            });
        }
    }

    public class ViewHolder extends BaseRecyclerAdapter.BaseRecyclerViewHolder {
        public RelativeLayout baseLayout;
        public TextView mName;
        public TextView mJob;


        protected ViewHolder(View mView) {
            super(mView);
            baseLayout = mView.findViewById(R.id.base_leader_layout);
            mName = mView.findViewById(R.id.leader_name);
            mJob = mView.findViewById(R.id.leader_job);
        }
    }
}
