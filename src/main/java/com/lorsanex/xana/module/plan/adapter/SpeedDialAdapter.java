/*
 * Binds a list of section items to grid cells, each showing a title and a picture and opening the
 * item's content page on tap. The list is held by reference, so items its owner adds show up after
 * a notify call. Image loads follow the fragment's lifecycle.
 */
package com.lorsanex.xana.module.plan.adapter;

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

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.lorsanex.xana.R;
import com.lorsanex.xana.framework.GlideApp;
import com.lorsanex.xana.model.NewsContentSection;
import com.lorsanex.xana.module.dynamic.fragment.BaseSectionFragment;
import com.lorsanex.xana.module.news.BaseNewsContentActivity;

import java.util.List;

public class SpeedDialAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private BaseSectionFragment mFragment;
    private Context mContext;
    private List<NewsContentSection> dataList;

    /**
     * dataList is kept as given, not copied; getItemCount and binding read it live.
     */
    public SpeedDialAdapter(List<NewsContentSection> dataList, Context context, BaseSectionFragment baseSectionFragment){
        this.dataList = dataList;
        mFragment = baseSectionFragment;
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_speedgride_layout, parent, false);
        return new RecyclerViewHolder(view);
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RecyclerViewHolder recyclerViewHolder = (RecyclerViewHolder) holder;
        // info is final so the click listener below can read the item for this position.
        final NewsContentSection info = dataList.get(position);
        recyclerViewHolder.title.setText(info.getTitle());
        // The picture address is wrapped with an Authorization header, so Glide sends that header
        // with the image request.
        GlideUrl hurl = new GlideUrl(info.getPicLinks(), new LazyHeaders.Builder()
                .addHeader("Authorization", "YOUR_API_KEY").build());
        // Loading through the fragment ties the request to its lifecycle; the placeholder shows
        // until the image arrives.
        GlideApp.with(mFragment)
                .load(hurl)
                .placeholder(R.mipmap.news_banner_default_image)
                .fitCenter()
                .into(recyclerViewHolder.image);

      // The listener is set again on each bind, so a recycled cell always opens the item it now
      // shows.
      recyclerViewHolder.baseLayout.setOnClickListener(new View.OnClickListener() {//首先设置item点击
                @Override
                public void onClick(View v) {
                    // Items without a link URL do nothing on tap.
                    if (!TextUtils.isEmpty(info.getLinkUrl())) {
                        Intent intent = new Intent(mContext, BaseNewsContentActivity.class);//新建一个Intent对象
                        intent.putExtra("DocID", info.getDocID());
                        intent.putExtra("Title", info.getTitle());
                        intent.putExtra("IsLink", info.getIsLink());
                        intent.putExtra("LinkUrl", info.getLinkUrl());
                        intent.putExtra("picLink", info.getPicLinks());
                        mContext.startActivity(intent);
                    }
                }
            });
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

  /**
   * Caches the three views of a cell so binding doesn't look them up again.
   */
  private class RecyclerViewHolder extends RecyclerView.ViewHolder {
        TextView title;//定义控件
        ImageView image;
        LinearLayout baseLayout;

        RecyclerViewHolder(View itemView) {
            super(itemView);
            title = (TextView)itemView.findViewById(R.id.speed_item_title);
            image = (ImageView)itemView.findViewById(R.id.speed_item_image);
            baseLayout = (LinearLayout)itemView.findViewById(R.id.speed_base_layout);
        }
    }
}
