/*
 * Runs the settings screen, whose rows open other screens, some of them only after login. initView
 * finds the views, builds one shared login-prompt dialog and fills the header. onResume refreshes
 * the header and row visibility from stored preferences each time the screen comes back. Login is
 * judged only by a non-empty stored "token". Without one, the Community, Messageboard and Record
 * rows show the shared dialog instead of opening. The stored "language" value, or the device
 * locale when none is stored, decides which rows are visible and which page the web rows open.
 */
package com.lorsanex.xana.module.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lorsanex.xana.BaseActivity;
import com.lorsanex.xana.CommonWebActivity;
import com.lorsanex.xana.R;
import com.lorsanex.xana.module.login.LoginActivity;
import com.lorsanex.xana.utils.SharedPreferencesUtil;
import com.lorsanex.xana.utils.ToastUtil;

import java.util.Locale;

/**
 * 设置界面
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout mAboutUsLayout, mFavoriteLayout, mCommunityLayout,
           mRecordLayout, mVersionLayout, mCorrectionLayout,mMessageboardLayout,m_btnBack,scan_qrcode_layout, mLanguageLayout,mLogoutLayout, mLayoutUser;
    private TextView m_txtNick;
    private ScrollView mScrollSetting;
    /**
     * One login-prompt dialog, created once in initView and shown again by each login-gated row;
     * its positive button opens LoginActivity.
     */
    private AlertDialog m_loginAlertDialog;
    private ImageView mIVProfilePicture;
    private Context  mContext;

    /**
     * These values are stored under the "language" preference; reading with a default of -1 marks
     * "nothing stored".
     */
    public static final int LANGUAGE_ENGLISH = 0;
    public static final int LANGUAGE_CHINESE = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.fragment_setting);
        initView();
        initListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reading preferences again here keeps the nickname, avatar, logout row and
        // language-dependent rows current after the user returns from login, profile or another
        // screen.
        refreshUserUI();
        refreshLanguageUI();
    }

    private void initListener() {
        m_btnBack.setOnClickListener(this);
        mCommunityLayout.setOnClickListener(this);
        mFavoriteLayout.setOnClickListener(this);
        mMessageboardLayout.setOnClickListener(this);
        mRecordLayout.setOnClickListener(this);
        mLanguageLayout.setOnClickListener(this);
        mAboutUsLayout.setOnClickListener(this);
        mCorrectionLayout.setOnClickListener(this);
        mIVProfilePicture.setOnClickListener(this);
        mVersionLayout.setOnClickListener(this);
        mLogoutLayout.setOnClickListener(this);

        scan_qrcode_layout.setOnClickListener(this);
    }

    /**
     * 初始化
     */
    private void initView() {
        m_btnBack = (RelativeLayout)  findViewById(R.id.left_top_button);
        m_btnBack.setVisibility(View.VISIBLE);
        m_txtNick = (TextView) findViewById(R.id.txt_nickname);
        mLayoutUser = (RelativeLayout)findViewById(R.id.layout_user);
        mCommunityLayout = (RelativeLayout)findViewById(R.id.community);
        mFavoriteLayout = (RelativeLayout)findViewById(R.id.favorite);
        mMessageboardLayout = (RelativeLayout)findViewById(R.id.messageboard);
        mRecordLayout = (RelativeLayout)findViewById(R.id.record);
        mAboutUsLayout = (RelativeLayout)findViewById(R.id.about_us);
        mCorrectionLayout = (RelativeLayout)findViewById(R.id.correction);
        mVersionLayout = (RelativeLayout)findViewById(R.id.version);
        scan_qrcode_layout = (RelativeLayout)findViewById(R.id.scan_qrcode_layout);
        mScrollSetting = (ScrollView)findViewById(R.id.setting_scroll_view);
        mLogoutLayout = (RelativeLayout) findViewById(R.id.logout);
        mIVProfilePicture = (ImageView) findViewById(R.id.profile_picture);
        mLanguageLayout = (RelativeLayout) findViewById(R.id.more_language);


        String unloginAlertMessage = getResources().getString(R.string.setting_unlogin_alert);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setPositiveButton(R.string.login_login, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                intentToLoginActivity();
                m_loginAlertDialog.dismiss();
            }
        });
        alertDialogBuilder.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                m_loginAlertDialog.dismiss();
            }
        });
        m_loginAlertDialog= alertDialogBuilder.create();
        m_loginAlertDialog.setTitle(unloginAlertMessage);
        // AlertDialog creates its buttons only when first shown, so getButton would return null
        // before this call. The dialog is shown, its buttons restyled, then dismissed at once,
        // which leaves it styled for later show() calls.
        m_loginAlertDialog.show();
        m_loginAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(20);
        m_loginAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor("#5790e5"));
        m_loginAlertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(20);
        m_loginAlertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#5790e5"));
        m_loginAlertDialog.dismiss();

        refreshUserUI();
        refreshLanguageUI();
    }

    /**
     * Ids with no matching case fall through and do nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_top_button:
                finish();
                break;
            case R.id.profile_picture:
                // Tapping the avatar goes to login when no token is stored; with a token it opens
                // the profile.
                if(SharedPreferencesUtil.readString("token","").equals("")){
                    intentToLoginActivity();
                }else{
                    startActivity(new Intent(mContext,ProfileActivity.class));
                }
                break;
            case R.id.community:
                intentToBBSActivity();

                break;
            case R.id.favorite:
                startActivity(new Intent(mContext,FavoriteActivity.class));
                break;
            case R.id.messageboard:
                intentToMessageboardActivity();
                break;
            case R.id.record:
                intentToRecordActivity();
                break;
            case R.id.correction:
                // Correction and about-us both go through intentToCommonWebView, so outside
                // Chinese mode they open the same AboutUsEnActivity.
                intentToCommonWebView(getString(R.string.setting_correction),"http://www.xiongan.gov.cn/wangzhanjiucuo.htm?app");
                break;
            case R.id.scan_qrcode_layout:
                // When the camera check fails, a toast is shown and the scanner is not started.
                if(checkPermission(this,"android.permission.CAMERA"))startActivity(new Intent(mContext,ScanQRActivity.class));
                else ToastUtil.makeTextAndShow("此功能需要摄像机权限");
                break;
            case R.id.more_language:
                // This screen finishes after starting language selection, so settings is built
                // fresh the next time it opens.
                startActivity(new Intent(this, LanguageSelectionActivity.class));
                finish();
                break;
            case R.id.about_us:
                intentToCommonWebView(getString(R.string.about_us),"http://www.xiongan.gov.cn/guanyuwomen.htm?app");
                break;
            case R.id.logout:
                logout();
                break;
        }
    }

    /**
     * 如果用戶登錄，則跳轉至留言板
     */
    private void intentToMessageboardActivity() {
        // With no token the shared login dialog is shown; its positive button opens
        // LoginActivity.
        if(hasLogin()){
            Intent intent = new Intent();
            intent.setClass(mContext,MessageboardActivity.class);
            startActivity(intent);
        }else{
            m_loginAlertDialog.show();
        }
    }

    /**
     * Only a stored value equal to LANGUAGE_CHINESE opens CommonWebActivity, with the title and
     * address passed as "acTitle" and "channelAddress". English, unset (-1) or any other value
     * opens AboutUsEnActivity and drops both arguments. This check does not fall back to the
     * device locale the way refreshLanguageUI does.
     */
    private void intentToCommonWebView(String acTitle,String channelAddress){

        if(SharedPreferencesUtil.readInt("language",-1) == LANGUAGE_CHINESE){
            Intent intent = new Intent();
            intent.setClass(mContext,CommonWebActivity.class);
            intent.putExtra("acTitle",acTitle);
            intent.putExtra("channelAddress",channelAddress);
            startActivity(intent);
        }else {
            Intent intent = new Intent();
            intent.setClass(mContext,AboutUsEnActivity.class);
            startActivity(intent);
        }

    }

    /**
     * 如果用戶登錄，則跳轉至留言記錄
     */
    private void intentToRecordActivity() {
       // RecordActivity builds its page address from the same stored token, so this gate means the
       // page is normally requested with the token attached.
       if(hasLogin()){
           Intent intent = new Intent();
           intent.setClass(mContext,RecordActivity.class);
           startActivity(intent);
        }else{
           m_loginAlertDialog.show();
        }
    }

    /**
     * 用戶用戶登陸，跳轉至社區
     */
    private void intentToBBSActivity() {
        if(hasLogin()){
            Intent intent = new Intent();
            intent.setClass(mContext,BBSActivity.class);
            startActivity(intent);
         }else{
            m_loginAlertDialog.show();
         }
    }

    private void intentToLoginActivity(){
        Intent intent = new Intent();
        intent.setClass(mContext,LoginActivity.class);
        startActivity(intent);
    }

    /**
     *  在界面上设置头像
     * @param imgResID
     */
    private void setProfilePicture(int imgResID){
        // Both overloads crop to a circle; this one loads a drawable resource, used as the default
        // avatar, and the other loads a URL.
        RequestOptions requestOptions = new RequestOptions().circleCrop();
        Glide.with(mContext).load(imgResID).apply(requestOptions).into(mIVProfilePicture);

    }

    private void setProfilePicture(String url){
        RequestOptions requestOptions = new RequestOptions().circleCrop();
        Glide.with(mContext).load(url).apply(requestOptions).into(mIVProfilePicture);

    }

    private void logout(){
        // refreshUserUI afterwards re-reads the token, nickname and avatar, so the header and
        // logout row match whatever values remain stored.
        LoginActivity.logout();
        ToastUtil.showToast(getString(R.string.login_success4));
        refreshUserUI();
    }

    private void refreshUserUI(){
        // When no nickname is stored, a resource string is used; the result is shown only when
        // logged in.
        String nickName = SharedPreferencesUtil.readString("nickName",getString(R.string.setting_nickname));
        String avatarUrl = SharedPreferencesUtil.readString("avatar","");
        if(hasLogin()){
            mLogoutLayout.setVisibility(View.VISIBLE);
            m_txtNick.setText(nickName);
            // A stored literal "null" counts as no avatar, just like an empty value: avatar "null"
            // shows user_icon_default, not a failed load.
            if(avatarUrl == null || "".equals(avatarUrl) || "null".equals(avatarUrl)){
                setProfilePicture(R.mipmap.user_icon_default);
            }else{
                setProfilePicture(avatarUrl);
            }
        }else{
            // When logged out, a placeholder nickname and the default avatar are shown whatever
            // nickname or avatar is stored, and the logout row is hidden.
            m_txtNick.setText(getString(R.string.setting_nickname_unlogin));
            mLogoutLayout.setVisibility(View.GONE);
            setProfilePicture(R.mipmap.user_icon_default);
        }
    }

    private void refreshLanguageUI(){
        int recentlyLanguage = SharedPreferencesUtil.readInt("language",-1);
        // Nothing stored: the device locale decides. "zh_CN" gives Chinese, and "en_US" or "zh_TW"
        // gives English.
        if(-1 == recentlyLanguage){
            String language = Locale.getDefault().toString();
            // "zh_CN" matches with or without a script or variant after it (such as "zh_CN_#Hans");
            // other Chinese locales such as "zh_TW" fall back to English.
            if (language.startsWith(Locale.CHINA.toString()) || language.equals("zh_CN")) {
                recentlyLanguage = LANGUAGE_CHINESE;
            }else{
                recentlyLanguage = LANGUAGE_ENGLISH;
            }
        }

        // A stored value other than 0 or 1 takes the default branch and leaves the rows as the
        // layout or the last refresh left them.
        switch (recentlyLanguage){
            case LANGUAGE_CHINESE:
                // Chinese shows the user header and the community, messageboard, record and
                // correction rows; English hides all five. This matters because onResume runs it
                // again on every return.
                mLayoutUser.setVisibility(View.VISIBLE);
                mCommunityLayout.setVisibility(View.VISIBLE);
                mMessageboardLayout.setVisibility(View.VISIBLE);
                mRecordLayout.setVisibility(View.VISIBLE);
                mCorrectionLayout.setVisibility(View.VISIBLE);
                break;
            case LANGUAGE_ENGLISH:
                mLayoutUser.setVisibility(View.GONE);
                mCommunityLayout.setVisibility(View.GONE);
                mMessageboardLayout.setVisibility(View.GONE);
                mRecordLayout.setVisibility(View.GONE);
                mCorrectionLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * 检测是否登录
     */
    private boolean hasLogin() {
        // A null or empty token means logged out; the avatar click in onClick tests the same
        // empty-token condition inline.
        String currentToken = SharedPreferencesUtil.readString("token", "");
        return currentToken != null && !"".equals(currentToken);
    }

}
