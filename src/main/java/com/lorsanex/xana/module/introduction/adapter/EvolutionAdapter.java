/*
 * Binds a list of NewsContentSection items into cards for a RecyclerView, and the header and
 * footer rows are counted through RecyclerWrapAdapter. Each bind fills the text fields. It then
 * uses the item's intro-title code to choose which media container is visible, and loads that
 * container's images through Glide with an Authorization header from getHeaderUrl. Clicks on the
 * card body, the video block and the audio block each build an Intent for BaseNewsContentActivity
 * from the item's fields, with a different rule for which field becomes LinkUrl. The item list is
 * held by reference through setItemList and getItemList.
 */
package com.lorsanex.xana.module.introduction.adapter;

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

public class EvolutionAdapter extends RecyclerWrapAdapter {
    private Context mContext;
    private List<NewsContentSection> mListItems;
    /**
     * Used only as the lifecycle owner passed to GlideApp.with, so the image requests of this list
     * are tied to that fragment's lifecycle.
     */
    private BaseSectionFragment mFragment;
    private String date, hour;
    private String newsType = "1";

    public EvolutionAdapter(Context context) {
        mContext = context;

    }

    /**
     * The list is kept by reference and nothing is copied, so edits the caller makes later show up
     * at the next bind.
     */
    public EvolutionAdapter(Context context, List<NewsContentSection> itemList, BaseSectionFragment fragment) {
        mContext = context;
        mFragment = fragment;
        setItemList(itemList);
    }

    @Override
    public RecyclerView.ViewHolder dealCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row inflates the same layout and viewType is not consulted; the media kind is
        // chosen afterwards in dealBindViewHolder by toggling visibility.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_evolution_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void dealBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast relies on dealCreateViewHolder, which only ever creates this adapter's
        // ViewHolder.
        final ViewHolder holder = (ViewHolder) viewHolder;
        final NewsContentSection section = mListItems.get(position);
        holder.mTime.setText(section.getTitle());
        // The subtitle is shown between corner brackets, so "Hall" becomes "【 Hall 】"; Java string
        // concatenation turns a null subtitle into the text null.
        holder.mPlace.setText("【 " + section.getSubTitle() + " 】");
        // The abstract may carry HTML markup, so it is parsed into styled text rather than shown
        // raw.
        holder.mContent.setText(Html.fromHtml(section.getAbstract()));
        // The intro-title field selects the media layout: 2 shows mPic, 3 the multi-picture row, 4
        // the video block, 5 the audio block, and 6 both the audio and video blocks; any other
        // value, or an empty one, hides all four containers.
        String mType = section.getIntroTitle();
        newsType = mType;
        // Every branch below sets all four containers (mulitPicBase, audioBase, layout_video,
        // mPic) explicitly, because a recycled holder keeps the visibility left by whichever item
        // it showed before.
        if (!TextUtils.isEmpty(mType)) {
            if ("2".equals(mType)) {
                holder.mulitPicBase.setVisibility(View.GONE);
                holder.audioBase.setVisibility(View.GONE);
                holder.layout_video.setVisibility(View.GONE);
                holder.mPic.setVisibility(View.VISIBLE);
                // Images go through getHeaderUrl so the request carries the Authorization header,
                // and the default banner placeholder stays visible until the load finishes.
                if (!TextUtils.isEmpty(section.getPicLinks()))
                    GlideApp.with(mFragment).load(getHeaderUrl(section.getPicLinks()))
                            .placeholder(R.mipmap.news_banner_default_image).into(holder.mPic);
            } else if ("3".equals(mType)) {
                holder.mulitPicBase.setVisibility(View.VISIBLE);
                holder.audioBase.setVisibility(View.GONE);
                holder.layout_video.setVisibility(View.GONE);
                holder.mPic.setVisibility(View.GONE);
                ArrayList<String> urlList = new ArrayList<>();
                //去掉空的图片url
                for (String url : section.getImgarray()) {
                    if (!TextUtils.isEmpty(url)) {
                        urlList.add(url);
                    }
                }
                // Only indexes 0 and 1 are used. With imgarray [a, "", b, c] the filtered list is
                // [a, b, c], so a fills mPic1, b fills mPic2 and c is not shown.
                for (int i = 0; i < urlList.size(); i++) {
                    if (i < 2) {
                        String url = urlList.get(i);
                        switch (i) {
                            case 0:
                                GlideApp.with(mFragment).load(getHeaderUrl(url))
                                        .placeholder(R.mipmap.news_banner_default_image).into(holder.mPic1);
                                break;
                            case 1:
                                GlideApp.with(mFragment).load(getHeaderUrl(url))
                                        .placeholder(R.mipmap.news_banner_default_image).into(holder.mPic2);
                                break;
                        }
                    }
                }
            } else if ("4".equals(mType)) {
                // Type 4 shows the video block with its play icon, and the cover is loaded into
                // mImageView rather than mPic.
                holder.mPlay.setVisibility(View.VISIBLE);
                holder.layout_video.setVisibility(View.VISIBLE);
                holder.mulitPicBase.setVisibility(View.GONE);
                holder.audioBase.setVisibility(View.GONE);
                holder.mPic.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(section.getPicLinks()))
                    GlideApp.with(mFragment).load(getHeaderUrl(section.getPicLinks()))
                            .placeholder(R.mipmap.news_banner_default_image).into(holder.mImageView);
            } else if ("5".equals(mType)) {
                // Type 5 shows only the audio block and starts no image load.
                holder.mulitPicBase.setVisibility(View.GONE);
                holder.audioBase.setVisibility(View.VISIBLE);
                holder.layout_video.setVisibility(View.GONE);
                holder.mPic.setVisibility(View.GONE);
            } else if ("6".equals(mType)) {
                // Type 6 shows the audio and video blocks together, so both the audio and the
                // video click handlers below can be reached for the same item.
                holder.mulitPicBase.setVisibility(View.GONE);
                holder.audioBase.setVisibility(View.VISIBLE);
                holder.layout_video.setVisibility(View.VISIBLE);
                holder.mPlay.setVisibility(View.VISIBLE);
                holder.mPic.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(section.getPicLinks()))
                    GlideApp.with(mFragment).load(getHeaderUrl(section.getPicLinks()))
                            .placeholder(R.mipmap.news_banner_default_image).into(holder.mImageView);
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


        // Listeners are reattached on every bind so a recycled holder does not keep the handler of
        // its previous item; this one uses the section captured at bind time.
        holder.layout_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpWebActivity(section);
            }
        });

        // Reads the item again from mListItems at the position captured when the row was bound. It
        // opens the page only when the subtitle is non-empty, passing the subtitle as LinkUrl with
        // comment set to true.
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
                    intent.putExtra("comment",true);
                    mContext.startActivity(intent);
                }
            }
        });

        // Always starts the activity, but chooses LinkUrl by type: the keyword for 6, the subtitle
        // for 5, and the item's link URL when the type is empty. Any other non-empty type sends no
        // LinkUrl extra at all.
        holder.audioBase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsContentSection ContentSection = mListItems.get(position);
                Intent intent = new Intent(mContext, BaseNewsContentActivity.class);
                intent.putExtra("DocID", ContentSection.getDocID());
                intent.putExtra("Title", ContentSection.getTitle());
                intent.putExtra("IsLink", ContentSection.getIsLink());
                intent.putExtra("picLink", ContentSection.getPicLinks());
                intent.putExtra("comment",true);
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
        // Header and footer rows count toward the total, so with 2 headers, 1 footer and 10
        // sections RecyclerView sees 13 rows.
        return getHeadersCount() + getFootersCount() + mListItems.size();
    }

    /**
     * Only the reference is replaced and nothing is notified here, so the caller has to tell the
     * adapter about the change before RecyclerView redraws.
     */
    public void setItemList(List<NewsContentSection> itemList) {
        mListItems = itemList;
    }

    public List<NewsContentSection> getItemList() {
        return mListItems;
    }


    /**
     * Handles a tap on the card body and does nothing when the link URL is empty. Unlike the video
     * and audio handlers, it sends no comment extra.
     */
    public void jumpWebActivity(NewsContentSection ContentSection) {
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

    /**
     * Sends the item's m4v link as videoLink together with its metadata; the link URL goes out
     * twice, under both LinkUrl and url.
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
     * Wraps an image URL so Glide sends an Authorization header with the request. The same header
     * value is attached to every image this adapter loads.
     */
    public GlideUrl getHeaderUrl(String url) {
        return new GlideUrl(url,
                new LazyHeaders.Builder().addHeader("Authorization", "AUTH_TOKEN_PLACEHOLDER").build());
    }

    public String getVideoUrl(String url) {
        return url.startsWith("http") ? url : "http://" + url;
    }

    /**
     * Looks up the card's views once per inflated layout. Each cast has to match the view type in
     * list_evolution_item, or creating the holder throws ClassCastException.
     */
    public class ViewHolder extends BaseRecyclerAdapter.BaseRecyclerViewHolder {
        RelativeLayout layout_content, layout_video;
        RelativeLayout audioBase;
        LinearLayout mulitPicBase;
        ImageView mImageView, mPic, mPlay, mPic1, mPic2;
        TextView mContent, mPlace;
        TextView mTime;

        protected ViewHolder(View mView) {
            super(mView);
            layout_content = (RelativeLayout) findView(R.id.evolution_dispatch_layout);
            layout_video = (RelativeLayout) findView(R.id.evolution_video_base);
            audioBase = (RelativeLayout) findView(R.id.evolution_audio_view_base);
            mulitPicBase = (LinearLayout) findView(R.id.evolution_muli_pic_base);
            mPic = (ImageView) findView(R.id.evolution_pic_item_icon);
            mTime = (TextView) findView(R.id.evolution_dispatch_time);
            mContent = (TextView) findView(R.id.evolution_video_item_summary);
            mPlace = (TextView) findView(R.id.evolution_place);
            mImageView = (ImageView) findView(R.id.evolution_video_item_icon);
            mPlay = (ImageView) findView(R.id.evolution_play_button);
            mPic1 = (ImageView) findView(R.id.evolution_muli_pic_1);
            mPic2 = (ImageView) findView(R.id.evolution_muli_pic_2);
        }

    }
}
