/*
 * Shows news sections as video rows with a title and a cover image, and gives each row two tap
 * targets that open the news content screen with different extras. List handling, counting, cover
 * loading with a fixed Authorization header and recycling follow the same steps as the picture
 * list. The list is read by position both at bind time and at click time, and it is swapped with
 * setItemList. getVideoUrl turns a bare address into an http one.
 */
package com.lorsanex.xana.module.dynamic.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.lorsanex.xana.R;
import com.lorsanex.xana.framework.GlideApp;
import com.lorsanex.xana.model.NewsContentSection;
import com.lorsanex.xana.module.dynamic.fragment.BaseSectionFragment;
import com.lorsanex.xana.module.news.BaseNewsContentActivity;
import com.lorsanex.xana.utils.StringUtil;
import com.lorsanex.xana.view.BaseRecyclerAdapter;
import com.lorsanex.xana.view.RecyclerWrapAdapter;

import java.util.List;

public class VideoAdapter extends RecyclerWrapAdapter {
    /**
     * The constructor keeps the caller's list reference; setItemList replaces it.
     */
    private List<NewsContentSection> sectionList;
    private Context mContext;
    private LayoutInflater inflater;
    private BaseSectionFragment mFragment;

    public VideoAdapter(List<NewsContentSection> _sectionList, Context _mContext, BaseSectionFragment fragment) {
        sectionList = _sectionList;
        mContext = _mContext;
        mFragment = fragment;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getItemCount() {
        // Header and footer slots from the wrapper are added to the section count; a null
        // sectionList throws here.
        return getHeadersCount() + getFootersCount() + sectionList.size();

    }

    /**
     * Only swaps the reference; the caller must call notifyDataSetChanged to redraw.
     */
    public void setItemList(List<NewsContentSection> itemList) {
        this.sectionList = itemList;
    }

    public List<NewsContentSection> getItemList() {
        return sectionList;
    }

    @Override
    public ViewHolder dealCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row inflates the video layout, whatever the viewType.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_video, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void dealBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // Position is used directly as the list index; a null list or an out-of-range position
        // leaves the holder untouched.
        if (sectionList != null) {
            if (position < sectionList.size()) {
                final NewsContentSection section = sectionList.get(position);
                ViewHolder holder = (ViewHolder) viewHolder;
                String summary = section.getIntroTitle();
                holder.tvTitle.setText(section.getTitle());
                // A non-empty picture link is fetched with the header. Otherwise the default
                // banner is loaded explicitly, so a recycled row drops the previous item's cover.
                if (!TextUtils.isEmpty(section.getPicLinks())) {
                    GlideApp.with(mFragment)
                            .load(getHeaderUrl(section.getPicLinks()))
                            .placeholder(R.mipmap.news_banner_default_image)
                            .into(holder.mVideoImg);
                } else {
                    GlideApp.with(mFragment)
                            .load(R.mipmap.news_banner_default_image)
                            .placeholder(R.mipmap.news_banner_default_image)
                            .into(holder.mVideoImg);
                }
                // Tapping the row opens the content screen only when the section has a link URL,
                // and passes that URL under LinkUrl.
                holder.mNewsContentLayout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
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

                // Tapping the image area always opens the content screen, even without a link URL.
                // It sends the section's subtitle under LinkUrl, and only this path sets comment
                // to true.
                holder.mImageLayout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        NewsContentSection ContentSection = sectionList.get(position);
                        Intent intent = new Intent(mContext, BaseNewsContentActivity.class);
                        intent.putExtra("DocID", ContentSection.getDocID());
                        intent.putExtra("Title", ContentSection.getTitle());
                        intent.putExtra("IsLink", ContentSection.getIsLink());
                        intent.putExtra("picLink", ContentSection.getPicLinks());
                        intent.putExtra("LinkUrl", ContentSection.getSubTitle());
                        intent.putExtra("comment", true);
                        mContext.startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * Builds a Glide URL that carries the Authorization header, so the cover request is sent with
     * it.
     */
    public GlideUrl getHeaderUrl(String url) {
        return new GlideUrl(url, new LazyHeaders.Builder()
                .addHeader("Authorization",
                        "AUTHORIZATION_TOKEN_PLACEHOLDER")
                .build());
    }

    public String getVideoUrl(String url) {
        String realUrl = "";
        if (StringUtil.isEmpty(url)) {
            realUrl = "";
        } else if (!url.startsWith("http")) {
            realUrl = "http://" + url;
        } else {
            realUrl = url;
        }
        return realUrl;
    }

    /**
     * Finds the row views once at creation so binding does not search the layout again.
     */
    private class ViewHolder extends BaseRecyclerAdapter.BaseRecyclerViewHolder {

        public RelativeLayout mNewsContentLayout;
        public ImageView mVideoImg;
        public RelativeLayout mImageLayout;
        public ImageView mPlayButton;
        public TextView tvTitle;

        public ViewHolder(View convertView) {
            super(convertView);
            mNewsContentLayout = (RelativeLayout) convertView.findViewById(R.id.video_baselayout);
            mImageLayout = (RelativeLayout) convertView.findViewById(R.id.image_base);
            tvTitle = (TextView) convertView.findViewById(R.id.video_item_summary);
            mPlayButton = (ImageView) convertView.findViewById(R.id.play_button);
            mVideoImg = (ImageView) convertView.findViewById(R.id.video_item_icon);
        }
    }
}
