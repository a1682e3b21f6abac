/*
 * Binds news sections into timeline rows: each row shows the title and HTML abstract, and the
 * introTitle string picks which of the single-picture, multi-picture, video and audio blocks are
 * visible. Images load through GlideApp tied to mFragment, with an Authorization header added by
 * getHeaderUrl. Taps on the content, video and audio blocks build intents for
 * BaseNewsContentActivity from the tapped section, each choosing its LinkUrl in its own way. The
 * item list is held by reference through setItemList and must be set before rows are counted or
 * bound.
 */
package com.lorsanex.xana.module.MillenniumPlan.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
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
import com.lorsanex.xana.module.news.VideoContentActivity;
import com.lorsanex.xana.view.BaseRecyclerAdapter;
import com.lorsanex.xana.view.RecyclerWrapAdapter;

import java.util.ArrayList;
import java.util.List;

public class TimeLineAdapter extends RecyclerWrapAdapter {
    private Context mContext;
    private List<NewsContentSection> mListItems;
    /**
     * Overwritten with each bound row's introTitle, so it holds the type of the last row bound,
     * not of any given position.
     */
    private String newsType = "1";
    private BaseSectionFragment mFragment;
    private String date, hour;

    /**
     * Leaves mListItems and mFragment null, so setItemList must be called before getItemCount, and
     * rows that load images rely on mFragment, which only the three-argument constructor sets.
     */
    public TimeLineAdapter(Context context) {
        mContext = context;
    }

    public TimeLineAdapter(Context context, List<NewsContentSection> itemList, BaseSectionFragment fragment) {
        mContext = context;
        mFragment = fragment;
        setItemList(itemList);
    }

    @Override
    public RecyclerView.ViewHolder dealCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.timeline_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void dealBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final ViewHolder holder = (ViewHolder) viewHolder;

        // position indexes mListItems directly.
        final NewsContentSection section = mListItems.get(position);
        holder.mTime.setText(section.getTitle());
        // Html.fromHtml renders markup in the abstract, so tags show as styling rather than as
        // text.
        holder.mContent.setText(Html.fromHtml(section.getAbstract()));
        String mType = section.getIntroTitle();
        newsType = mType;
        // Every branch sets the visibility of all four blocks because holders are recycled: a
        // holder bound as type 3 and reused for type 2 would otherwise keep its multi-picture
        // block.
        if (!TextUtils.isEmpty(mType)) {
            if ("2".equals(mType)) {
                holder.mulitPicBase.setVisibility(View.GONE);
                holder.audioBase.setVisibility(View.GONE);
                holder.layout_video.setVisibility(View.GONE);
                holder.mPic.setVisibility(View.VISIBLE);
                // Loads only when a picture link exists, since getHeaderUrl here does not check
                // for empty input.
                if (!TextUtils.isEmpty(section.getPicLinks())) {
                    GlideApp.with(mFragment).load(getHeaderUrl(section.getPicLinks())).placeholder(R.mipmap.news_banner_default_image).into(holder.mPic);
                }

            } else if ("3".equals(mType)) {
                holder.mulitPicBase.setVisibility(View.VISIBLE);
                holder.audioBase.setVisibility(View.GONE);
                holder.layout_video.setVisibility(View.GONE);
                holder.mPic.setVisibility(View.GONE);
                ArrayList<String> urlList = new ArrayList<>();
                // A null list here would throw. Empty entries are skipped before slots are
                // chosen, so with ["", "a", "b", "c"] "a" goes into mPic1 and "b" into mPic2, and
                // "c" is not shown.
                for (String url : section.getImgarray()) {
                    if (!TextUtils.isEmpty(url)) {
                        urlList.add(url);
                    }
                }
                for (int i = 0; i < urlList.size(); i++) {
                    if (i < 2) {
                        String url = urlList.get(i);
                        switch (i) {
                            case 0:
                                GlideApp.with(mFragment).load(getHeaderUrl(url)).placeholder(R.mipmap.news_banner_default_image).into(holder.mPic1);
                                break;
                            case 1:
                                GlideApp.with(mFragment).load(getHeaderUrl(url)).placeholder(R.mipmap.news_banner_default_image).into(holder.mPic2);
                                break;
                        }
                    }
                }
            } else if ("4".equals(mType)) { //视频
                // Type 4 shows the video block with its play button and loads the cover into
                // mImageView rather than mPic.
                holder.mPlay.setVisibility(View.VISIBLE);
                holder.layout_video.setVisibility(View.VISIBLE);
                holder.mulitPicBase.setVisibility(View.GONE);
                holder.audioBase.setVisibility(View.GONE);
                holder.mPic.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(section.getPicLinks())) {
                    GlideApp.with(mFragment).load(getHeaderUrl(section.getPicLinks())).placeholder(R.mipmap.news_banner_default_image).into(holder.mImageView);
                }
            } else if ("5".equals(mType)) {//音频
                holder.mulitPicBase.setVisibility(View.GONE);
                holder.audioBase.setVisibility(View.VISIBLE);
                holder.layout_video.setVisibility(View.GONE);
                holder.mPic.setVisibility(View.GONE);
            } else if ("6".equals(mType)) {//音视频
                holder.mulitPicBase.setVisibility(View.GONE);
                holder.audioBase.setVisibility(View.VISIBLE);
                holder.layout_video.setVisibility(View.VISIBLE);
                holder.mPlay.setVisibility(View.VISIBLE);
                holder.mPic.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(section.getPicLinks())) {
                    GlideApp.with(mFragment).load(getHeaderUrl(section.getPicLinks())).placeholder(R.mipmap.news_banner_default_image).into(holder.mImageView);
                }
            } else {
                holder.mulitPicBase.setVisibility(View.GONE);
                holder.audioBase.setVisibility(View.GONE);
                holder.layout_video.setVisibility(View.GONE);
                holder.mPic.setVisibility(View.GONE);
            }
        } else {
            holder.mulitPicBase.setVisibility(View.GONE);
            holder.audioBase.setVisibility(View.GONE);
            holder.layout_video.setVisibility(View.GONE);
            holder.mPic.setVisibility(View.GONE);
        }
        // Uses the section captured at bind time; jumpWebActivity does nothing when that section
        // has no linkUrl.
        holder.layout_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpWebActivity(section);
            }
        });
        // Reads the item again by the bound position at tap time, and opens the page only when
        // subTitle is non-empty, passing subTitle as LinkUrl with comment set.
        holder.layout_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsContentSection ContentSection = mListItems.get(position);
                if (!TextUtils.isEmpty(ContentSection.getSubTitle())) {
                    Intent intent = new Intent(mContext, BaseNewsContentActivity.class);
                    intent.putExtra("DocID", ContentSection.getDocID());
                    intent.putExtra("Title", ContentSection.getTitle());
                    intent.putExtra("IsLink", ContentSection.getIsLink());
                    intent.putExtra("picLink", ContentSection.getPicLinks());
                    intent.putExtra("LinkUrl", ContentSection.getSubTitle());
                    intent.putExtra("comment", true);
                    mContext.startActivity(intent);
                }
            }
        });

        // LinkUrl depends on introTitle: 6 takes keyword, 5 takes subTitle, an empty introTitle
        // takes linkUrl, and any other value such as 4 sends no LinkUrl extra at all. The activity
        // starts in every case.
        holder.audioBase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsContentSection ContentSection = mListItems.get(position);
                Intent intent = new Intent(mContext, BaseNewsContentActivity.class);
                intent.putExtra("DocID", ContentSection.getDocID());
                intent.putExtra("Title", ContentSection.getTitle());
                intent.putExtra("IsLink", ContentSection.getIsLink());
                intent.putExtra("picLink", ContentSection.getPicLinks());
                intent.putExtra("comment", true);
                if (!TextUtils.isEmpty(ContentSection.getIntroTitle())) {
                    if (ContentSection.getIntroTitle().equals("6")) {
                        intent.putExtra("LinkUrl", ContentSection.getKeyword());
                    } else if (ContentSection.getIntroTitle().equals("5")) {
                        intent.putExtra("LinkUrl", ContentSection.getSubTitle());
                    }
                } else {
                    intent.putExtra("LinkUrl", ContentSection.getLinkUrl());
                }
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Header and footer counts come from RecyclerWrapAdapter and are added to the item count;
        // a null mListItems throws here.
        return getHeadersCount() + getFootersCount() + mListItems.size();
    }

    /**
     * Keeps the caller's list by reference without copying it, so later changes to that list show
     * after a notify.
     */
    public void setItemList(List<NewsContentSection> itemList) {
        mListItems = itemList;
    }

    public List<NewsContentSection> getItemList() {
        return mListItems;
    }

    /**
     * IsLink is passed along, but only a non-empty linkUrl decides whether the page opens.
     */
    public void jumpWebActivity(NewsContentSection ContentSection) {
        if (!(TextUtils.isEmpty(ContentSection.getLinkUrl()))) {
            Intent intent = new Intent(mContext, BaseNewsContentActivity.class);
            intent.putExtra("DocID", ContentSection.getDocID());
            intent.putExtra("Title", ContentSection.getTitle());
            intent.putExtra("IsLink", ContentSection.getIsLink());
            intent.putExtra("LinkUrl", ContentSection.getLinkUrl());
            intent.putExtra("picLink", ContentSection.getPicLinks());
            mContext.startActivity(intent);
        }
    }

    /**
     * linkUrl goes out under both LinkUrl and url, and the video address comes from getM4v as
     * videoLink.
     */
    public void jumpVideoActivity(NewsContentSection ContentSection) {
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
     * Unlike the fragment's version there is no emptiness check, so callers pass only non-empty
     * urls: the bind code checks picLinks first and the type-3 loop drops empty entries.
     */
    public GlideUrl getHeaderUrl(String url) {
        return new GlideUrl(url, new LazyHeaders.Builder()
                .addHeader("Authorization", "YOUR_AUTH_TOKEN")
                .build());
    }

    public String getVideoUrl(String url) {
        if (!url.startsWith("http")) {
            url = "http://" + url;
        }
        return url;
    }

    /**
     * Field initializers run after the superclass constructor has received mView, so each findView
     * lookup runs once per holder at creation, not on every bind.
     */
    public class ViewHolder extends BaseRecyclerAdapter.BaseRecyclerViewHolder {
        RelativeLayout layout_content = (RelativeLayout) findView(R.id.dispatch_layout);
        RelativeLayout layout_video = (RelativeLayout) findView(R.id.video_base);
        RelativeLayout audioBase = (RelativeLayout) findView(R.id.audio_view_base);
        LinearLayout mulitPicBase = (LinearLayout) findView(R.id.muli_pic_base);
        ImageView mPic = (ImageView) findView(R.id.pic_item_icon);
        TextView mTime = (TextView) findView(R.id.dispatch_time);
        TextView mContent = (TextView) findView(R.id.video_item_summary);
        ImageView mImageView = (ImageView) findView(R.id.video_item_icon);
        ImageView mPlay = (ImageView) findView(R.id.play_button);
        ImageView mPic1 = (ImageView) findView(R.id.muli_pic_1);
        ImageView mPic2 = (ImageView) findView(R.id.muli_pic_2);

        protected ViewHolder(View mView) {
            super(mView);
        }
    }

}
