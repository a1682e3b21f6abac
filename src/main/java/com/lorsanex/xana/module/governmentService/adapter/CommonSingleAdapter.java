/*
 * Binds a list of NewsContentSection rows into one shared item layout, showing each row as a text
 * entry, a single picture, a three-picture strip, a video card, an audio card or a combined audio
 * and video card. The choice is made from the row's intro title. When that title is empty, the row
 * takes the constructor's option type instead, and the resolved value is also stored in newsType,
 * which the audio tap handler reads later. Non-empty picture URLs are wrapped by getHeaderUrl so
 * each image request carries an Authorization header. Taps on a bound row open
 * BaseNewsContentActivity with the row's id, title, links and the comment flag.
 */
package com.lorsanex.xana.module.governmentService.adapter;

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
import com.lorsanex.xana.module.news.BaseNewsContentActivity;
import com.lorsanex.xana.module.news.VideoContentActivity;
import com.lorsanex.xana.view.BaseRecyclerAdapter;
import com.lorsanex.xana.view.RecyclerWrapAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Header and footer slots come from the RecyclerWrapAdapter base; this class only creates and
 * binds the rows that map to sectionList.
 */
public class CommonSingleAdapter extends RecyclerWrapAdapter {

    private Context mContext;
    private List<NewsContentSection> sectionList;
    /**
     * Type given to rows whose intro title is empty. It stays "1" unless the String constructor
     * sets it, and "1" falls through to the plain text layout in dealBindViewHolder.
     */
    private String optionType = "1";
    /**
     * Holds the resolved type of the row bound most recently. getNewsType falls back to it when a
     * tapped row has no intro title of its own.
     */
    private String newsType = "1";
    /**
     * Sent as the "comment" extra by each BaseNewsContentActivity launch in this adapter. It is
     * true unless the boolean constructor turns it off.
     */
    private boolean mComment=true;


    /**
     * Keeps the caller's list reference. optionType stays "1" and mComment stays true.
     */
    public CommonSingleAdapter(List<NewsContentSection> _sectionList, Context _mContext) {
        this.sectionList = _sectionList;
        this.mContext = _mContext;

    }

    /**
     * Rows without an intro title render as the given type. For example, "2" shows each such row
     * as a single picture.
     */
    public CommonSingleAdapter(List<NewsContentSection> _sectionList, Context _mContext,String type) {
        this.sectionList = _sectionList;
        this.mContext = _mContext;
        this.optionType = type;

    }

    /**
     * Sets only the comment flag, so rows without an intro title still default to type "1".
     */
    public CommonSingleAdapter(List<NewsContentSection> _sectionList, Context _mContext,boolean _mComment) {
        this.sectionList = _sectionList;
        this.mContext = _mContext;
        this.mComment=_mComment;

    }

    @Override
    public int getItemCount() {
        // One header, no footer and five sections give seven positions. Positions past the list
        // are left unbound by dealBindViewHolder.
        return getHeadersCount() + getFootersCount() + sectionList.size();
    }

    /**
     * Swaps the backing list reference without notifying observers, so the caller has to refresh
     * the RecyclerView afterwards.
     */
    public void setItemList(List<NewsContentSection> itemList) {
        this.sectionList = itemList;
    }

    public List<NewsContentSection> getItemList() {
        return sectionList;
    }


    @Override
    public ViewHolder dealCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row type shares this one layout and viewType is not consulted. dealBindViewHolder
        // decides which of its blocks are visible.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_home_adapter_item, parent, false);
        return new ViewHolder(view);

    }

    @Override
    public void dealBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // A null list or a position at or beyond its size leaves the holder untouched.
        if (sectionList != null && position < sectionList.size()) {
            final NewsContentSection section = sectionList.get(position);
            ViewHolder holder = (ViewHolder) viewHolder;
            String introTitle =section.getIntroTitle();
            // A null or empty intro title takes optionType. For example, "" with the default
            // option becomes "1" and lands in the final else branch.
            introTitle =TextUtils.isEmpty(introTitle)?optionType:introTitle;
            // Stored for getNewsType, so a later tap on a row without an intro title sees the type
            // of whichever row was bound last.
            newsType = introTitle;
            //根据内容类型切换显示的布局
            if (introTitle.equals("2")){
                // Every branch sets all four blocks explicitly because a recycled holder keeps the
                // visibility of the row it showed before. Type "2" shows only the single-picture
                // block, with the title and the picture from picLinks.
                holder.mNewsContentLayout.setVisibility(View.GONE);
                holder.mNewsPicLayout.setVisibility(View.GONE);
                holder.mBaseVideoLayout.setVisibility(View.GONE);
                holder.mSignalPicLayout.setVisibility(View.VISIBLE);

                holder.picSignalTitle.setText(section.getTitle());
                GlideApp.with(mContext)
                        .load(getHeaderUrl(section.getPicLinks()))
                        .placeholder(R.mipmap.news_banner_default_image)
                        .into(holder.picView);
            }else if (introTitle.equals("3")){
                holder.mNewsContentLayout.setVisibility(View.GONE);
                holder.mNewsPicLayout.setVisibility(View.VISIBLE);
                holder.mBaseVideoLayout.setVisibility(View.GONE);
                holder.mSignalPicLayout.setVisibility(View.GONE);

                holder.picTitle.setText(section.getTitle());

                // Non-empty imgarray URLs come first and picLinks is appended last. Two array
                // entries plus a picLinks value fill the slots with array[0], array[1] and
                // picLinks. Any URL past the third is not shown.
                ArrayList<String> urlList=new ArrayList<>();
                for (String url:section.getImgarray()){
                    if (!TextUtils.isEmpty(url)){
                        urlList.add(url);
                    }
                }
                if (!TextUtils.isEmpty(section.getPicLinks())){
                    urlList.add(section.getPicLinks());
                }
                // All three slots are loaded; a slot with no URL gets a null model and so shows
                // the placeholder, not the picture the recycled holder last had.
                for (int i=0;i<3;i++){
                    if (i<=2) {
                        String url=i<urlList.size()?urlList.get(i):null;
                        switch (i){
                            case 0:
                                GlideApp.with(mContext)
                                        .load(getHeaderUrl(url))
                                        .placeholder(R.mipmap.news_banner_default_image)
                                        .into(holder.news_1);
                                break;
                            case 1:
                                GlideApp.with(mContext)
                                        .load(getHeaderUrl(url))
                                        .placeholder(R.mipmap.news_banner_default_image)
                                        .into(holder.news_2);
                                break;
                            case 2:
                                GlideApp.with(mContext)
                                        .load(getHeaderUrl(url))
                                        .placeholder(R.mipmap.news_banner_default_image)
                                        .into(holder.news_3);
                                break;
                        }
                    }


                }
            }else if (introTitle.equals("4")){
                // Type "4" shows the video card with only its video sub-view, and the thumbnail
                // from picLinks goes into dynamic_pic.
                holder.mNewsContentLayout.setVisibility(View.GONE);
                holder.mNewsPicLayout.setVisibility(View.GONE);
                holder.mBaseVideoLayout.setVisibility(View.VISIBLE);
                holder.mSignalPicLayout.setVisibility(View.GONE);
                holder.videoView.setVisibility(View.VISIBLE);
                holder.audioView.setVisibility(View.GONE);

                holder.videoTitle.setText(section.getTitle());

                GlideApp.with(mContext)
                        .load(getHeaderUrl(section.getPicLinks()))
                        .placeholder(R.mipmap.news_banner_default_image)
                        .into(holder.dynamic_pic);
            }else if (introTitle.equals("5")){
                // Type "5" shows the audio sub-view. Its picture is hidden when picLinks is empty,
                // so no placeholder appears.
                holder.mNewsContentLayout.setVisibility(View.GONE);
                holder.mNewsPicLayout.setVisibility(View.GONE);
                holder.mBaseVideoLayout.setVisibility(View.VISIBLE);
                holder.mSignalPicLayout.setVisibility(View.GONE);
                holder.audioView.setVisibility(View.VISIBLE);
                holder.videoView.setVisibility(View.GONE);

                holder.videoTitle.setText(section.getTitle());
                String url=section.getPicLinks();
                if (!TextUtils.isEmpty(url)){
                    holder.audio_pic.setVisibility(View.VISIBLE);
                    GlideApp.with(mContext)
                            .load(getHeaderUrl(url))
                            .placeholder(R.mipmap.news_banner_default_image)
                            .into(holder.audio_pic);
                }else {
                    holder.audio_pic.setVisibility(View.GONE);
                }
            }else if (introTitle.equals("6")){
                // Type "6" shows both the audio and video sub-views without a picture, and adds
                // the publish time.
                holder.mNewsContentLayout.setVisibility(View.GONE);
                holder.mNewsPicLayout.setVisibility(View.GONE);
                holder.mBaseVideoLayout.setVisibility(View.VISIBLE);
                holder.mSignalPicLayout.setVisibility(View.GONE);
                holder.audioView.setVisibility(View.VISIBLE);
                holder.videoView.setVisibility(View.VISIBLE);
                holder.audio_pic.setVisibility(View.GONE);

                holder.videoTitle.setText(section.getTitle());
                holder.date.setText(section.getPubTime());
            }else {
                // Any other type, including the default "1", uses the text layout with title and
                // publish time.
                holder.mNewsContentLayout.setVisibility(View.VISIBLE);
                holder.mNewsPicLayout.setVisibility(View.GONE);
                holder.mBaseVideoLayout.setVisibility(View.GONE);
                holder.mSignalPicLayout.setVisibility(View.GONE);

                holder.title.setText(section.getTitle());
                holder.date.setText(section.getPubTime());
            }
            // Tapping the row body opens the article through jumpWebActivity. The section is read
            // from sectionList at tap time using the position captured at bind.
            holder.mBasetLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    jumpWebActivity(sectionList.get(position));
                }
            });

            // The audio sub-view sends a type-specific LinkUrl: keyword for type "6", subTitle for
            // type "5", and none for any other type.
            holder.audioView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NewsContentSection ContentSection=sectionList.get(position);
                    Intent intent=new Intent(mContext, BaseNewsContentActivity.class);
                    intent.putExtra("DocID", ContentSection.getDocID());
                    intent.putExtra("Title", ContentSection.getTitle());
                    intent.putExtra("IsLink", ContentSection.getIsLink());
                    intent.putExtra("picLink", ContentSection.getPicLinks());
                    intent.putExtra("comment", mComment);

                    // Resolved again at tap time. A row without an intro title takes newsType
                    // here, not the optionType it was bound with.
                    String mtyp=getNewsType(ContentSection);
                    if (mtyp.equals("6")){
                        intent.putExtra("LinkUrl", ContentSection.getKeyword());
                    }else if (mtyp.equals("5")){
                        intent.putExtra("LinkUrl", ContentSection.getSubTitle());
                    }
                    mContext.startActivity(intent);
                }
            });
            // The video sub-view always sends subTitle as LinkUrl, passed through getVideoUrl so
            // it carries a scheme.
            holder.videoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NewsContentSection ContentSection=sectionList.get(position);
                    Intent intent=new Intent(mContext, BaseNewsContentActivity.class);
                    intent.putExtra("DocID", ContentSection.getDocID());
                    intent.putExtra("Title", ContentSection.getTitle());
                    intent.putExtra("IsLink", ContentSection.getIsLink());
                    intent.putExtra("picLink", ContentSection.getPicLinks());
                    intent.putExtra("LinkUrl",getVideoUrl(ContentSection.getSubTitle()));
                    intent.putExtra("comment", mComment);
                    mContext.startActivity(intent);
                }
            });


        }

    }

    /**
     * Returns the row's intro title, or newsType when it is empty. For example, with newsType "5"
     * an untitled row is treated as audio.
     */
    private String getNewsType(NewsContentSection contentSection) {
        String introTitle =contentSection.getIntroTitle();
        introTitle =TextUtils.isEmpty(introTitle)?newsType:introTitle;
        return introTitle;
    }


    /**
     * Looks up every view of the shared layout once, so each bind only toggles visibility and sets
     * content.
     */
    private class ViewHolder extends BaseRecyclerAdapter.BaseRecyclerViewHolder {
        public LinearLayout mBasetLayout;
        public TextView title;
        public TextView date;
        public ImageView news_type;
        public RelativeLayout mNewsContentLayout;
        public LinearLayout mNewsPicLayout;
        public LinearLayout mBaseVideoLayout;
        public LinearLayout mSignalPicLayout;
        public ImageView dynamic_pic;
        public ImageView dynamic_pic_play;
        public ImageView audio_pic;
        public RelativeLayout mVideoLayout;
        public RelativeLayout audioView;
        public RelativeLayout videoView;
        public ImageView news_1;
        public ImageView news_2;
        public ImageView news_3;
        public TextView videoTitle;
        public TextView picTitle;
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
            // mVideoLayout and videoView are looked up by the same id and so refer to one view.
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
            picView = (ImageView) convertView.findViewById(R.id.dynamic_signal_pic);
            picSignalTitle = (TextView) convertView.findViewById(R.id.pic_signal_title);
        }
    }

    /**
     * Opens the article screen with the row's LinkUrl unchanged. The row body's tap handler calls
     * it.
     */
    public void jumpWebActivity(NewsContentSection ContentSection){
        Intent intent=new Intent(mContext, BaseNewsContentActivity.class);
        intent.putExtra("DocID", ContentSection.getDocID());
        intent.putExtra("Title", ContentSection.getTitle());
        intent.putExtra("IsLink", ContentSection.getIsLink());
        intent.putExtra("LinkUrl", ContentSection.getLinkUrl());
        intent.putExtra("picLink", ContentSection.getPicLinks());
        intent.putExtra("comment", mComment);
        mContext.startActivity(intent);
    }

    /**
     * Opens the video screen with m4v as the stream. The row's LinkUrl is sent under both
     * "LinkUrl" and "url".
     */
    public void jumpVideoActivity(NewsContentSection ContentSection){
        Intent intent=new Intent(mContext, VideoContentActivity.class);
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
     * Returns null for a null or empty URL instead of building a request. Otherwise it wraps the
     * URL so LazyHeaders adds the Authorization header to the image request.
     */
    public GlideUrl getHeaderUrl(String url){
        GlideUrl glideUrl=null;
        if (!TextUtils.isEmpty(url)){
            glideUrl=new GlideUrl(url,new LazyHeaders.Builder()
                    .addHeader("Authorization","YOUR_AUTHORIZATION_TOKEN")
                    .build());
        }


        return glideUrl;
    }

    public String getVideoUrl(String url){
        String str="";
        if (!url.startsWith("http")){
            str="http://"+url;
        }else {
            str=url;
        }
        return str;
    }
}
