/*
 * Stand-in for the umeng share SDK (com.umeng.socialize): the base of the activity that shares.
 * In the SDK it also takes Sina Weibo's reply; the stand-in sends Weibo a system share like the
 * other platforms, whose return reaches UMShareAPI.onActivityResult, so this is a plain Activity.
 */
package com.umeng.socialize.media;

import android.app.Activity;

public class WBShareCallBackActivity extends Activity {
}
