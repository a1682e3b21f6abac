/*
 * Lists NewsContentSection items as policy rows showing title, publish time and source name,
 * wrapped with header and footer rows by RecyclerWrapAdapter. Each bound row gets a click handler
 * that opens SpecialNewsContentActivity with the section's document id, title, link flag, link URL
 * and picture links. setItemList swaps the list reference and does not notify the RecyclerView.
 */
package com.lorsanex.xana.module.governmentService.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsanex.xana.R;
import com.lorsanex.xana.model.NewsContentSection;
import com.lorsanex.xana.module.news.SpecialNewsContentActivity;
import com.lorsanex.xana.view.BaseRecyclerAdapter;
import com.lorsanex.xana.view.RecyclerWrapAdapter;

import java.util.List;

public class PolicyAdapter extends RecyclerWrapAdapter {

    private Context mContext;
    private List<NewsContentSection> sectionList;

    private LayoutInflater inflater;

    public PolicyAdapter(List<NewsContentSection> _sectionList, Context _mContext) {
        this.sectionList = _sectionList;
        this.mContext = _mContext;
        this.inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getItemCount() {
        // Adds one row per section to the wrapper's header and footer counts. The list must be
        // non-null here, unlike in dealBindViewHolder, which checks for null.
        return getHeadersCount() + getFootersCount() + sectionList.size();
    }

    public void setItemList(List<NewsContentSection> itemList) {
        this.sectionList = itemList;
    }

    public List<NewsContentSection> getItemList() {
        return sectionList;
    }

    @Override
    public ViewHolder dealCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_policy_item,
                parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void dealBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // Only positions inside the list are bound; other positions keep the inflated layout
        // unchanged.
        if (sectionList != null && position < sectionList.size()) {

            NewsContentSection section = sectionList.get(position);

            final ViewHolder holder = (ViewHolder) viewHolder;

            holder.tvTitle.setText(section.getTitle());

            holder.tvTime.setText(section.getPubTime());
            holder.tvOriginal.setText(section.getSourceName());
            holder.mContentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Looks the section up again by the position captured at bind time, so the
                    // list current at click time decides what opens.
                    NewsContentSection ContentSection = sectionList.get(position);
                    Intent intent = new Intent(mContext, SpecialNewsContentActivity.class);
                    intent.putExtra("DocID", ContentSection.getDocID());
                    intent.putExtra("Title", ContentSection.getTitle());
                    intent.putExtra("IsLink", ContentSection.getIsLink());
                    intent.putExtra("LinkUrl", ContentSection.getLinkUrl());
                    intent.putExtra("picLink", ContentSection.getPicLinks());
                    // No comment extra is set here, unlike in LeaderAdapter.
                    mContext.startActivity(intent);
                }
            });
        }
    }

    public class ViewHolder extends BaseRecyclerAdapter.BaseRecyclerViewHolder {
        public LinearLayout mContentLayout;
        public TextView tvTitle;
        public TextView tvType;
        public TextView tvOriginal;
        public TextView tvTime;

        public ViewHolder(View convertView) {
            super(convertView);
            mContentLayout = convertView.findViewById(R.id.policy_base);
            tvTitle = convertView.findViewById(R.id.policy_title);
            tvType = convertView.findViewById(R.id.policy_type);
            tvOriginal = convertView.findViewById(R.id.policy_original);
            tvTime = convertView.findViewById(R.id.policy_time);
        }
    }
}
