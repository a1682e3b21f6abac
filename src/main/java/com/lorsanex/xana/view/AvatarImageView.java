/*
 * A RelativeLayout that inflates a layout holding one ImageView and shows an avatar in it. Glide
 * loads avatar URLs with a center crop, a circular transform and a default placeholder. Other
 * setters pass resources or bitmaps straight to the inner view.
 */
package com.lorsanex.xana.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorsanex.xana.R;
import com.lorsanex.xana.framework.GlideApp;
import com.lorsanex.xana.utils.CircleTransform;

public class AvatarImageView extends RelativeLayout implements View.OnClickListener {

    private ImageView mImgUser;

    private Boolean mClickable = true;

    private Bundle mBundle;

    private View mView;

    private Activity mActivity;

    /**
     * The context must be an Activity, because it is cast and later used to drive Glide and check
     * whether the activity is destroyed.
     */
    public AvatarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mActivity = (Activity) context;
        initView(context);
    }

    public AvatarImageView(Context context) {
        super(context);
        mActivity = (Activity) context;
        initView(context);
    }

    /**
     * The parameter is a boxed Boolean, so this overloads View.setClickable(boolean) rather than
     * overriding it. A call with a primitive argument resolves to the View method and leaves
     * mClickable unchanged.
     */
    public void setClickable(Boolean b) {
        mClickable = b;
    }

    public void clickable(Boolean b) {
        mClickable = b;
    }

    public void setData(Bundle bundle) {
        mBundle = bundle;
    }

    private void initView(Context context) {
        initView(context, false);
    }

    private void initView(Context context, Boolean clickable) {
        // With a null root, the inflated layout's own layout_ attributes are not applied, and
        // addView gives it default params.
        mView = LayoutInflater.from(context).inflate(R.layout.xuan_user_img,
                null);
        addView(mView);
        mImgUser = (ImageView) mView.findViewById(R.id.img_user);
        if (clickable) {
            mView.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (mClickable && mBundle == null) {
            mBundle = new Bundle();
        }
    }

    /**
     * An empty URL does nothing and leaves the current image in place.
     */
    public void displayImage(String imgUrl) {
        if (!TextUtils.isEmpty(imgUrl)) {
            try {
                GlideApp.with(mActivity).load(imgUrl).centerCrop().placeholder(R.mipmap.user_icon_default).transform(new CircleTransform(mActivity)).into(mImgUser);
            } catch (Exception e) {
                // The fallback goes through the same activity, so it is attempted only while that
                // activity is alive.
                if (!mActivity.isDestroyed()) {
                    GlideApp.with(mActivity).load(R.mipmap.user_icon_default).placeholder(R.mipmap.user_icon_default).error(R.mipmap.user_icon_default).transform(new CircleTransform(mActivity)).into(mImgUser);
                }
            }
        }
    }

    public void setImageResource(int resId) {
        mImgUser.setImageResource(resId);
    }

    public void setImageBitmap(Bitmap bm) {
        mImgUser.setImageBitmap(bm);
    }

    public ImageView getImageView() {
        return mImgUser;
    }

}
