/*
 * Binds news items into one shared row layout and picks the visible part per item by a type code.
 * The code is the item's intro title, or the adapter's option type when that is empty. Code 2
 * shows a single picture, 3 a three-image strip, and 4 and 5 a media block with its video or audio
 * part. Code 6 shows both media parts with a date, and any other code shows the text layout with
 * title and date. Pictures load through Glide tied to the owning fragment, and each request
 * carries an Authorization header from getHeaderUrl. Row, audio and video taps each open
 * BaseNewsContentActivity under their own condition on the link they send.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.lorsanex.xana.BaseFragment;
import com.lorsanex.xana.R;
import com.lorsanex.xana.framework.GlideApp;
import com.lorsanex.xana.model.NewsContentSection;
import com.lorsanex.xana.module.news.BaseNewsContentActivity;
import com.lorsanex.xana.module.news.VideoContentActivity;
import com.lorsanex.xana.utils.StringUtil;
import com.lorsanex.xana.view.BaseRecyclerAdapter;
import com.lorsanex.xana.view.RecyclerWrapAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用 新闻
 */

public class NewsHomeAdapter extends RecyclerWrapAdapter {

    private List<NewsContentSection> sectionList;
    private Context mContext;
    private BaseFragment mFragment;
    /**
     * Fallback type code for items with an empty intro title. Its default of 1 matches no branch,
     * so such items get the text layout.
     */
    private String optionType = "1";
    /**
     * Overwritten on each bind with the type of the row just bound. Click handlers recompute the
     * type through getNewsType instead of reading this field.
     */
    private String newsType = "1";
    /**
     * Sent as the comment extra whenever a detail screen opens; the third constructor can set it
     * false.
     */
    private boolean mComment = true;

    public NewsHomeAdapter(List<NewsContentSection> _sectionList, Context _mContext, BaseFragment fragment) {
        this.sectionList = _sectionList;
        this.mContext = _mContext;
        this.mFragment = fragment;
    }

    /**
     * Each extra constructor changes one setting and leaves the other at its default. This one
     * sets the fallback type, and the next sets the comment flag.
     */
    public NewsHomeAdapter(List<NewsContentSection> _sectionList, Context _mContext, String type, BaseFragment fragment) {
        this.sectionList = _sectionList;
        this.mContext = _mContext;
        this.optionType = type;
        this.mFragment = fragment;
    }

    public NewsHomeAdapter(List<NewsContentSection> _sectionList, Context _mContext, boolean _mComment, BaseFragment fragment) {
        this.sectionList = _sectionList;
        this.mContext = _mContext;
        this.mComment = _mComment;
        this.mFragment = fragment;
    }

    @Override
    public int getItemCount() {
        // Needs a non-null list; header and footer rows from RecyclerWrapAdapter add to the item
        // count.
        return getHeadersCount() + getFootersCount() + sectionList.size();
    }

    /**
     * Swaps the list reference without a change notification. Click handlers already bound will
     * read the new list at their captured positions.
     */
    public void setItemList(List<NewsContentSection> itemList) {
        this.sectionList=itemList;
    }
    public List<NewsContentSection> getItemList() {
        return sectionList;
    }

    @Override
    public ViewHolder dealCreateViewHolder(ViewGroup parent, int viewType) {
        // Every item uses this one layout. Binding shows and hides its blocks instead of relying
        // on view types.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_home_adapter_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void dealBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // A null list, or a position at or past the list's end, binds nothing.
        if (null != sectionList && position < sectionList.size()) {
            final NewsContentSection section = sectionList.get(position);
            final ViewHolder holder = (ViewHolder) viewHolder;

            // Resolves the type the same way getNewsType does. An item whose intro title is 3 gets
            // the strip whatever optionType is, and one with an empty intro title under the
            // default option type falls to the text layout.
            String oType = section.getIntroTitle();
            if (TextUtils.isEmpty(oType)) {
                oType = optionType;
            }
            newsType = oType;
            // Each branch sets all four top-level blocks, because a recycled holder keeps the
            // visibility of the row it last showed.
            if (oType.equals("2")) {
                holder.mNewsContentLayout.setVisibility(View.GONE);
                holder.mNewsPicLayout.setVisibility(View.GONE);
                holder.mBaseVideoLayout.setVisibility(View.GONE);
                holder.mSignalPicLayout.setVisibility(View.VISIBLE);

                holder.picSignalTitle.setText(section.getTitle());
                // getHeaderUrl returns null for an empty picture link, and with a null model Glide
                // leaves the placeholder in the view.
                GlideApp.with(mFragment)
                        .load(getHeaderUrl(section.getPicLinks()))
                        .placeholder(R.mipmap.news_banner_default_image)
                        .into(holder.picView);
            } else if (oType.equals("3")) {
                holder.mNewsContentLayout.setVisibility(View.GONE);
                holder.mNewsPicLayout.setVisibility(View.VISIBLE);
                holder.mBaseVideoLayout.setVisibility(View.GONE);
                holder.mSignalPicLayout.setVisibility(View.GONE);

                holder.picTitle.setText(section.getTitle());
                // getImgarray must be non-null. Non-empty array entries come first, then the
                // picture link, so an array of a, empty, b with link c fills the slots with a, b
                // and c. Addresses past the third are ignored.
                List<String> lists = new ArrayList<>();
                for (String url : section.getImgarray()) {
                    if (!TextUtils.isEmpty(url)) {
                        lists.add(url);
                    }
                }
                if (!TextUtils.isEmpty(section.getPicLinks())) {
                    lists.add(section.getPicLinks());
                }
                for (int i = 0; i < 3; i++) {
                    if (i <= 2) {
                        // A slot with no address gets null, which getHeaderUrl passes on, so that
                        // slot shows the placeholder. With only a collected, slots two and three
                        // show it.
                        String url = i < lists.size() ? lists.get(i) : null;
                        switch (i) {
                            case 0:
                                GlideApp.with(mFragment)
                                        .load(getHeaderUrl(url))
                                        .placeholder(R.mipmap.news_banner_default_image)
                                        .into(holder.news_1);
                                break;
                            case 1:
                                GlideApp.with(mFragment)
                                        .load(getHeaderUrl(url))
                                        .placeholder(R.mipmap.news_banner_default_image)
                                        .into(holder.news_2);
                                break;

                            case 2:
                                GlideApp.with(mFragment)
                                        .load(getHeaderUrl(url))
                                        .placeholder(R.mipmap.news_banner_default_image)
                                        .into(holder.news_3);
                                break;
                        }

                    }
                }
            }else if (oType.equals("4")) {
                holder.mNewsContentLayout.setVisibility(View.GONE);
                holder.mNewsPicLayout.setVisibility(View.GONE);
                holder.mBaseVideoLayout.setVisibility(View.VISIBLE);
                holder.mSignalPicLayout.setVisibility(View.GONE);
                // Inside the media block, code 4 shows only the video part. Code 5 shows only the
                // audio part, and code 6 shows both.
                holder.videoView.setVisibility(View.VISIBLE);
                holder.audioView.setVisibility(View.GONE);
                holder.videoTitle.setText(section.getTitle());
                GlideApp.with(mFragment)
                        .load(getHeaderUrl(section.getPicLinks()))
                        .placeholder(R.mipmap.news_banner_default_image)
                        .into(holder.dynamic_pic);
            } else if (oType.equals("5")) {
                holder.mNewsContentLayout.setVisibility(View.GONE);
                holder.mNewsPicLayout.setVisibility(View.GONE);
                holder.mBaseVideoLayout.setVisibility(View.VISIBLE);
                holder.mSignalPicLayout.setVisibility(View.GONE);
                holder.audioView.setVisibility(View.VISIBLE);
                holder.videoView.setVisibility(View.GONE);
                holder.videoTitle.setText(section.getTitle());
                String url = section.getPicLinks();
                // With no picture link the audio picture is hidden rather than showing the
                // placeholder.
                if (!TextUtils.isEmpty(url)) {
                    holder.audio_pic.setVisibility(View.VISIBLE);
                    GlideApp.with(mFragment)
                            .load(getHeaderUrl(url))
                            .placeholder(R.mipmap.news_banner_default_image)
                            .into(holder.audio_pic);
                }else{
                    holder.audio_pic.setVisibility(View.GONE);
                }
            } else if (oType.equals("6")) {
                holder.mNewsContentLayout.setVisibility(View.GONE);
                holder.mNewsPicLayout.setVisibility(View.GONE);
                holder.mBaseVideoLayout.setVisibility(View.VISIBLE);
                holder.mSignalPicLayout.setVisibility(View.GONE);
                holder.audioView.setVisibility(View.VISIBLE);
                holder.videoView.setVisibility(View.VISIBLE);
                // Code 6 hides the audio picture and fills the date. The date view is set only
                // here and in the text-layout branch.
                holder.audio_pic.setVisibility(View.GONE);
                holder.videoTitle.setText(section.getTitle());
                holder.date.setText(section.getPubTime());
            } else {
                holder.mNewsContentLayout.setVisibility(View.VISIBLE);
                holder.mNewsPicLayout.setVisibility(View.GONE);
                holder.mBaseVideoLayout.setVisibility(View.GONE);
                holder.mSignalPicLayout.setVisibility(View.GONE);

                holder.title.setText(section.getTitle());
                holder.date.setText(section.getPubTime());

            }
            // A row tap goes through jumpWebActivity, which opens the article only when the item
            // has a link URL. The item is read from the list at the captured position at tap time.
            holder.mBasetLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    jumpWebActivity(sectionList.get(position));
                }
            });


            //audio play
            holder.audioView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The type is recomputed for the tapped item. For code 6 LinkUrl comes from
                    // the keyword and for 5 from the subtitle; any other code sends no LinkUrl.
                    NewsContentSection  ContentSection = sectionList.get(position);
                    Intent intent = new Intent(mContext, BaseNewsContentActivity.class);
                    intent.putExtra("DocID", ContentSection.getDocID());
                    intent.putExtra("Title", ContentSection.getTitle());
                    intent.putExtra("IsLink", ContentSection.getIsLink());
                    intent.putExtra("picLink", ContentSection.getPicLinks());
                    intent.putExtra("comment", mComment);
                    String type = getNewsType(ContentSection);
                    if (type.equals("6")) {
                        intent.putExtra("LinkUrl", ContentSection.getKeyword());
                    } else if (type.equals("5")) {
                        intent.putExtra("LinkUrl", ContentSection.getSubTitle());
                    }
                    mContext.startActivity(intent);
                }
            });

            //video play
            holder.videoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    NewsContentSection  ContentSection = sectionList.get(position);
                    // Nothing opens when the subtitle is empty, since the subtitle is what this
                    // handler sends as LinkUrl.
                    if (!TextUtils.isEmpty(ContentSection.getSubTitle())) {
                        Intent intent = new Intent(mContext, BaseNewsContentActivity.class);
                        intent.putExtra("DocID", ContentSection.getDocID());
                        intent.putExtra("Title", ContentSection.getTitle());
                        intent.putExtra("IsLink", ContentSection.getIsLink());
                        intent.putExtra("picLink", ContentSection.getPicLinks());
                        intent.putExtra("LinkUrl", ContentSection.getSubTitle());
                        intent.putExtra("comment", mComment);
                        mContext.startActivity(intent);
                    }
                }
            });

        }
    }

    /**
     * An item with intro title 5 returns 5 whatever optionType is. An item with an empty intro
     * title returns optionType, which defaults to 1.
     */
    private String getNewsType(NewsContentSection contentSection) {
        String oType = contentSection.getIntroTitle();
        if (TextUtils.isEmpty(oType)) {
            oType = optionType;
        }
        return oType;
    }

    /**
     * Holds every block and view of the shared layout, looked up once per inflated row. Binding
     * only toggles their visibility and content.
     */
    private class ViewHolder extends BaseRecyclerAdapter.BaseRecyclerViewHolder {
        public LinearLayout mBasetLayout;
        public RelativeLayout mNewsContentLayout;
        public LinearLayout mNewsPicLayout;
        public ImageView dynamic_pic;
        public ImageView dynamic_pic_play;
        public ImageView audio_pic;
        public RelativeLayout mVideoLayout;
        public RelativeLayout audioView;
        public RelativeLayout videoView;
        public LinearLayout mBaseVideoLayout;
        public TextView title, date;
        public ImageView news_type;
        public TextView videoTitle;
        public ImageView news_1;
        public ImageView news_2;
        public ImageView news_3;
        public TextView picTitle;
        public LinearLayout mSignalPicLayout;
        public ImageView picView;
        public TextView picSignalTitle;

        public ViewHolder(View convertView) {
            super(convertView);
            mBasetLayout = (LinearLayout) convertView.findViewById(R.id.mnewscontentlayout);
            mNewsContentLayout = (RelativeLayout) convertView.findViewById(R.id.content_layout);
            mNewsPicLayout = (LinearLayout) convertView.findViewById(R.id.dynamic_pic_base);
            mBaseVideoLayout = (LinearLayout) convertView.findViewById(R.id.dynamic_video);
            mSignalPicLayout = (LinearLayout) convertView.findViewById(R.id.dynamic_sigal_pic);
            title = (TextView) convertView.findViewById(R.id.news_home_title);
            date = (TextView) convertView.findViewById(R.id.news_home_data);
            news_type = (ImageView) convertView.findViewById(R.id.news_home_content_label);
            // mVideoLayout and videoView are looked up from the same id, so both refer to the same
            // view.
            mVideoLayout = (RelativeLayout) convertView.findViewById(R.id.video_layout);
            audioView = (RelativeLayout) convertView.findViewById(R.id.audio_view_base);
            videoView = (RelativeLayout) convertView.findViewById(R.id.video_layout);
            videoTitle = (TextView) convertView.findViewById(R.id.news_video_title);

            dynamic_pic = (ImageView) convertView.findViewById(R.id.dynamic_pic);
            dynamic_pic_play = (ImageView) convertView.findViewById(R.id.dynamic_pic_play);
            audio_pic = (ImageView) convertView.findViewById(R.id.audio_pic);
            news_1 = (ImageView) convertView.findViewById(R.id.pic_1);
            news_2 = (ImageView) convertView.findViewById(R.id.pic_2);
            news_3 = (ImageView) convertView.findViewById(R.id.pic_3);
            picTitle = (TextView) convertView.findViewById(R.id.dynamic_title);

            //signal pic  图文
            picView = (ImageView) convertView.findViewById(R.id.dynamic_signal_pic);
            picSignalTitle = (TextView) convertView.findViewById(R.id.pic_signal_title);
        }
    }

    /**
     * Does nothing when the link URL is empty. Otherwise it opens the detail screen with the
     * item's identifiers, link, picture link and the comment flag.
     */
    public void jumpWebActivity(NewsContentSection ContentSection) {
        if (!TextUtils.isEmpty(ContentSection.getLinkUrl())) {
            Intent intent = new Intent(mContext, BaseNewsContentActivity.class);
            intent.putExtra("DocID", ContentSection.getDocID());
            intent.putExtra("Title", ContentSection.getTitle());
            intent.putExtra("IsLink", ContentSection.getIsLink());
            intent.putExtra("LinkUrl", ContentSection.getLinkUrl());
            intent.putExtra("picLink", ContentSection.getPicLinks());
            intent.putExtra("comment", mComment);
            mContext.startActivity(intent);
        }
    }

    public void jumpVideoActivity(NewsContentSection ContentSection) {
        // Opens VideoContentActivity with the item's video link and sends the link URL under both
        // LinkUrl and url.
        Intent intent = new Intent(mContext, VideoContentActivity.class);
        intent.putExtra("videoLink", ContentSection.getM4v());
        intent.putExtra("DocID", ContentSection.getDocID());
        intent.putExtra("Title", ContentSection.getTitle());
        intent.putExtra("LinkUrl", ContentSection.getLinkUrl());
        intent.putExtra("picLink", ContentSection.getPicLinks());
        intent.putExtra("author", ContentSection.getAuthor());
        intent.putExtra("pubTime", ContentSection.getPubTime());
        intent.putExtra("url", ContentSection.getLinkUrl());
        intent.putExtra("summary", ContentSection.getAbstract());

        mContext.startActivity(intent);
    }




    /**
     * 带 Authorization 头的图片请求，url 为空时返回 null
     */
    public GlideUrl getHeaderUrl(String url) {
        // A non-empty address gets a GlideUrl with one Authorization header, so the image request
        // is sent with that header. The header value is the same for every image.
        GlideUrl result = null;
        if (!TextUtils.isEmpty(url)) {
            result = new GlideUrl(//
                    url, //
                    new LazyHeaders.Builder().addHeader("Authorization", "YOUR_AUTHORIZATION_TOKEN").build());
        }
        return result;
    }

    /**
     * 视频链接缺少协议头时补上 http://
     */
    public String getVideoUrl(String url) {
        if (StringUtil.isEmpty(url)) {
            url = "";
        } else //
            if (!url.startsWith("http")) {
                url = "http://" + url;
            }
        return url;
    }
}
