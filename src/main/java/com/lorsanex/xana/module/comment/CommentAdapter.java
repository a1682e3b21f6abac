/*
 * Binds a list of comments to row views for an Android list, each row showing the author, an
 * address line, a relative time, content rendered by StringUtil, an avatar loaded through Glide,
 * and the parent comments as nested boxed "floors". Tapping a row or a floor opens a popup with
 * up, reply and copy buttons, unless setNoPop(true) was called. The popup records the selected
 * comment in the shared mCommentId, which is cleared when it closes. Reply goes out through
 * OnReplyCommListerner, and copy writes the content to the clipboard. The owner sets mScrollFlag
 * so that floor touches made while scrolling don't open the popup.
 */
package com.lorsanex.xana.module.comment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorsanex.xana.R;
import com.lorsanex.xana.framework.GlideApp;
import com.lorsanex.xana.utils.StringUtil;
import com.lorsanex.xana.utils.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class CommentAdapter extends BaseAdapter {

    private static final String TAG = "NewsCommentAdapter";

    /**
     * The adapter holds this list reference as given, so outside changes to it show up after
     * notifyDataSetChanged.
     */
    private Context mContext;
    private ArrayList<Comment> mList;

    private LayoutInflater inflater;
    /**
     * Id of the comment whose popup is open, or the one set through setCommentId. The popup's
     * dismiss listener resets it to "".
     */
    protected String mCommentId;
    private int mMessageType;

    /**
     * Maps comment id to whether it is already upvoted. An entry of true disables the up button in
     * that comment's popup. The adapter only reads it and never fills it.
     */
    public HashMap<String, Boolean> mUpMap;

    /**
     * tvAddOne and btUp point at the views of the most recently built popup. They stay null until
     * showOptionsWindow has run once.
     */
    private TextView tvAddOne;
    private Button btUp;

    private boolean mNoPop;
	private OnReplyCommListerner mOnReplyCommListerner;
	/**
	 * When true, touches on floors are passed back to the list instead of opening the popup.
	 */
	private boolean mScrollFlag;

    /**
     * Durations in milliseconds, compared against the difference between now and a comment's
     * timestamp.
     */
    private static final long ONE_SECOND = 1000;
    private static final long ONE_MINUTE = 60 * ONE_SECOND;
    private static final long ONE_HOUR = 60 * ONE_MINUTE;
    private static final long ONE_DAY = 24 * ONE_HOUR;
    private ClipboardManager cbm;

    public CommentAdapter(Context context, ArrayList<Comment> mList, OnReplyCommListerner listener, int messageType) {
        super();
        this.mContext = context;
        this.mList = mList;
        this.mMessageType = messageType;
        this.mOnReplyCommListerner = listener;

        cbm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);

        inflater = LayoutInflater.from(context);
        mUpMap = new HashMap<String, Boolean>();
    }

    public ArrayList<Comment> getList() {
        return mList;
    }

    public void setList(ArrayList<Comment> list) {
        mList = list;
    }

    public void setNoPop(boolean mNoPop) {
        this.mNoPop = mNoPop;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Comment getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids can't tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        // New rows are inflated once and their child views cached in a ViewHolder tag. Recycled
        // rows reuse the holder.
        if (convertView == null) {

            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.item_comment_view, null);
            holder.tvCommentHead = (TextView) convertView.findViewById(R.id.tv_comment_head);
            holder.imgUserIcon = (ImageView) convertView.findViewById(R.id.img_comment_usericon);
            holder.tvUsername = (TextView) convertView.findViewById(R.id.tv_comment_username);
            holder.tvAddr = (TextView) convertView.findViewById(R.id.tv_comment_addr);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_comment_time);
            holder.tvComment = (TextView) convertView.findViewById(R.id.tv_comment);
            holder.layoutComment = (LinearLayout) convertView.findViewById(R.id.layout_comment);
            holder.layoutFloor = (LinearLayout) convertView.findViewById(R.id.layout_comment_floors);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // Floors are added as new views on every bind, so a recycled row must drop the ones
            // from its earlier comment first.
            holder.layoutFloor.removeAllViews();
        }

        final Comment comment = mList.get(position);

        // Comment type 1 and type 2 each get their own heading text and background colour. Any
        // other type hides the header.
        if (comment.getCommentType() == 1) {
            holder.tvCommentHead.setVisibility(View.VISIBLE);
            holder.tvCommentHead.setText("热门评论");
            holder.tvCommentHead.setBackgroundColor(Color.parseColor("#F36B3B"));
        } else if (comment.getCommentType() == 2) {
            holder.tvCommentHead.setVisibility(View.VISIBLE);
            holder.tvCommentHead.setText("最新评论");
            holder.tvCommentHead.setBackgroundColor(Color.parseColor("#F8B451"));
        } else {
            holder.tvCommentHead.setVisibility(View.GONE);
        }

        holder.tvUsername.setText(comment.getNickName());
        holder.tvAddr.setText(comment.getIpInfo());
        // The right padding of 10 is applied only when an address is shown, so an empty address
        // leaves no gap.
        if (TextUtils.isEmpty(comment.getIpInfo())) {
            holder.tvAddr.setPadding(0, 0, 0, 0);
        } else {
            holder.tvAddr.setPadding(0, 0, 10, 0);
        }

        String time = getTime(comment.getCommentTime());
        holder.tvTime.setText(time);
        holder.tvComment.setText(StringUtil.getComplexPicStr(mContext, comment.getContent(), holder.tvComment.getTextSize()));

        // The row's click listener is set only while popups are enabled.
        if (!mNoPop) {
            holder.layoutComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showOptionsWindow(v, position, -1, comment);
                }
            });
        }

        String userImgUrl = comment.getUserImgUrl();
        // A URL is loaded cropped to a circle, with the default icon as placeholder and on error.
        // Without a URL the default icon is loaded with fitCenter.
        if (!TextUtils.isEmpty(userImgUrl)) {
            GlideApp.with(mContext.getApplicationContext()).load(userImgUrl).
                    placeholder(R.mipmap.user_icon_default).error(R.mipmap.user_icon_default).circleCrop().into(holder.imgUserIcon);
        } else {
            GlideApp.with(mContext.getApplicationContext()).load(R.mipmap.user_icon_default).
                    fitCenter().into(holder.imgUserIcon);
        }

        final ArrayList<Comment> commentParents = comment.getParent();
        // Only a non-empty parent list produces floors. It is built from the full count, so floor
        // numbers run from 1 to size.
        if (commentParents != null && commentParents.size() > 0) {
            holder.layoutFloor.addView(makeFloor(position, commentParents.size(), commentParents));
        }

        return convertView;
    }

    /**
     * Treats publishTime as epoch milliseconds, possibly with a fraction, and rounds it. An offset
     * of 150000 ms gives 150000 / 60000 = 2 minutes. An offset above zero and under a minute gets
     * one fixed text, and hour offsets are counted the same way as minutes. Offsets of exactly one
     * minute, hour or day, and zero or negative offsets, fall through to a yyyy-MM-dd date. Empty
     * or unparsable input returns "".
     */
    private String getTime(String publishTime) {

        String time = "";

        if (TextUtils.isEmpty(publishTime)) return time;

        try {
            Double tid = Double.valueOf(publishTime);
            long times = java.lang.Math.round(tid);

            long timeOffset = System.currentTimeMillis() - times;

            if (timeOffset < ONE_MINUTE && timeOffset > 0) {
                time = "刚刚";
            } else if (timeOffset > ONE_MINUTE && timeOffset < ONE_HOUR) {
                time = String.valueOf(timeOffset / ONE_MINUTE) + "分钟前";
            } else if (timeOffset > ONE_HOUR && timeOffset < ONE_DAY) {
                time = String.valueOf(timeOffset / ONE_HOUR) + "小时前";
            } else {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                time = sdf.format(new Date(times));
            }
        } catch (Exception e) {
        }

        return time;
    }

    /**
     * Builds floors 1..floorNum, recursing while floorNum passes the threshold. Each recursion
     * level wraps the box holding floors 1..n-1, followed by floor n. Below the threshold, floors
     * 1..floorNum are laid out side by side in one box. With 3 parents, floors 3 and 2 nest and
     * floor 1 ends the recursion. With 7 parents the threshold is 7 - 4 = 3, so floors 7 to 4 nest
     * and floors 1 to 3 share one flat box, which caps the nesting depth.
     */
    private LinearLayout makeFloor(int position, int floorNum, final ArrayList<Comment> commentParents) {
        LinearLayout floors = new LinearLayout(mContext);
        floors.setOrientation(LinearLayout.VERTICAL);
        floors.setBackgroundResource(R.drawable.comment_frame); //评论组件背景
        floors.setPadding(5, 5, 5, 5);

        int size = commentParents.size();
        if ((size <= 5 && floorNum > 1) || (size > 5 && floorNum > (size - 4))) {
            LinearLayout floor = makeEachFloor(position, floorNum, commentParents);
            floors.addView(makeFloor(position, --floorNum, commentParents));
            floors.addView(floor);
        } else {
            // Floors are inserted at index 0 in descending order, which leaves them in ascending
            // order on screen.
            for (int i = floorNum; i > 0; i--) {
                LinearLayout floor = makeEachFloor(position, i, commentParents);
                floors.addView(floor, 0);
            }
        }

        return floors;
    }

    private LinearLayout makeEachFloor(final int position, int floorNum, final ArrayList<Comment> commentParents) {

        final LinearLayout floor = (LinearLayout) inflater.inflate(R.layout.floor_item_comment_view, null);
        // floorNum is 1-based and counts into the parent list, so floor 1 shows
        // commentParents.get(0).
        final Comment commentParent = commentParents.get(floorNum - 1);

        TextView tvFloorUsername = (TextView) floor.findViewById(R.id.tv_floor_comment_username);
        TextView tvFloorNumber = (TextView) floor.findViewById(R.id.tv_floor_comment_num);
        TextView tvFloorComment = (TextView) floor.findViewById(R.id.tv_floor_comment);

        tvFloorUsername.setText(commentParent.getNickName());
        String numStr = String.valueOf(floorNum);
        tvFloorNumber.setText(numStr);
        tvFloorComment.setText(StringUtil.getComplexPicStr(mContext, commentParent.getContent(), tvFloorComment.getTextSize()));

        // The listener receives this 0-based index of the parent within the row, while the row
        // itself is reported as position.
        final int childPosition = floorNum - 1;
        if (!mNoPop) {
            floor.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    //如果滚动中，不弹出
                    boolean isPop = true;
                    // Returning true consumes the gesture so that ACTION_UP arrives here, and the
                    // popup opens only on that up event. While scrolling, false lets the list
                    // handle the touch.
                    if (!mScrollFlag) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            showOptionsWindow(floor, position, childPosition, commentParent);
                        }
                    } else {
                        isPop = false;
                    }
                    return isPop;
                }
            });
        }

        return floor;
    }

    private void showOptionsWindow(View v, final int groupPosition, final int childPosition, final Comment comment) {

        // Set before the buttons are configured, because the enable checks below read it.
        mCommentId = comment.getCommentId();

        View view = inflater.inflate(R.layout.view_comment_options_pop, null);
        final PopupWindow pop = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        pop.setFocusable(true);
        // A non-null background together with outside-touchable lets taps outside the popup
        // dismiss it.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(true);
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mCommentId = "";
            }
        });

        btUp = (Button) view.findViewById(R.id.bt_comment_up);
        tvAddOne = (TextView) view.findViewById(R.id.tv_add_one);
        Button btReply = (Button) view.findViewById(R.id.bt_comment_reply);
        Button btCopy = (Button) view.findViewById(R.id.bt_comment_copy);

        tvAddOne.setVisibility(View.INVISIBLE);

        // Up is disabled when the comment has no id or mUpMap marks it as already upvoted.
        if (TextUtils.isEmpty(mCommentId) ||
                (mUpMap != null && mUpMap.get(mCommentId) != null && mUpMap.get(mCommentId))) {
            btUp.setEnabled(false);
        } else {
            btUp.setEnabled(true);
        }

        if (TextUtils.isEmpty(mCommentId)) {
            btReply.setEnabled(false);
        } else {
            btReply.setEnabled(true);
        }

        String upAmount = String.valueOf(comment.getUpAmount());
        // Counts of 10000 or more are capped in the label, so 12345 shows as "9999+".
        if (comment.getUpAmount() >= 10000) upAmount = "9999+";

        btUp.setText(upAmount + mContext.getString(R.string.comment_up));
        btUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        btReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pop != null && pop.isShowing()) pop.dismiss();
                // Dismissing the popup fires onDismiss, which clears mCommentId, so it is read
                // again from the comment before the listener is called.
                mCommentId = comment.getCommentId();
                if (mOnReplyCommListerner != null)
                    mOnReplyCommListerner.onReplyComm(groupPosition, childPosition, mCommentId,comment.getNickName());
            }
        });

        btCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pop != null && pop.isShowing()) pop.dismiss();
                cbm.setText(comment.getContent());
                ToastUtil.showToast(R.string.comment_copy_success);
            }
        });

        // Places the popup above the tapped view, shifted right by a sixth of its width, with a
        // vertical offset in pixels chosen by height. A height of 60 gives -240, 100 gives -(150 +
        // 40) = -190, and 200 gives -240.
        int itemHeight = v.getHeight();
        if (itemHeight < 80) {
            pop.showAsDropDown(v, v.getWidth() / 6, -itemHeight * 4);
        } else if (itemHeight >= 80 && itemHeight < 150) {
            pop.showAsDropDown(v, v.getWidth() / 6, -(itemHeight * 3 / 2 + 40));
        } else {
            pop.showAsDropDown(v, v.getWidth() / 6, -(itemHeight + 40));
        }
    }

    protected void commentUp(Comment comment) {
    }

    /**
     * Applies the new count to every top-level comment whose news id and comment id both match.
     * Parent comments shown as floors are not searched.
     */
    private void updateCommUpAmount(String newsId, String commentId, int commCount) {
        for (int i = 0; i < mList.size(); i++) {
            updateDetailAmount(newsId, commentId, commCount, mList.get(i));
        }
    }

    private void updateDetailAmount(String newsId, String commentId, int commCount, Comment comm) {

        // newsId is compared with the comment's news id converted to a string, so newsId must not
        // be null.
        if (newsId.equals(String.valueOf(comm.getNewsId())) && commentId.equals(comm.getCommentId())) {
            comm.setUpAmount(commCount);
            return;
        }
    }

    class ViewHolder {
        TextView tvCommentHead;
        ImageView imgUserIcon;
        TextView tvUsername;
        TextView tvAddr;
        TextView tvTime;
        TextView tvComment;
        LinearLayout layoutComment;
        LinearLayout layoutFloor;
    }

    public void setCommentId(String mCommentId) {
        this.mCommentId = mCommentId;
    }

    /**
     * Animates the "+1" label of the most recent popup, so showOptionsWindow must have run first.
     * The set does not share interpolators, so the acceleration applies only to the upward move of
     * twice the label's own height. The fade runs in parallel over the same 500 ms.
     */
    public void playAnim() {
        tvAddOne.setVisibility(View.VISIBLE);

        AnimationSet animationSet = new AnimationSet(false);
        Animation transAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -2.0f);
        transAnimation.setDuration(500);
        transAnimation.setInterpolator(new AccelerateInterpolator(0.2f));

        Animation alphaAnimation = new AlphaAnimation(1.9f, 0.2f);
        alphaAnimation.setDuration(500);

        animationSet.addAnimation(transAnimation);
        animationSet.addAnimation(alphaAnimation);
        tvAddOne.startAnimation(animationSet);

        tvAddOne.setVisibility(View.INVISIBLE);
    }

    public String getCommentId() {
        return mCommentId;
    }

    public interface OnReplyCommListerner {
        /**
         * childPosition is -1 when the row itself was tapped, and otherwise the 0-based index of
         * the parent floor.
         */
        void onReplyComm(int groupPosition, int childPosition,String commentId,String userName);
    }

    public void setScrollFlag(boolean mScrollFlag) {
        this.mScrollFlag = mScrollFlag;
    }
}
