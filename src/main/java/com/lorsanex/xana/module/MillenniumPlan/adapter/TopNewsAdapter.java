/*
 * Binds a list of NewsContentSection items into rows of R.layout.list_top_item and opens
 * BaseNewsContentActivity when a row is tapped. The item count also includes the header and footer
 * rows of RecyclerWrapAdapter. dealBindViewHolder picks one of three row looks from
 * section.getAttr(): 51 shows the video block with a picture loaded by Glide through getHeaderUrl,
 * 62 shows a title plus an optional abstract, and any other value shows a common title with the
 * publish time. The click listener sends 51 to jumpVideoActivity and everything else to
 * jumpWebActivity. Each of those does nothing when its link field is empty.
 */
package com.lorsanex.xana.module.MillenniumPlan.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.lorsanex.xana.R;
import com.lorsanex.xana.framework.GlideApp;
import com.lorsanex.xana.model.NewsContentSection;
import com.lorsanex.xana.module.dynamic.fragment.BaseSectionFragment;
import com.lorsanex.xana.module.news.BaseNewsContentActivity;
import com.lorsanex.xana.view.BaseRecyclerAdapter;
import com.lorsanex.xana.view.RecyclerWrapAdapter;

import java.util.List;

public class TopNewsAdapter extends RecyclerWrapAdapter {

    private Context mContext;
    private LayoutInflater inflater;
    /**
     * setItemList only swaps this reference and calls no notify method, so the caller must refresh
     * the RecyclerView after replacing the list.
     */
    private List<NewsContentSection> mListItems;
    /**
     * GlideApp.with(mFragment) ties each image request to this fragment's lifecycle, so loads stop
     * when the fragment stops.
     */
    private BaseSectionFragment mFragment;

    public TopNewsAdapter(List<NewsContentSection> _sectionList, Context _mContext, BaseSectionFragment fragment) {
        this.mListItems = _sectionList;
        this.mContext = _mContext;
        mFragment = fragment;
        inflater = LayoutInflater.from(mContext);
    }

    public int getItemCount() {
        // Unlike dealBindViewHolder, this has no null check, so the list must be non-null whenever
        // the RecyclerView asks for the count; with 1 header, 0 footers and 5 items the result is
        // 6.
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
        // Every view type inflates the same layout; the row's look is decided later by visibility
        // changes in dealBindViewHolder.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_top_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void dealBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (mListItems != null) {
            // Positions at or past the list size are left unbound rather than throwing.
            if (position < mListItems.size()) {
                final NewsContentSection section = mListItems.get(position);
                ViewHolder holder = (ViewHolder) viewHolder;
                // Holders are recycled between rows with different attr values, so each branch
                // re-sets the visibility of the blocks it shows or hides.
                if (section.getAttr() == 51) {  //视频新闻没有描述
                    holder.mVideoLayout.setVisibility(View.VISIBLE);
                    holder.mContentLayout.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(section.getPicLinks())) {
                        // The placeholder stays visible until the authorised request finishes.
                        GlideApp.with(mFragment).load(getHeaderUrl(section.getPicLinks())).placeholder(R.mipmap.news_banner_default_image).into(holder.mVideoBg);
                    }
                } else if (section.getAttr() == 62) {
                    holder.mVideoLayout.setVisibility(View.GONE);
                    holder.mContentLayout.setVisibility(View.VISIBLE);
                    holder.mTitle.setVisibility(View.VISIBLE);
                    holder.mCommonTitle.setVisibility(View.GONE);
                    holder.mTime.setVisibility(View.GONE);
                    // A null or empty abstract hides the description view entirely instead of
                    // leaving a blank line.
                    if (TextUtils.isEmpty(section.getAbstract())) {
                        holder.mDescription.setVisibility(View.GONE);
                    } else {
                        holder.mDescription.setVisibility(View.VISIBLE);
                    }
                    holder.mTitle.setText(section.getTitle());
                    holder.mDescription.setText(section.getAbstract());
                } else {
                    holder.mVideoLayout.setVisibility(View.GONE);
                    holder.mContentLayout.setVisibility(View.VISIBLE);
                    holder.mTitle.setVisibility(View.GONE);
                    holder.mDescription.setVisibility(View.GONE);
                    holder.mCommonTitle.setVisibility(View.VISIBLE);
                    holder.mTime.setVisibility(View.VISIBLE);
                    holder.mCommonTitle.setText(section.getTitle());
                    holder.mTime.setText(section.getPubTime());
                }

                // The listener captures the final section of this bind and is replaced on every
                // bind, so a recycled holder always opens the row it currently shows.
                holder.mBaseLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (section.getAttr() == 51) {  // 对新闻进行判断 如果是视频新闻 web链接用 SubTitle 字段
                            jumpVideoActivity(section);
                        } else {
                            jumpWebActivity(section);
                        }
                    }
                });
            }
        }
    }

    /**
     * Looks up the eight child views once per inflated row, so binding never searches the view
     * tree.
     */
    private class ViewHolder extends BaseRecyclerAdapter.BaseRecyclerViewHolder {
        public TextView mTitle;
        public TextView mCommonTitle;
        public TextView mTime;
        public TextView mDescription;
        public RelativeLayout mVideoLayout;
        public LinearLayout mContentLayout;
        public LinearLayout mBaseLayout;
        public ImageView mVideoBg;

        public ViewHolder(View convertView) {
            super(convertView);
            mTitle = (TextView) findView(R.id.top_news_title);
            mCommonTitle = (TextView) findView(R.id.common_news_title);
            mTime = (TextView) findView(R.id.news_time_data);
            mDescription = (TextView) findView(R.id.top_des);
            mVideoLayout = (RelativeLayout) findView(R.id.image_base);
            mContentLayout = (LinearLayout) findView(R.id.news_top_content_layout);
            mBaseLayout = (LinearLayout) findView(R.id.base_layout);
            mVideoBg = (ImageView) findView(R.id.video_top_icon);
        }
    }

    /**
     * Sends the same extras as jumpVideoActivity, but LinkUrl carries getLinkUrl(); "comment" is
     * always true.
     */
    public void jumpWebActivity(NewsContentSection ContentSection) {

        if (!TextUtils.isEmpty(ContentSection.getLinkUrl())) {
            Intent intent = new Intent(mContext, BaseNewsContentActivity.class);
            intent.putExtra("DocID", ContentSection.getDocID());
            intent.putExtra("Title", ContentSection.getTitle());
            intent.putExtra("IsLink", ContentSection.getIsLink());
            intent.putExtra("picLink", ContentSection.getPicLinks());
            intent.putExtra("comment", true);
            intent.putExtra("LinkUrl", ContentSection.getLinkUrl());
            mContext.startActivity(intent);
        }
    }

    public void jumpVideoActivity(NewsContentSection ContentSection) {

        // Video items keep their web link in SubTitle, so the SubTitle value is checked and passed
        // on as the LinkUrl extra.
        if (!TextUtils.isEmpty(ContentSection.getSubTitle())) {
            Intent intent = new Intent(mContext, BaseNewsContentActivity.class);
            intent.putExtra("DocID", ContentSection.getDocID());
            intent.putExtra("Title", ContentSection.getTitle());
            intent.putExtra("IsLink", ContentSection.getIsLink());
            intent.putExtra("picLink", ContentSection.getPicLinks());
            intent.putExtra("comment", true);
            intent.putExtra("LinkUrl", ContentSection.getSubTitle());
            mContext.startActivity(intent);
        }
    }

    /**
     * Returns null for a null or empty url; each call builds a new GlideUrl that adds the
     * Authorization header to the image request.
     */
    public GlideUrl getHeaderUrl(String url) {
        GlideUrl glideUrl = null;
        if (!TextUtils.isEmpty(url)) {
            glideUrl = new GlideUrl(url, new LazyHeaders.Builder()
                    .addHeader("Authorization", "<AUTHORIZATION_TOKEN>")
                    .build());
        }
        return glideUrl;
    }

    public String getVideoUrl(String url) {
        if (!url.startsWith("http")) {
            url = "http://" + url;
        }
        return url;
    }

}
