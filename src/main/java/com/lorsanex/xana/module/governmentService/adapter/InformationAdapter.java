/*
 * Lists NewsContentSection rows with title, publish time and source name, plus a bracketed type
 * label. The label's text and colour depend only on whether picLinks is empty. Tapping a row opens
 * SpecialNewsContentActivity with the row's id, title, link flag, link URL and picture link.
 */
package com.lorsanex.xana.module.governmentService.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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

/**
 * 信息公开
 */

public class InformationAdapter extends RecyclerWrapAdapter {

    private Context mContext;
    private List<NewsContentSection> sectionList;
    private LayoutInflater inflater;

    public InformationAdapter(List<NewsContentSection> _sectionList, Context _mContext) {
        this.sectionList = _sectionList;
        this.mContext = _mContext;
        this.inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getItemCount() {
        // Header and footer slots from the base class plus one per section. For example, one
        // header and three sections give four positions.
        return getHeadersCount() + getFootersCount() + sectionList.size();
    }

    /**
     * Replaces the list reference only. The RecyclerView is not told to refresh.
     */
    public void setItemList(List<NewsContentSection> itemList) {
        this.sectionList = itemList;
    }

    public List<NewsContentSection> getItemList() {
        return sectionList;
    }


    @Override
    public ViewHolder dealCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are inflated from the parent's context with one layout for every view type.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_infor, parent, false);
        return new ViewHolder(view);

    }

    @Override
    public void dealBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // A null list or a position past its end leaves the holder unbound.
        if (sectionList != null && position < sectionList.size()) {
            NewsContentSection section = sectionList.get(position);
            ViewHolder holder = (ViewHolder) viewHolder;
            holder.tvTitle.setText(section.getTitle());
            holder.tvTime.setText(section.getPubTime());
            holder.tvOriginal.setText(section.getSourceName());
            // A non-empty picLinks gives the announcement string wrapped in square brackets in
            // navigation_bg colour. A null or empty one gives the notify string in
            // information_notify colour. Both branches set text and colour so a recycled row never
            // keeps the other label.
            if (!TextUtils.isEmpty(section.getPicLinks())){
                String type="["+mContext.getResources().getString(R.string.information_announcement)+"]";
                holder.tvType.setText(type);
                holder.tvType.setTextColor(mContext.getResources().getColor(R.color.navigation_bg));
            }else {
                String type="["+mContext.getResources().getString(R.string.information_notify)+"]";
                holder.tvType.setText(type);
                holder.tvType.setTextColor(mContext.getResources().getColor(R.color.information_notify));
            }
            // The section is fetched again from the list held at tap time, using the position
            // captured at bind.
            holder.mContentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NewsContentSection ContentSection=sectionList.get(position);
                    Intent intent=new Intent(mContext,SpecialNewsContentActivity.class);
                    intent.putExtra("DocID", ContentSection.getDocID());
                    intent.putExtra("Title", ContentSection.getTitle());
                    intent.putExtra("IsLink", ContentSection.getIsLink());
                    intent.putExtra("LinkUrl", ContentSection.getLinkUrl());
                    intent.putExtra("picLink", ContentSection.getPicLinks());
                    mContext.startActivity(intent);
                }
            });


        }

    }


    /**
     * Caches the row's clickable container and its four text views.
     */
    public class ViewHolder extends BaseRecyclerAdapter.BaseRecyclerViewHolder {
        public LinearLayout mContentLayout;
        public TextView tvTitle;
        public TextView tvOriginal;
        public TextView tvTime;
        public TextView tvType;

        public ViewHolder(View convertView) {
            super(convertView);
            mContentLayout = (LinearLayout) convertView.findViewById(R.id.infor_base);
            tvTitle = (TextView) convertView.findViewById(R.id.infor_title);
            tvType = (TextView) convertView.findViewById(R.id.infor_type);
            tvOriginal = (TextView) convertView.findViewById(R.id.infor_original);
            tvTime = (TextView) convertView.findViewById(R.id.infor_time);

        }
    }


}
