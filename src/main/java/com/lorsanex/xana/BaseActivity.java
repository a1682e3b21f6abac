/*
 * Gives every subclass toast and progress helpers built on ToastUtil and CustomLoadView, plus a
 * check for granted permissions. It also handles message subscription: addCMListener registers
 * this activity with CMManager for one message type, messages of that type arrive in
 * OnReceiveMessage, and removeCMListener drops the registration.
 */
package com.lorsanex.xana;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.lorsanex.xana.common.message.BaseMessage;
import com.lorsanex.xana.common.message.CMManager;
import com.lorsanex.xana.common.message.IMessageObserver2;
import com.lorsanex.xana.utils.ToastUtil;
import com.lorsanex.xana.view.CustomLoadView;

/**
 * 所有界面的基类：提示、加载框，以及按消息类型接收 CMManager 分发的消息
 */
public class BaseActivity extends AppCompatActivity implements IMessageObserver2 {

    public void showToast(String text) {
        ToastUtil.showToast(text);
    }

    public void showToast(int res) {
        ToastUtil.showToast(res);
    }

    public void showProgress() {
        CustomLoadView.getInstance(this).showProgress();
    }

    public void dismissProgress() {
        CustomLoadView.getInstance(this).dismissProgress();
    }

    @Override
    public void addCMListener(int message) {
        // Registers this activity under the given message type; removeCMListener with the same
        // type undoes it.
        CMManager.getInstance().addCMListener(message, this);
    }

    @Override
    public void removeCMListener(int message) {
        CMManager.getInstance().removeCMListener(message, this);
    }

    /**
     * 收到注册过的消息，需要的界面覆盖它
     */
    @Override
    public void OnReceiveMessage(BaseMessage pMessage) {
    }

    /**
     * 是否已经有这个权限
     */
    public boolean checkPermission(Context context, String permission) {
        // True only when checkSelfPermission reports PERMISSION_GRANTED for that context; any
        // other result gives false.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
