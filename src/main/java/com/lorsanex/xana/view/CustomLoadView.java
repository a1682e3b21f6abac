/*
 * Shows a modal progress dialog with an optional message. getInstance keeps one static instance
 * and replaces it when a different Context asks, so the dialog belongs to the caller's window. The
 * dialog is built on the first showProgress and reused by later calls.
 */
package com.lorsanex.xana.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中的提示框，同一个界面共用一个
 */
public class CustomLoadView {

    private static CustomLoadView instance;

    private final Context mContext;
    private Dialog mDialog;
    private TextView mMessage;

    private CustomLoadView(Context context) {
        this.mContext = context;
    }

    /**
     * 换了界面就换一个新的提示框，提示框必须属于显示它的界面
     */
    public static CustomLoadView getInstance(Context context) {
        if (instance == null || instance.mContext != context) {
            instance = new CustomLoadView(context);
        }
        return instance;
    }

    public void showProgress() {
        showProgress(null);
    }

    public void showProgress(String message) {
        if (mDialog == null) {
            LinearLayout layout = new LinearLayout(mContext);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER);
            // 16dp in pixels; for example, density 3 gives 48px of padding on each side.
            int padding = (int) (16 * mContext.getResources().getDisplayMetrics().density);
            layout.setPadding(padding, padding, padding, padding);
            layout.addView(new ProgressBar(mContext));
            mMessage = new TextView(mContext);
            layout.addView(mMessage);
            mDialog = new Dialog(mContext);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // Touches outside do not close it, but the back key still can, since cancelable keeps
            // its default.
            mDialog.setCanceledOnTouchOutside(false);
        }
        mMessage.setText(message);
        // A null or empty message hides the text and leaves only the spinner.
        mMessage.setVisibility(TextUtils.isEmpty(message) ? android.view.View.GONE : android.view.View.VISIBLE);
        // Repeated calls while the dialog is showing only update the message.
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public void dismissProgress() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
