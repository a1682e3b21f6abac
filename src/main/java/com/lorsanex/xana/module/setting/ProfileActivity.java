/*
 * Shows and edits the signed-in user's profile. The nickname and avatar are read from shared
 * preferences and refreshed on every resume, with a default icon when no avatar URL is stored.
 * Nickname edits go through EditInfoDialog. Its onEditDone callback validates and filters the
 * text, then sends the change through LoginManager. When a CHANGE_USER_INFO_SUCCESS message
 * arrives, the activity saves the changed values to preferences and closes. The avatar row opens
 * OperateChooseActivity for a result, and the logout button signs out and closes. The Volley-style
 * callbacks handle a type-1 reply by showing the nickname returned in it.
 */
package com.lorsanex.xana.module.setting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.internal.LinkedTreeMap;
import com.lorsanex.xana.BaseActivity;
import com.lorsanex.xana.R;
import com.lorsanex.xana.common.message.BaseMessage;
import com.lorsanex.xana.common.message.CMType;
import com.lorsanex.xana.common.message.IMessageObserver;
import com.lorsanex.xana.common.message.MapMessage;
import com.lorsanex.xana.module.login.LoginActivity;
import com.lorsanex.xana.module.login.LoginManager;
import com.lorsanex.xana.net.IMarkedListener;
import com.lorsanex.xana.utils.SharedPreferencesUtil;
import com.lorsanex.xana.utils.ToastUtil;
import com.lorsanex.xana.view.AvatarImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Map;

import org.json.JSONObject;

/**
 * 设置/我的页面
 */
public class ProfileActivity extends BaseActivity implements View.OnClickListener ,IMessageObserver, IMarkedListener<JSONObject>, Response.ErrorListener,EditInfoDialog.OnEditDoneListener,View.OnLongClickListener{

    /**
     * Request code for the avatar chooser, matched again in onActivityResult.
     */
    public final static int REQUEST_CODE_OPERATE = 0x5004;
    public static final int REQUEST_UPLOAD = 1;

    private AvatarImageView m_avatar;
    private RelativeLayout m_layoutAvatar, m_layoutNickName;
    private TextView m_txtNickName;
    private String m_oldNickName;
    private RelativeLayout m_btnBack;
    private TextView m_btnConfirm;
    private TextView m_txtTitle;
    private Button m_btnLogout;

    private EditInfoDialog m_editInfoDialog;
    private LoginManager m_loginManager;

    /**
     * m_newNickName stays null until a dialog edit passes validation; OnReceiveMessage checks for
     * null before saving.
     */
    private String m_newNickName, m_oldAvatarUrl;
    private String m_newAvatarUrl;
    private File m_newAvatar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // initModule runs first, so m_loginManager and the message subscription exist before any
        // view can trigger a change.
        initModule();
        initView();
        initListener();
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads preferences each time the screen returns to the front, for example after the
        // avatar chooser closes.
        refreshUserUI();
    }

    private void initModule() {
        m_loginManager = LoginManager.getInstance();
        // Subscribes to CHANGE_USER_INFO_SUCCESS, which OnReceiveMessage treats as a finished profile
        // change.
        addCMListener(CMType.CHANGE_USER_INFO_SUCCESS);
    }

    private void initView() {
        m_btnBack = (RelativeLayout) findViewById(R.id.left_top_button);
        m_btnBack.setVisibility(View.VISIBLE);
        m_txtTitle = (TextView) findViewById(R.id.top_title);
        m_txtTitle.setText(R.string.setting_profile);
        m_btnConfirm = (TextView) findViewById(R.id.right_top_textview);
        // This text view is made invisible and labeled "done" below, so its save branch in onClick
        // runs only if it is shown again.
        m_btnConfirm.setVisibility(View.INVISIBLE);
        TextView right_top_textview = (TextView) findViewById(R.id.right_top_textview);
        right_top_textview.setText(R.string.done);
        m_btnLogout = (Button) findViewById(R.id.btn_logout);
        m_avatar = (AvatarImageView) findViewById(R.id.pic_avatar);
        m_txtNickName = (TextView) findViewById(R.id.txt_nickName2);
        m_layoutAvatar = (RelativeLayout) findViewById(R.id.layout_avatar);
        m_layoutNickName = (RelativeLayout) findViewById(R.id.layout_nickName);
        m_editInfoDialog = new EditInfoDialog(this);
        refreshUserUI();
    }

    private void initListener() {
        m_btnBack.setOnClickListener(this);
        m_btnConfirm.setOnClickListener(this);
        m_btnLogout.setOnClickListener(this);
        m_layoutAvatar.setOnClickListener(this);
        m_layoutNickName.setOnClickListener(this);
        m_txtTitle.setOnLongClickListener(this);
    }

    private void initData() {
        // Snapshot of the stored values at creation. OnReceiveMessage compares against it to skip
        // writes that would change nothing.
        m_oldNickName = SharedPreferencesUtil.readString("nickName", null);
        m_oldAvatarUrl = SharedPreferencesUtil.readString("avatar", null);
        m_txtNickName.setText(m_oldNickName);
        m_avatar.displayImage(m_oldAvatarUrl);
    }

    private void onLogout() {
        LoginActivity.logout();
        ToastUtil.showToast(getString(R.string.login_success4));
        finish();
    }

    private void intentToOperateChooseActivity() {
        Intent intent = new Intent(this,OperateChooseActivity.class);
        intent.putExtra("corp_type", 1);
        startActivityForResult(intent, REQUEST_CODE_OPERATE);
    }

    /**
     * 修改用户资料
     * @param nickName 昵称
     * @param avatarUrl 头像地址
     */
    private void changeUserInfoRequest(String nickName, String avatarUrl){
        // Success is handled in OnReceiveMessage when a CHANGE_USER_INFO_SUCCESS message arrives,
        // not through a return value.
        m_loginManager.changeUserNickname(nickName);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.left_top_button:
            case R.id.btn_back://返回
                finish();
                break;
            case R.id.layout_nickName://编辑用户昵称
                // Passes the current label text as the starting value and this activity as the
                // listener, so the result arrives in onEditDone.
                m_editInfoDialog.show(EditInfoDialog.TYPE_NICKNAME, false, m_txtNickName.getText(),"编辑昵称","15个字以内,例如:小新", this);
                break;
            case R.id.layout_avatar://选择用户头像
                intentToOperateChooseActivity();
                break;
            case R.id.right_top_textview:
            case R.id.btn_control://保存用户修改的资料
                // Sends m_newNickName as it stands, which is null if no edit has passed
                // validation.
                changeUserInfoRequest(m_newNickName,"");
                break;
            case R.id.btn_logout://退出登录
                onLogout();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);
        switch (requestCode){
            case REQUEST_CODE_OPERATE:
                switch(responseCode){
                    default:
                        break;
                }
                break;
        }
    }


    @Override
    @Deprecated
    public void onResponse(JSONObject jsonResponse) {

    }

    @Override
    @Deprecated
    public void onErrorResponse(VolleyError error) {
        ToastUtil.showToast(error.getMessage());
        finish();
    }


    @Override
    @Deprecated
    public void onResponse(Object dynamicTag, Map<String, Object> response) {
        // The tag is parsed as an int, so a non-numeric tag throws NumberFormatException.
        final int requestType = Integer.valueOf(dynamicTag.toString());
        switch(requestType){
            case 1://修改用户信息回调
                // Codes 0 and 200 both count as success. Any other code shows the server message
                // and keeps the screen open.
                switch (Integer.valueOf(response.get("code").toString())) {
                    case 0:
                    case 200:
                        // The content map is cast to Gson's LinkedTreeMap type and supplies the
                        // new nickname.
                        LinkedTreeMap content = (LinkedTreeMap)response.get("content");
                        //修改图像
                        String s = content.get("avatar120") +"&t="+ System.currentTimeMillis();
                        //修改昵称
                        String nickName = String.valueOf(content.get("nickName"));
                        m_txtNickName.setText(nickName);
                        showToast("修改成功");
                        finish();
                        break;
                    default:
                        showToast("请求失败:" + response.get("message"));
                        break;
                }
                break;
        }

    }

    @Override
    public void OnReceiveMessage(BaseMessage pMessage) {
        Object object = null;
        if(pMessage instanceof MapMessage) {
            MapMessage map = (MapMessage) pMessage;
            object = map.getContent();
        }
        switch (pMessage.getType()) {
            case CMType.CHANGE_USER_INFO_SUCCESS:
                // Each value is written only if an edit produced it and it differs from the
                // initData snapshot. The activity then closes whether or not anything was written.
                if (m_newNickName != null && !m_newNickName.equals(m_oldNickName)) {
                    SharedPreferencesUtil.saveString("nickName", m_newNickName);
                }
                if (m_newAvatarUrl != null && !m_newAvatarUrl.equals(m_oldAvatarUrl)) {
                    SharedPreferencesUtil.saveString("avatar", m_newAvatarUrl);
                }
                finish();
                break;
        }
    }

    @Override
    public boolean onEditDone(int editType, String etContent) {
        if (editType==EditInfoDialog.TYPE_NICKNAME) {
            // The length bounds apply to the text as typed. Trimming and character removal happen
            // afterwards, so the saved name can be shorter than the checked length.
            if(etContent.length()>EditInfoDialog.NICK_MAX_NUM||etContent.length()<EditInfoDialog.NICK_MIN_NUM) {
                showToast("字数或格式未满足要求.");
                return false;
            } else {
                etContent = etContent.trim();
                // Removes every character that is not an ASCII letter, digit or underscore, or a
                // CJK ideograph from U+4E00 to U+9FA5. Example: "小新 abc!" becomes "小新abc".
                String regEx = "[^a-zA-Z0-9\u4E00-\u9FA5_]";
                etContent = etContent.replaceAll(regEx,"");
                m_txtNickName.setText(etContent);

                // A request is sent only when the cleaned name differs from the last one sent, so
                // repeating the same edit sends nothing.
                if (!etContent.equals(m_newNickName)) {
                    m_newNickName = etContent;
                    changeUserInfoRequest(m_newNickName,"");
                }
            }
        } else {
            showToast("字数或格式未满足要求.");
            return false;
        }
        return true;
    }

    @Override
    public boolean onLongClick(View v) {
        // Long clicks are consumed only for tv_title; any other view returns false and is left to
        // default handling.
        switch (v.getId()) {
            case R.id.tv_title:
                return true;
        }
        return false;
    }


    public byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    private void refreshUserUI() {
        String name = SharedPreferencesUtil.readString("nickName", getString(R.string.setting_nickname));
        String avatar = SharedPreferencesUtil.readString("avatar", "");
        // Null, an empty string and the literal text "null" all count as no avatar and show the
        // bundled default icon.
        if (avatar == null || "".equals(avatar) || "null"
                .equals(avatar)) {
            m_avatar.setImageResource(R.mipmap.user_icon_default);
        } else {
            m_avatar.displayImage(avatar);
        }
    }
}
