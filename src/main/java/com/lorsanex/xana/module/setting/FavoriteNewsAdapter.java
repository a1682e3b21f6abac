/*
 * Binds a list of FavoriteBean items to RecyclerView rows, each showing a title and, when the
 * item's picture link is not empty, a preview image loaded by Glide. Tapping a row starts
 * BaseNewsContentActivity and passes that item's fields as intent extras. The list is held by
 * reference, and setItemList only swaps that reference, so rows change only once the RecyclerView
 * is told the data changed.
 */
package com.lorsanex.xana.module.setting;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorsanex.xana.R;
import com.lorsanex.xana.model.FavoriteBean;
import com.lorsanex.xana.module.news.BaseNewsContentActivity;

import java.util.ArrayList;

public class FavoriteNewsAdapter extends RecyclerView.Adapter<FavoriteNewsAdapter.ViewHolder> {
    /**
     * Kept as given, not copied; a null list yields zero rows.
     */
    private ArrayList<FavoriteBean> sectionList;
    private LayoutInflater inflater;
    private Context mContext;
    public FavoriteNewsAdapter(ArrayList<FavoriteBean> _sectionList, Context _mContext) {
        sectionList = _sectionList;
        mContext = _mContext;
        inflater = LayoutInflater.from(_mContext);
    }

    @Override
    public FavoriteNewsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.favorite_news_adapter_item,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FavoriteNewsAdapter.ViewHolder holder, int position) {
        // Skips binding when the list is null or shorter than the position, for example just after
        // setItemList swapped in a shorter list.
        if(sectionList !=null && position < sectionList.size()){
            final FavoriteBean section = sectionList.get(position);
            holder.title.setText(section.getTitle());
            // An empty link hides the preview with GONE, which removes it from the layout; a null
            // link is not equal to "" and so goes through the load branch.
            if (!"".equals(section.getPicLink())) {
                holder.newsPreview.setVisibility(View.VISIBLE);
                String url = section.getPicLink();
                Glide.with(mContext).load(url).into(holder.newsPreview);
            } else {
                holder.newsPreview.setVisibility(View.GONE);
            }

            // The item is fetched again at click time by the bound position, so the extras carry
            // whatever the list holds at that index when tapped.
            holder.mNewsContentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FavoriteBean newsSection = sectionList.get(position);
                    Intent intent = new Intent(mContext, BaseNewsContentActivity.class);
                    // Each field of the item is passed under a fixed extra key.
                    intent.putExtra("DocID", newsSection.getDocId());
                    intent.putExtra("Title", newsSection.getTitle());
                    intent.putExtra("LinkUrl", newsSection.getLinkUrl());
                    intent.putExtra("picLink", newsSection.getPicLink());
                    intent.putExtra("comment", newsSection.isComment());
                    mContext.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Zero when no list has been set.
        return sectionList == null ? 0 : sectionList.size();
    }

    public void setItemList(ArrayList<FavoriteBean> itemList) {
        this.sectionList = itemList;
    }

    public ArrayList<FavoriteBean> getItemList() {
        return sectionList;
    }

    /**
     * Looks up the row's three views once per holder, so binding only sets data on them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        public TextView title;
        public RelativeLayout mNewsContentLayout;//收藏整体布局
        public ImageView newsPreview;//标题预览图
        public ViewHolder(View convertView) {
            super(convertView);
            mNewsContentLayout = (RelativeLayout) convertView.findViewById(R.id.favorite_news_layout);
            title = (TextView) convertView.findViewById(R.id.news_title);
            newsPreview = (ImageView)convertView.findViewById(R.id.favorite_news_preview_img);
        }
    }
}
