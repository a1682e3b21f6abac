/*
 * Base fragment with toast helpers and a progress dismiss that goes through the host activity.
 */
package com.lorsanex.xana;

import android.support.v4.app.Fragment;

import com.lorsanex.xana.utils.ToastUtil;
import com.lorsanex.xana.view.CustomLoadView;

/**
 * 所有页面碎片的基类
 */
public class BaseFragment extends Fragment {

    public void showToast(String text) {
        ToastUtil.showToast(text);
    }

    public void showToast(int res) {
        ToastUtil.showToast(res);
    }

    public void dismissProgress() {
        // Skips the dismiss when the fragment is detached, since there is no activity to hand to
        // CustomLoadView.
        if (getActivity() != null) {
            CustomLoadView.getInstance(getActivity()).dismissProgress();
        }
    }
}
