/*
 * Collects a user name and password, hands them to LoginManager and waits for the
 * LOGIN_USER_LOGIN_RESULT message it dispatches. The screen listens for that message from onCreate
 * until onDestroy. On result "0" it closes; otherwise it shows the server's errmsg, or a generic
 * failure text when there is none. The static logout clears the saved session values without
 * making any request.
 */
package com.lorsanex.xana.module.login;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsanex.xana.BaseActivity;
import com.lorsanex.xana.R;
import com.lorsanex.xana.common.message.BaseMessage;
import com.lorsanex.xana.common.message.CMType;
import com.lorsanex.xana.common.message.MapMessage;
import com.lorsanex.xana.utils.SharedPreferencesUtil;
import com.lorsanex.xana.utils.StringUtil;

/**
 * 登录界面：用户名、密码，登录成功后关闭
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout m_btnBack;
    private TextView m_txtTitle;
    private EditText m_etUserName;
    private EditText m_etPassword;
    private Button m_btnLogin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
        // Must be paired with removeCMListener in onDestroy, or a closed screen would keep
        // receiving login results.
        addCMListener(CMType.LOGIN_USER_LOGIN_RESULT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeCMListener(CMType.LOGIN_USER_LOGIN_RESULT);
    }

    private void initView() {
        m_btnBack = (RelativeLayout) findViewById(R.id.left_top_button);
        m_txtTitle = (TextView) findViewById(R.id.top_title);
        m_txtTitle.setText(R.string.login_login);
        m_etUserName = (EditText) findViewById(R.id.et_username);
        m_etPassword = (EditText) findViewById(R.id.et_password);
        m_btnLogin = (Button) findViewById(R.id.btn_login);
        m_btnBack.setOnClickListener(this);
        m_btnLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_top_button:
                finish();
                break;
            case R.id.btn_login:
                login();
                break;
        }
    }

    private void login() {
        // Only the user name is trimmed; the password is sent with any spaces it contains.
        String userName = m_etUserName.getText().toString().trim();
        String password = m_etPassword.getText().toString();
        if (StringUtil.isEmpty(userName) || StringUtil.isEmpty(password)) {
            showToast(R.string.login_empty);
            return;
        }
        // Dismissed in OnReceiveMessage. LoginManager sends the same message type for success,
        // server failure and network failure, so every outcome ends the progress indicator.
        showProgress();
        LoginManager.getInstance().login(userName, password);
    }

    @Override
    public void OnReceiveMessage(BaseMessage pMessage) {
        switch (pMessage.getType()) {
            case CMType.LOGIN_USER_LOGIN_RESULT:
                dismissProgress();
                Object result = null, errmsg = null;
                // A message that is not a MapMessage leaves both values null and falls through to
                // the generic failure text.
                if (pMessage instanceof MapMessage) {
                    result = ((MapMessage) pMessage).getContent().get("result");
                    errmsg = ((MapMessage) pMessage).getContent().get("errmsg");
                }
                // LoginManager stores result as a String, so comparing with the text "0" works. A
                // network error arrives as "-1" with the net_error text as errmsg.
                if ("0".equals(result)) {
                    showToast(R.string.login_success);
                    finish();
                } else if (errmsg != null) {
                    showToast(String.valueOf(errmsg));
                } else {
                    showToast(R.string.request_failed);
                }
                break;
        }
    }

    /**
     * 退出登录：清除保存的 token、昵称和头像
     */
    public static void logout() {
        // Empty strings are stored instead of removing the keys, so readers that default to "" see
        // the same value as before any login.
        SharedPreferencesUtil.saveString("token", "");
        SharedPreferencesUtil.saveString("nickName", "");
        SharedPreferencesUtil.saveString("avatar", "");
    }
}
