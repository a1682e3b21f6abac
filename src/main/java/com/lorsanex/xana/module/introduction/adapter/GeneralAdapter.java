/*
 * Binds NewsContentSection items into one shared row layout, where each row shows one of three
 * looks. Items whose attr is 61 show a video thumbnail, and the last item shows its abstract with
 * the photo text view. Every other item shows a title button shifted sideways by a random amount.
 * Each visible element opens BaseNewsContentActivity with comment enabled, through
 * jumpVideoActivity or jumpWebActivity, and the two differ only in whether the subtitle or the
 * link URL becomes LinkUrl. The list is held by reference and can be swapped with setItemList.
 */
package com.lorsanex.xana.module.introduction.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsanex.xana.R;
import com.lorsanex.xana.model.NewsContentSection;
import com.lorsanex.xana.module.dynamic.fragment.BaseSectionFragment;
import com.lorsanex.xana.module.news.BaseNewsContentActivity;
import com.lorsanex.xana.view.RecyclerWrapAdapter;

import java.util.List;

public class GeneralAdapter extends RecyclerWrapAdapter {
    private List<NewsContentSection> mListItems;
    private Context mContext;
    private LayoutInflater inflater;
    private BaseSectionFragment mFragment;

    public GeneralAdapter(List<NewsContentSection> _sectionList, Context _mContext, BaseSectionFragment fragment) {
        this.mListItems = _sectionList;
        this.mContext = _mContext;
        this.mFragment = fragment;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public RecyclerView.ViewHolder dealCreateViewHolder(ViewGroup parent, int viewType) {
        // All rows use list_item_general_news; viewType is not consulted, and the look is picked
        // by visibility in dealBindViewHolder.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_general_news, parent, false);
        return new NewsViewHolder(view);
    }

    @Override
    public void dealBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A missing or empty list binds nothing, so the get call below is never reached with no
        // items.
        if (mListItems == null || mListItems.size() <= 0) {
            return;
        }
        final NewsContentSection section = mListItems.get(position);
        // The attr check comes first, so an attr 61 item that is also last in the list still shows
        // as a thumbnail. Each branch sets the visibility of all four views, so a recycled row
        // carries nothing over from its previous look.
        if (section.getAttr() == 61) {
            ((NewsViewHolder) holder).mBtnNews.setVisibility(View.GONE);
            ((NewsViewHolder) holder).mTVPhoto.setVisibility(View.GONE);
            ((NewsViewHolder) holder).mTVAbstract.setVisibility(View.GONE);
            ((NewsViewHolder) holder).mImageView.setVisibility(View.VISIBLE);
            ((NewsViewHolder) holder).mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    jumpVideoActivity(section);
                }
            });
        } else {
            // With 5 items, position 4 takes this branch and shows the abstract, while positions 0
            // to 3 become title buttons.
            if (position == mListItems.size() - 1) {
                ((NewsViewHolder) holder).mBtnNews.setVisibility(View.GONE);
                ((NewsViewHolder) holder).mImageView.setVisibility(View.GONE);
                ((NewsViewHolder) holder).mTVPhoto.setVisibility(View.VISIBLE);
                ((NewsViewHolder) holder).mTVAbstract.setVisibility(View.VISIBLE);
                ((NewsViewHolder) holder).mTVAbstract.setText(section.getAbstract());
                ((NewsViewHolder) holder).mTVAbstract.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        jumpWebActivity(section);
                    }
                });
            } else {
                ((NewsViewHolder) holder).mImageView.setVisibility(View.GONE);
                ((NewsViewHolder) holder).mTVPhoto.setVisibility(View.GONE);
                ((NewsViewHolder) holder).mTVAbstract.setVisibility(View.GONE);
                ((NewsViewHolder) holder).mBtnNews.setVisibility(View.VISIBLE);
                ((NewsViewHolder) holder).mBtnNews.setText(section.getTitle());
                // The offset falls in [0, 3/4 of the screen width). On a 1080-pixel screen, 1080 *
                // 3 / 4 is 810 in integer math, Math.random() scales that to below 810, and the
                // cast truncates the result to 0..809. A new offset is drawn on every bind, so a
                // button moves when its row is scrolled back into view.
                Resources resources = mContext.getResources();
                DisplayMetrics dm = resources.getDisplayMetrics();
                int screenWidth = dm.widthPixels;
                ((NewsViewHolder) holder).mBtnNews.setTranslationX((int) (Math.random() * (screenWidth * 3 / 4)));
                ((NewsViewHolder) holder).mBtnNews.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        jumpWebActivity(section);
                    }
                });
            }
        }
    }


    @Override
    public int getItemCount() {
        // Headers and footers are added to the item count, so the list reference must be set
        // before RecyclerView asks for the size.
        return getHeadersCount() + getFootersCount() + mListItems.size();
    }

    public void setItemList(List<NewsContentSection> itemList) {
        mListItems = itemList;
    }

    public List<NewsContentSection> getItemList() {
        return mListItems;
    }

    /**
     * Used for attr 61 rows; it sends the subtitle as LinkUrl rather than the link URL.
     */
    public void jumpVideoActivity(NewsContentSection ContentSection) {
        Intent intent = new Intent(mContext, BaseNewsContentActivity.class);
        intent.putExtra("DocID", ContentSection.getDocID());
        intent.putExtra("Title", ContentSection.getTitle());
        intent.putExtra("IsLink", ContentSection.getIsLink());
        intent.putExtra("picLink", ContentSection.getPicLinks());
        intent.putExtra("comment", true);
        intent.putExtra("LinkUrl", ContentSection.getSubTitle());
        mContext.startActivity(intent);
    }


    /**
     * Starts the page without checking the link URL, passing it as LinkUrl with comment enabled.
     */
    public void jumpWebActivity(NewsContentSection ContentSection) {
        Intent intent = new Intent(mContext, BaseNewsContentActivity.class);
        intent.putExtra("DocID", ContentSection.getDocID());
        intent.putExtra("Title", ContentSection.getTitle());
        intent.putExtra("IsLink", ContentSection.getIsLink());
        intent.putExtra("picLink", ContentSection.getPicLinks());
        intent.putExtra("comment", true);
        intent.putExtra("LinkUrl", ContentSection.getLinkUrl());
        mContext.startActivity(intent);
    }

    public String getVideoUrl(String url) {
        return url.startsWith("http") ? url : "http://" + url;
    }


    /**
     * Views are found with findViewById when the holder is created. The view with id iv_general is
     * cast to Button, so it must be a Button in the layout.
     */
    private class NewsViewHolder extends RecyclerView.ViewHolder {
        public ImageView mImageView;
        public TextView mTVPhoto;
        public TextView mTVAbstract;
        public Button mBtnNews;

        public NewsViewHolder(View convertView) {
            super(convertView);
            mBtnNews = (Button) convertView.findViewById(R.id.iv_general);
            mImageView = (ImageView) convertView.findViewById(R.id.general_video);
            mTVPhoto = (TextView) convertView.findViewById(R.id.photo_text);
            mTVAbstract = (TextView) convertView.findViewById(R.id.tv_general);
        }

    }

}
