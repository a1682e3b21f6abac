/*
 * Shows NewsContentSection items as a list of titles. Binding fills only the title and attaches a
 * click handler on the row, which opens BaseNewsContentActivity with the item's id, title, link
 * flag, link URL and picture link. The list is held by reference and can be swapped with
 * setItemList, and the header and footer rows from RecyclerWrapAdapter are added to the count.
 */
package com.lorsanex.xana.module.introduction.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.lorsanex.xana.R;
import com.lorsanex.xana.model.NewsContentSection;
import com.lorsanex.xana.module.dynamic.fragment.BaseSectionFragment;
import com.lorsanex.xana.module.news.BaseNewsContentActivity;
import com.lorsanex.xana.view.BaseRecyclerAdapter;
import com.lorsanex.xana.view.RecyclerWrapAdapter;

import java.util.List;

public class HistoricalImprintAdapter extends RecyclerWrapAdapter {
    private List<NewsContentSection> sectionList;
    private Context mContext;
    private LayoutInflater inflater;
    private BaseSectionFragment mFragment;


    /**
     * The list is stored by reference, so changes the caller makes to it appear at the next bind.
     */
    public HistoricalImprintAdapter(List<NewsContentSection> _sectionList, Context _mContext, BaseSectionFragment fragment) {
        this.sectionList = _sectionList;
        this.mContext = _mContext;
        this.mFragment = fragment;
        inflater = LayoutInflater.from(mContext);
    }




    @Override
    public int getItemCount() {
        // With 1 header, no footers and 8 sections this returns 9, the number of rows RecyclerView
        // asks to bind.
        return getHeadersCount() + getFootersCount() + sectionList.size();
    }

    /**
     * Only the reference changes; nothing is notified here, so the caller must refresh the adapter
     * itself.
     */
    public void setItemList(List<NewsContentSection> itemList) {
        sectionList = itemList;
    }

    public List<NewsContentSection> getItemList() {
        return sectionList;
    }

    @Override
    public ViewHolder dealCreateViewHolder(ViewGroup parent, int viewType) {
        // All rows use list_item_historicalimprint, and viewType is not consulted.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_historicalimprint, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void dealBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // The bounds check skips any position past the end of the list, so such a row is left as
        // it was instead of throwing.
        if (sectionList != null && position < sectionList.size()) {
            NewsContentSection section = sectionList.get(position);
            ViewHolder holder = (ViewHolder) viewHolder;
            holder.title.setText(section.getTitle());
            holder.mBasetLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The section is read again at click time from the position captured when the
                    // row was bound. A row whose link URL is empty does nothing when tapped.
                    NewsContentSection ContentSection = sectionList.get(position);
                    if (!TextUtils.isEmpty(ContentSection.getLinkUrl())) {
                        Intent intent = new Intent(mContext, BaseNewsContentActivity.class);
                        intent.putExtra("DocID", ContentSection.getDocID());
                        intent.putExtra("Title", ContentSection.getTitle());
                        intent.putExtra("IsLink", ContentSection.getIsLink());
                        intent.putExtra("LinkUrl", ContentSection.getLinkUrl());
                        intent.putExtra("picLink", ContentSection.getPicLinks());
                        mContext.startActivity(intent);
                    }
                }
            });
        }
    }

    public GlideUrl getHeaderUrl(String url) {
        return new GlideUrl(url,
                new LazyHeaders.Builder().addHeader("Authorization", "AUTH_TOKEN_PLACEHOLDER").build());
    }


    /**
     * Looks up the row's views once per inflated layout; mBasetLayout is the tap target that
     * covers the whole row.
     */
    private class ViewHolder extends BaseRecyclerAdapter.BaseRecyclerViewHolder {
        public TextView title;
        public TextView date;
        public LinearLayout mBasetLayout;

        public ViewHolder(View convertView) {
            super(convertView);
            mBasetLayout = (LinearLayout) convertView.findViewById(R.id.news_ontent_layout);
            title = (TextView) convertView.findViewById(R.id.news_home_title);
            date = (TextView) convertView.findViewById(R.id.news_home_data);
        }
    }
}
