/*
 * Shows each NewsContentSection as a mechanism row with its title and, when it has a picture link,
 * an icon loaded through Glide. Clicking a row looks up the row's title in the static
 * CommonSingleActivity.nodes list. It then starts CommonSingleActivity with the matching node's
 * option id as the channel address. The row count adds the wrapper's header and footer rows to the
 * section count.
 */
package com.lorsanex.xana.module.governmentService.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsanex.xana.AppApplication;
import com.lorsanex.xana.CommonSingleActivity;
import com.lorsanex.xana.R;
import com.lorsanex.xana.framework.GlideApp;
import com.lorsanex.xana.model.NewsContentSection;
import com.lorsanex.xana.model.TrendColumnData;
import com.lorsanex.xana.view.BaseRecyclerAdapter;
import com.lorsanex.xana.view.RecyclerWrapAdapter;

import java.util.ArrayList;
import java.util.List;

public class MechanismAdapter extends RecyclerWrapAdapter {
    private Context mContext;
    private List<NewsContentSection> sectionList;
    /**
     * Refreshed from CommonSingleActivity.nodes on every click rather than at construction, so it
     * reflects whatever that static list holds at click time.
     */
    private ArrayList<TrendColumnData> nodes;

    private LayoutInflater inflater;

    public MechanismAdapter(List<NewsContentSection> _sectionList, Context _mContext) {
        this.sectionList = _sectionList;
        this.mContext = _mContext;
        this.inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getItemCount() {
        // Each section adds one row, so 2 headers, 1 footer and 4 sections give a count of 7.
        return getHeadersCount() + getFootersCount() + sectionList.size();
    }

    public void setItemList(List<NewsContentSection> itemList) {
        this.sectionList = itemList;
    }

    public List<NewsContentSection> getItemList() {
        return sectionList;
    }

    @Override
    public ViewHolder dealCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mechanism_item_layout,
                parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void dealBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (sectionList != null && position < sectionList.size()) {

            NewsContentSection section = sectionList.get(position);

            final ViewHolder holder = (ViewHolder) viewHolder;

            holder.mTVMechanism.setText(section.getTitle());
            // A null or empty picture link hides the icon with GONE, so a recycled row does not
            // keep showing an icon loaded for an earlier section.
            if (section.getPicLinks() != null && !section.getPicLinks().equals("")) {
                holder.mIVIcon.setVisibility(View.VISIBLE);
                // Loads with the application instance rather than the activity context, and crops
                // the image to fill the icon view.
                GlideApp.with(AppApplication.getInstance())
                        .load(section.getPicLinks())
                        .centerCrop().into(holder.mIVIcon);

            }else{
                holder.mIVIcon.setVisibility(View.GONE);
            }
            holder.mMechanismLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    nodes = CommonSingleActivity.nodes;

                    // Reads the list again at click time by the bound position, so after
                    // setItemList the click uses the new list's entry at that index.
                    NewsContentSection section = sectionList.get(position);
                    // Every node whose option name equals the title starts an activity, and a
                    // click with no matching node does nothing. For example, a row titled "Tax"
                    // and a node named "Tax" send that node's option id as channelAddress.
                    for (int i = 0; i < nodes.size(); i++) {
                        if (nodes.get(i).getOptionName().equals(section.getTitle())) {
                            Intent intent = new Intent(mContext, CommonSingleActivity.class);
                            intent.putExtra("acTitle", section.getTitle());
                            intent.putExtra("channelAddress", nodes.get(i).getOptionId());
                            intent.putExtra("type", CommonSingleActivity.NO_COMMENT);
                            mContext.startActivity(intent);
                        }
                    }
                }
            });

        }
    }

    private class ViewHolder extends BaseRecyclerAdapter.BaseRecyclerViewHolder {
        public RelativeLayout mMechanismLayout;
        public ImageView mIVIcon;
        public TextView mTVMechanism;

        public ViewHolder(View convertView) {
            super(convertView);
            mMechanismLayout = convertView.findViewById(R.id.mechanism_touch_layout);
            mIVIcon = convertView.findViewById(R.id.mechanism_icon);
            mTVMechanism = convertView.findViewById(R.id.mechanism_name);
        }
    }
}
