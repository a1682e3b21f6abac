/*
 * Shows NewsContentSection rows as cards whose text is the author and the abstract on separate
 * lines, with an optional centre-cropped picture. The picture is loaded only when picLinks is
 * non-null and non-empty, through getHeaderUrl, so the request carries an Authorization header.
 * Tapping a card opens BaseNewsContentActivity with the comment flag set to false.
 */
package com.lorsanex.xana.module.governmentService.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.lorsanex.xana.AppApplication;
import com.lorsanex.xana.R;
import com.lorsanex.xana.framework.GlideApp;
import com.lorsanex.xana.model.NewsContentSection;
import com.lorsanex.xana.module.news.BaseNewsContentActivity;
import com.lorsanex.xana.view.BaseRecyclerAdapter;
import com.lorsanex.xana.view.RecyclerWrapAdapter;

import java.util.List;

public class InformationTrainAdapter extends RecyclerWrapAdapter {

    private Context mContext;
    private List<NewsContentSection> sectionList;
    private LayoutInflater inflater;

    public InformationTrainAdapter(List<NewsContentSection> _sectionList, Context _mContext) {
        this.sectionList = _sectionList;
        this.mContext = _mContext;
        this.inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getItemCount() {
        // Header and footer slots from the base class plus one per section.
        return getHeadersCount() + getFootersCount() + sectionList.size();
    }

    /**
     * Replaces the list reference only. The caller has to refresh the RecyclerView.
     */
    public void setItemList(List<NewsContentSection> itemList) {
        this.sectionList = itemList;
    }

    public List<NewsContentSection> getItemList() {
        return sectionList;
    }


    @Override
    public ViewHolder dealCreateViewHolder(ViewGroup parent, int viewType) {
        // One layout serves every view type, inflated from the parent's context.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.information_train_item_layout, parent, false);
        return new ViewHolder(view);

    }

    @Override
    public void dealBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // A null list or a position past its end leaves the holder unbound.
        if (sectionList != null && position < sectionList.size()) {
            final NewsContentSection section = sectionList.get(position);
            ViewHolder holder = (ViewHolder) viewHolder;
            // Author and abstract are joined by a newline. For example, author "A" and abstract
            // "B" show as "A" on one line and "B" below it.
            holder.mTVInfoTrainText.setText(section.getAuthor()+"\n"+section.getAbstract());
            // The icon is hidden when picLinks is null or empty, so a recycled card does not show
            // the previous row's picture.
            if (section.getPicLinks()!=null&&!section.getPicLinks().equals("")){
                holder.mIVIcon.setVisibility(View.VISIBLE);
                // Loads through the application context, so the request follows the application's
                // lifecycle rather than the screen's. No placeholder is set.
                GlideApp.with(AppApplication.getInstance())
                        .load(getHeaderUrl(section.getPicLinks())).centerCrop()
                        .into(holder.mIVIcon);


            }else {
                holder.mIVIcon.setVisibility(View.GONE);
            }

            // Uses the section captured at bind time rather than a fresh lookup.
            holder.mInfoTrainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent=new Intent(mContext, BaseNewsContentActivity.class);
                    intent.putExtra("DocID", section.getDocID());
                    intent.putExtra("Title", section.getTitle());
                    intent.putExtra("IsLink", section.getIsLink());
                    intent.putExtra("LinkUrl", section.getLinkUrl());
                    intent.putExtra("picLink", section.getPicLinks());
                    intent.putExtra("comment", false);
                    mContext.startActivity(intent);
                }
            });


        }

    }

    /**
     * Always builds a GlideUrl with no empty check, unlike the null-returning version in
     * CommonSingleAdapter. Here it is only reached after the non-empty check in
     * dealBindViewHolder.
     */
    public GlideUrl getHeaderUrl(String url){
        return new GlideUrl(url,new LazyHeaders.Builder()
                .addHeader("Authorization","YOUR_AUTHORIZATION_TOKEN")
                .build());
    }


    /**
     * Caches the card container, the icon and the text view.
     */
    private class ViewHolder extends BaseRecyclerAdapter.BaseRecyclerViewHolder {
        public RelativeLayout mInfoTrainLayout;
        public ImageView mIVIcon;
        public TextView mTVInfoTrainText;
          public ViewHolder(View convertView) {
            super(convertView);
            mInfoTrainLayout = (RelativeLayout) convertView.findViewById(R.id.info_train_item);
            mIVIcon = (ImageView) convertView.findViewById(R.id.info_train_icon);
            mTVInfoTrainText = (TextView) convertView.findViewById(R.id.info_train_text);

          }
    }

}
