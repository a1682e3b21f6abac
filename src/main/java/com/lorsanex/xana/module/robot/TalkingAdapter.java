/*
 * Feeds the chat list: an optional header view at position 0, followed by one row per TalkingBean
 * from the list it was given. Rows with state 2 are rendered on the robot side as HTML through
 * RichText, and every other state is shown as plain text on the user side. A tapped link
 * containing "jsonAnswer" goes back to RobotActivity.setAnswer; other links open
 * CommonWebActivity. Data rows are offset by one whenever a header is set.
 */
package com.lorsanex.xana.module.robot;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsanex.xana.CommonWebActivity;
import com.lorsanex.xana.R;
import com.lorsanex.xana.model.TalkingBean;
import com.zzhoujay.richtext.ImageHolder;
import com.zzhoujay.richtext.RichText;
import com.zzhoujay.richtext.callback.OnUrlClickListener;
import com.zzhoujay.richtext.callback.SimpleImageFixCallback;

import java.util.List;

public class TalkingAdapter extends RecyclerView.Adapter<TalkingAdapter.ViewHolder>{

    public static final int TYPE_HEADER = 0;
    public static final int TYPE_NORMAL = 1;


    private Context context;
    /**
     * The caller's list reference is kept, so items the activity adds show up once it sends a
     * notify call.
     */
    private List<TalkingBean> talkingBeans;
    private LayoutInflater layoutInflater;

    /**
     * For "jsonAnswer" links the context is cast to RobotActivity, so it must be that activity.
     */
    public TalkingAdapter(List<TalkingBean> liaoTianBeans, Context context) {
        this.talkingBeans = liaoTianBeans;
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    private View mHeaderView;
    public View getHeaderView() {
        return mHeaderView;
    }
    /**
     * Takes effect at once for counts and position offsets, and notifies an insert at position 0.
     */
    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
        notifyItemInserted(0);
    }
    @Override
    public int getItemViewType(int position) {
        // With no header, every position is a data row.
        if (mHeaderView == null) return TYPE_NORMAL;
        if (position == 0) return TYPE_HEADER;
        return TYPE_NORMAL;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header is not inflated; the stored view instance is wrapped as it is.
        if (mHeaderView != null && viewType == TYPE_HEADER) {
            return new ViewHolder(mHeaderView);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chatting_item_msg_text, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Converts the adapter position to a list index. Example: with a header, position 3 reads
        // talkingBeans index 2.
        final int pos = mHeaderView == null ? position : position - 1;
        if(getItemViewType(position) == TYPE_NORMAL){
            if(talkingBeans.get(pos).getState() == 2 ){
                RichText.from(talkingBeans.get(pos).getMessage())
                        .urlClick(new OnUrlClickListener() {
                            @Override
                            public boolean urlClicked(String url) {
                                // Answer links are loaded into the chat, and any other URL opens
                                // in a web screen under the "channelAddress" extra.
                                if(url.contains("jsonAnswer")){
                                    ((RobotActivity) context).setAnswer(url);
                                }else{
                                    Intent intent = new Intent(context,CommonWebActivity.class);
                                    intent.putExtra("channelAddress",url);
                                    context.startActivity(intent);
                                }
                                // Returns true for every URL, so each tap is handled here.
                                return true;
                            }
                        })
                        .autoPlay(false)
                        .singleLoad(false)
                        .fix(new SimpleImageFixCallback() {
                            @Override
                            public void onInit(ImageHolder holder) {
                                // Only GIF images have auto-fixing turned off; other images keep
                                // RichText's default.
                                if (holder.isGif()) {
                                    holder.setAutoFix(false);
                                }
                            }
                        })
                        .into(holder.contenRobotTextView);
                // Both branches set all four visibilities because holders are recycled, and a row
                // last bound as user must hide the user views.
                holder.contenRobotTextView.setVisibility(View.VISIBLE);
                holder.contenUserTextView.setVisibility(View.GONE);
                holder.imageUserView.setVisibility(View.GONE);
                holder.imageRobotView.setVisibility(View.VISIBLE);
            }else{
                holder.contenUserTextView.setText(talkingBeans.get(pos).getMessage());
                holder.contenUserTextView.setVisibility(View.VISIBLE);
                holder.contenRobotTextView.setVisibility(View.GONE);
                holder.imageRobotView.setVisibility(View.GONE);
                holder.imageUserView.setVisibility(View.VISIBLE);
            }
        } else if (getItemViewType(position) == TYPE_HEADER) {  //HeaderView正常赋值就好

        }

    }

    @Override
    public int getItemCount() {
        // With no list, only the header counts, if there is one.
        if (talkingBeans == null) {
            return mHeaderView == null ? 0 : 1;
        } else {
            return mHeaderView == null ? talkingBeans.size() : talkingBeans.size() + 1;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView contenRobotTextView;
        public TextView contenUserTextView;
        public ImageView imageRobotView;
        public ImageView imageUserView;

        public ViewHolder(View convertView) {
            super(convertView);
            // A header holder skips the lookups and keeps null fields, so the header branch of
            // onBindViewHolder must not touch them.
            if (convertView == mHeaderView) {
                return;
            }
            contenRobotTextView = (TextView) convertView.findViewById(R.id.tv_robot_content);
            contenUserTextView = (TextView) convertView.findViewById(R.id.tv_user_content);
            imageRobotView = (ImageView) convertView.findViewById(R.id.iv_robot_head);
            imageUserView = (ImageView) convertView.findViewById(R.id.iv_user_head);
        }

    }
}
