/*
 * Binds a list of NewsContentSection items into RecyclerView rows, each with a title and three
 * image slots. Tapping a row opens BaseNewsContentActivity for that item. A row's image addresses
 * come from the item's image array followed by its picture link, and the first three fill the
 * slots in order; any slot left over shows a default image. Header and footer counts come from
 * RecyclerWrapAdapter and are added to the item count, while the create and bind hooks handle only
 * the item rows.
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
import android.widget.TextView;

import com.lorsanex.xana.AppApplication;
import com.lorsanex.xana.R;
import com.lorsanex.xana.framework.GlideApp;
import com.lorsanex.xana.model.NewsContentSection;
import com.lorsanex.xana.module.news.BaseNewsContentActivity;
import com.lorsanex.xana.view.BaseRecyclerAdapter;
import com.lorsanex.xana.view.RecyclerWrapAdapter;

import java.util.ArrayList;
import java.util.List;

public class AudioAdapter extends RecyclerWrapAdapter {

    private List<NewsContentSection> sectionList;
    private Context mContext;
    private LayoutInflater inflater;

    public AudioAdapter(List<NewsContentSection> _sectionList, Context _mContext) {
        this.sectionList = _sectionList;
        this.mContext = _mContext;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getItemCount() {
        // The list must be non-null here. For example, 1 header, 0 footers and 4 items give 5
        // rows.
        return getHeadersCount() + getFootersCount() + sectionList.size();
    }

    /**
     * Swaps the list reference only; no change notification is sent from here.
     */
    public void setItemList(List<NewsContentSection> itemList) {
        this.sectionList=itemList;
    }
    public List<NewsContentSection> getItemList() {
        return sectionList;
    }

    @Override
    public ViewHolder dealCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type gets this same layout, inflated with the parent's context.
        View view = LayoutInflater.from(parent.getContext()).inflate(com.lorsanex.xana.R.layout.dynamicpics_layout, parent, false);

        return new AudioAdapter.ViewHolder(view);
    }

    @Override
    public void dealBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // A null list, or a position at or past the list's end, binds nothing.
        if (null != sectionList && position < sectionList.size()) {

            final NewsContentSection section = sectionList.get(position);
            ViewHolder holder = (ViewHolder) viewHolder;

            holder.picTitle.setText(section.getTitle());
            // getImgarray must be non-null because it is iterated. Null or empty entries are
            // skipped, and a non-empty picture link is added after them. An array of a, empty, b
            // with link c gives a, b, c.
            List<String> lists = new ArrayList<>();
            for (String url : section.getImgarray()) {
                if (!TextUtils.isEmpty(url)) {
                    lists.add(url);
                }
            }
            if (!TextUtils.isEmpty(section.getPicLinks())) {
                lists.add(section.getPicLinks());
            }

            // Each slot takes the address at its own index if one exists, else the default image.
            // With only a collected, slot one shows a and slots two and three show the default.
            // Loads go through the application instance, so they follow the application's
            // lifecycle rather than the row's screen.
            for (int i = 0; i < 3; i++) {
                if (i <= 2) {
                    String url = i < lists.size() ? lists.get(i) : null;
                    switch (i) {
                        case 0:
                            if (!TextUtils.isEmpty(url)) {
                                GlideApp.with(AppApplication.getInstance()).load(url).into(holder.news_1);

                            } else {
                                GlideApp.with(AppApplication.getInstance()).load(R.mipmap.news_banner_default_image).into(holder.news_1);

                            }
                            break;

                        case 1:
                            if (!TextUtils.isEmpty(url)) {
                                GlideApp.with(AppApplication.getInstance()).load(url).into(holder.news_2);

                            } else {
                                GlideApp.with(AppApplication.getInstance()).load(R.mipmap.news_banner_default_image).into(holder.news_2);

                            }
                            break;

                        case 2:
                            if (!TextUtils.isEmpty(url)) {
                                GlideApp.with(AppApplication.getInstance()).load(url).into(holder.news_3);

                            } else {
                                GlideApp.with(AppApplication.getInstance()).load(R.mipmap.news_banner_default_image).into(holder.news_3);

                            }
                            break;
                    }

                }

            }

            // When tapped, the listener reads the list at the captured position, so it uses
            // whichever list is set at that moment. It sends DocID, Title, IsLink, LinkUrl and
            // picLink.
            holder.mNewsPicLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NewsContentSection ContentSection = sectionList.get(position);
                    Intent intent = new Intent(mContext, BaseNewsContentActivity.class);
                    intent.putExtra("DocID", ContentSection.getDocID());
                    intent.putExtra("Title", ContentSection.getTitle());
                    intent.putExtra("IsLink", ContentSection.getIsLink());
                    intent.putExtra("LinkUrl", ContentSection.getLinkUrl());
                    intent.putExtra("picLink", ContentSection.getPicLinks());
                    mContext.startActivity(intent);
                }
            });
        }
    }

    /**
     * Looks up the tap area, the three image slots and the title once per inflated row, so binding
     * can reuse them.
     */
    private class ViewHolder extends BaseRecyclerAdapter.BaseRecyclerViewHolder {
        public LinearLayout mNewsPicLayout;
        public ImageView news_1;
        public ImageView news_2;
        public ImageView news_3;
        public TextView picTitle;

        public ViewHolder(View convertView) {
            super(convertView);
            mNewsPicLayout = (LinearLayout) convertView.findViewById(R.id.dynamic_pic_layout);
            news_1 = (ImageView) convertView.findViewById(R.id.pic_1);
            news_2 = (ImageView) convertView.findViewById(R.id.pic_2);
            news_3 = (ImageView) convertView.findViewById(R.id.pic_3);
            picTitle = (TextView) convertView.findViewById(R.id.dynamic_title);

        }
    }

}
