/*
 * Stand-in for the umeng share SDK (com.umeng.socialize), which no registry serves: only the
 * members the app calls. Instead of the platforms' SDKs it hands the share to the platform's app
 * as an ACTION_SEND intent (title, description and link as text) and reports to the listener:
 * onStart first, then onError when no such app is installed, else onResult when the app returns
 * to the sharing activity (onActivityResult). A text share has no reliable result code, so the
 * return itself counts as the result.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class UMShareAPI {

    /** Request code of the share intent, answered in onActivityResult. */
    public static final int REQUEST_CODE = 10103;

    private static UMShareAPI instance;

    private SHARE_MEDIA pendingPlatform;
    private UMShareListener pendingListener;

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    void doShare(Activity activity, SHARE_MEDIA platform, UMWeb web, UMShareListener listener) {
        if (listener != null) {
            listener.onStart(platform);
        }
        Intent intent = sendIntent(platform);
        intent.putExtra(Intent.EXTRA_SUBJECT, web.getTitle());
        StringBuilder text = new StringBuilder();
        if (!TextUtils.isEmpty(web.getTitle())) {
            text.append(web.getTitle()).append('\n');
        }
        if (web.getDescription() != null && web.getDescription().trim().length() > 0) {
            text.append(web.getDescription().trim()).append('\n');
        }
        text.append(web.toUrl());
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        try {
            activity.startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            if (listener != null) {
                listener.onError(platform, new Throwable("没有安装应用", e));
            }
            return;
        }
        pendingPlatform = platform;
        pendingListener = listener;
    }

    /** The ACTION_SEND intent addressed to the platform's app. */
    private static Intent sendIntent(SHARE_MEDIA platform) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        switch (platform) {
            case WEIXIN:
                intent.setClassName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
                break;
            case WEIXIN_CIRCLE:
                intent.setClassName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
                break;
            case SINA:
                intent.setPackage("com.sina.weibo");
                break;
            case QZONE:
                intent.setPackage("com.qzone");
                break;
            case QQ:
                intent.setPackage("com.tencent.mobileqq");
                break;
        }
        return intent;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || pendingListener == null) {
            return;
        }
        UMShareListener listener = pendingListener;
        SHARE_MEDIA platform = pendingPlatform;
        pendingListener = null;
        pendingPlatform = null;
        // resultCode is never read, so a share the user cancels still reports onResult here; the
        // umeng SDK calls onCancel for a cancelled share, and this class never calls it.
        listener.onResult(platform);
    }

    /** Forgets the share in progress (the sharing activity is going away). */
    public void release() {
        pendingListener = null;
        pendingPlatform = null;
    }
}
