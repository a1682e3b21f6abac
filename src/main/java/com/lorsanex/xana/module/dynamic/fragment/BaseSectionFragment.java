/*
 * Base for section fragments that throttles reloads by storing the time of the last load in shared
 * preferences, under a key made of an id plus "UpdateTime".
 */
package com.lorsanex.xana.module.dynamic.fragment;

import android.content.Context;
import android.os.Handler;

import com.lorsanex.xana.BaseFragment;
import com.lorsanex.xana.model.NewsContentSection;
import com.lorsanex.xana.utils.SharedPreferencesUtil;

public class BaseSectionFragment extends BaseFragment {
    protected Handler mHandler = new Handler();
    protected String mChannelUrl;
    protected Context mContext;
    protected boolean mHasStartLoadedFromSelect = false;
    protected NewsContentSection mSection1;

    /**
     * Empty by default; subclasses may override it.
     */
    public void loadDataAfterSelected() {
    }

    /**
     * Needs mSection1 set, since its DocID forms the key.
     */
    public void saveLastLoadMills() {
        SharedPreferencesUtil.saveString(mSection1.getDocID() + "UpdateTime", String.valueOf(System.currentTimeMillis()));
    }

    public boolean shouldLoad() {
        // A key never saved reads as 0, so loading is allowed. If the time was saved at T, a check
        // at T+20000 gives false and one at T+31000 gives true.
        long lastLoadTime = Long.parseLong(SharedPreferencesUtil.readString(mSection1.getDocID() + "UpdateTime", "0"));
        return (System.currentTimeMillis() - lastLoadTime) > 30000L;
    }

    public void saveLastLoadMills(String nodeId) {
        SharedPreferencesUtil.saveString(nodeId + "UpdateTime", String.valueOf(System.currentTimeMillis()));
    }

    /**
     * Same rule with the caller's id and a threshold in milliseconds; a stored value that is not a
     * number makes parseLong throw.
     */
    public boolean shouldLoad(String nodeId, long time) {
        long lastLoadTime = Long.parseLong(SharedPreferencesUtil.readString(nodeId + "UpdateTime", "0"));
        return (System.currentTimeMillis() - lastLoadTime) > time;
    }
}
