/*
 * Shows news sections as picture rows, each with a title and a cover image; tapping a row opens
 * the news content screen for that section. The fragment builds the adapter over a list and may
 * swap that list through setItemList. The wrapping base adapter supplies header and footer slots.
 * Binding loads images through Glide, tied to the given fragment, and picture links are fetched
 * with a fixed Authorization header that getHeaderUrl builds.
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
import com.lorsanex.xana.view.BaseRecyclerAdapter;
import com.lorsanex.xana.view.RecyclerWrapAdapter;

import java.util.List;

public class PictureAdapter extends RecyclerWrapAdapter {
    /**
     * The constructor keeps the caller's list reference, so items the caller adds to that list
     * show once it notifies this adapter.
     */
    private List<NewsContentSection> sectionList;
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Glide requests are bound to this fragment, so they follow its lifecycle instead of the
     * activity's.
     */
    private BaseSectionFragment mFragment;

    public PictureAdapter(List<NewsContentSection> _sectionList, Context _mContext, BaseSectionFragment fragment) {
        sectionList = _sectionList;
        mContext = _mContext;
        mFragment = fragment;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getItemCount() {
        // Header and footer slots from the wrapper are added to the section count; for example 1
        // header, 1 footer and 10 sections give 12 positions. A null sectionList throws here.
        return getHeadersCount() + getFootersCount() + sectionList.size();

    }

    /**
     * Only swaps the reference; the caller must call notifyDataSetChanged for rows to redraw.
     */
    public void setItemList(List<NewsContentSection> itemList) {
        this.sectionList = itemList;
    }

    public List<NewsContentSection> getItemList() {
        return sectionList;
    }

    @Override
    public ViewHolder dealCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, so viewType plays no part.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_picture, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void dealBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // Position is used directly as an index into sectionList; a null list or a position at or
        // past its size binds nothing and leaves the holder as it was.
        if (sectionList != null) {
            if (position < sectionList.size()) {
                final NewsContentSection section = sectionList.get(position);
                ViewHolder holder = (ViewHolder) viewHolder;
                holder.tvTitle.setText(section.getTitle());
                // A non-empty picture link is fetched with the Authorization header. Otherwise the
                // default banner is loaded explicitly, so a recycled row does not keep the
                // previous item's image.
                if (!TextUtils.isEmpty(section.getPicLinks())) {
                    GlideApp.with(mFragment)
                            .load(getHeaderUrl(section.getPicLinks()))
                            .placeholder(R.mipmap.news_banner_default_image)
                            .into(holder.image);
                } else {
                    GlideApp.with(mFragment)
                            .load(R.mipmap.news_banner_default_image)
                            .placeholder(R.mipmap.news_banner_default_image)
                            .into(holder.image);
                }
                // The section is looked up again by position at click time, so the click reads
                // whatever list sectionList holds then. Sections without a link URL ignore the
                // click.
                holder.mNewsContentLayout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        NewsContentSection ContentSection = sectionList.get(position);
                        if (!TextUtils.isEmpty(ContentSection.getLinkUrl())) {
                            // The content screen receives the section under these five extra keys.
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
    }

    /**
     * Wraps the URL so Glide sends the Authorization header with the image request; LazyHeaders
     * builds the header map once for this URL.
     */
    public GlideUrl getHeaderUrl(String url) {
        return new GlideUrl(url, new LazyHeaders.Builder()
                .addHeader("Authorization",
                        "AUTHORIZATION_TOKEN_PLACEHOLDER")
                .build());
    }

    /**
     * Finds the row views once when the holder is created, so binding does not search the layout
     * each time.
     */
    private class ViewHolder extends BaseRecyclerAdapter.BaseRecyclerViewHolder {
        public TextView tvTitle;
        public ImageView image;
        public RelativeLayout mImageLayout;
        public RelativeLayout mNewsContentLayout;

        public ViewHolder(View convertView) {
            super(convertView);
            mImageLayout = (RelativeLayout) convertView.findViewById(R.id.image_base);
            mNewsContentLayout = (RelativeLayout) convertView.findViewById(R.id.pic_baselayout);
            tvTitle = (TextView) convertView.findViewById(R.id.textview_picture_title);
            image = (ImageView) convertView.findViewById(R.id.imageview_picture);
        }
    }
}
