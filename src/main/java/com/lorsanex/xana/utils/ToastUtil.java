/*
 * Shows toasts through the application context, so callers pass only text or a string resource id;
 * every overload ends in the text-and-duration method, which must run on a thread with a Looper,
 * normally the main thread.
 */
package com.lorsanex.xana.utils;

import android.widget.Toast;

import com.lorsanex.xana.AppApplication;

/**
 * 全局 Toast，用应用的 Context 显示，调用处不必传 Context
 */
public class ToastUtil {

    public static void showToast(String text) {
        showToast(text, Toast.LENGTH_SHORT);
    }

    public static void showToast(String text, int duration) {
        Toast.makeText(AppApplication.getInstance(), text, duration).show();
    }

    public static void showToast(int res) {
        showToast(res, Toast.LENGTH_SHORT);
    }

    public static void showToast(int res, int duration) {
        showToast(AppApplication.getInstance().getString(res), duration);
    }

    public static void makeTextAndShow(String text) {
        showToast(text, Toast.LENGTH_SHORT);
    }
}
