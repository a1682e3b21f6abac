/*
 * Lets the user choose English or Chinese for the app. The screen checks the row for the saved
 * "language" preference, or for a guess from the device locale if nothing is saved. Tapping a row
 * only moves the check mark and m_currentLanguage. Confirming saves the choice and applies it as
 * the locale when it differs from the starting value, while back leaves without saving. The
 * constants 0 and 1 serve both as the stored preference values and as the cases changeLocal
 * switches on.
 */
package com.lorsanex.xana.module.setting;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsanex.xana.BaseActivity;
import com.lorsanex.xana.R;
import com.lorsanex.xana.utils.SharedPreferencesUtil;

import java.util.Locale;

/**
 * 语言选择
 */
public class LanguageSelectionActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Values stored under the "language" preference key. A read of -1 there means no choice has
     * been saved yet.
     */
    public static final int LANGUAGE_ENGLISH = 0;
    public static final int LANGUAGE_CHINESE = 1;

    private RelativeLayout m_btnChinese;
    private RelativeLayout m_btnEnglish;
    private ImageView ic_chinese;
    private ImageView ic_english;

    private TextView m_btnConfirm, m_txtTitle;
    private RelativeLayout m_btnBack;

    /**
     * Pending choice. Row taps move it, and onConfirm compares it with m_recentlyLanguage.
     */
    private int m_currentLanguage;//当前选中的语言  目前只有中文和英文
    /**
     * Starting value fixed in initData. onConfirm writes to preferences only when the pending
     * choice differs from it.
     */
    private int m_recentlyLanguage;//上次选中的语言
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initView must run before initListener and initData, because both use the views it looks
        // up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_selection);
        initView();
        initListener();
        initData();
    }

    private void initView() {
        m_btnChinese = (RelativeLayout) findViewById(R.id.btn_chinese);
        m_btnEnglish = (RelativeLayout) findViewById(R.id.btn_english);
        ic_chinese = (ImageView) findViewById(R.id.ic_chinese);
        ic_english = (ImageView)findViewById(R.id.ic_english);
        m_btnConfirm = (TextView) findViewById(R.id.right_top_textview);
        m_btnConfirm.setTextColor(getResources().getColor(R.color.living_white));
        m_btnConfirm.setText(R.string.confirm);
        m_btnConfirm.setVisibility(View.VISIBLE);
        m_btnBack = (RelativeLayout)findViewById(R.id.left_top_button);
        m_btnBack.setVisibility(View.VISIBLE);
        m_txtTitle = (TextView) findViewById(R.id.top_title);
        m_txtTitle.setText(R.string.setting_language);
    }

    private void initListener() {
        m_btnBack.setOnClickListener(this);
        m_btnConfirm.setOnClickListener(this);
        m_btnChinese.setOnClickListener(this);
        m_btnEnglish.setOnClickListener(this);
    }

    /**
     * With nothing saved yet (-1), the choice comes from the device locale. A default locale
     * string of "zh_CN", with or without a script or variant after it, selects Chinese, and every
     * other locale falls back to English.
     */
    private void initData() {
        // A default of -1 lets the next check tell an unsaved preference apart from a saved
        // English choice, which is 0.
        m_recentlyLanguage = SharedPreferencesUtil.readInt("language",-1);
        if(-1==m_recentlyLanguage) {
            String locale = Locale.getDefault().toString();
            if(locale.startsWith(Locale.CHINA.toString())||locale.equals("zh_CN")) {
                m_recentlyLanguage=LANGUAGE_CHINESE;
            } else {
                m_recentlyLanguage=LANGUAGE_ENGLISH;
            }
        }
        if(m_recentlyLanguage!=-1) {
            m_currentLanguage = m_recentlyLanguage;
        }
        // Shows the check icon on the row for the starting language and hides the other, so one
        // icon is visible.
        if(m_recentlyLanguage==LANGUAGE_CHINESE) {
            ic_chinese.setVisibility(View.VISIBLE);
            ic_english.setVisibility(View.INVISIBLE);
        } else if(m_recentlyLanguage==LANGUAGE_ENGLISH) {
            ic_english.setVisibility(View.VISIBLE);
            ic_chinese.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_top_button:
                finish();
                break;
            case R.id.right_top_textview:
                onConfirm();
                break;
            case R.id.btn_chinese:
            case R.id.btn_english:
                // Both language rows share one handler, which tells them apart by view id.
                onCheckedChanged(v.getId());
                break;
        }
    }

    private void onConfirm() {
        // Example: the screen starts on Chinese (1) and the user taps English (0). Since 1 != 0, 0
        // is saved and the English locale is applied. Tapping Chinese again before confirming
        // would skip both the save and the locale change.
        if(m_recentlyLanguage!=m_currentLanguage) {//语言有变更
            SharedPreferencesUtil.saveInt("language",m_currentLanguage);
            changeLocal(m_currentLanguage);
        }
        finish();
    }

    public void onCheckedChanged(int vid) {
        switch (vid) {
            case R.id.btn_chinese:
                m_currentLanguage=LANGUAGE_CHINESE;
                ic_chinese.setVisibility(View.VISIBLE);
                ic_english.setVisibility(View.INVISIBLE);
                break;
            case R.id.btn_english:
                m_currentLanguage=LANGUAGE_ENGLISH;
                ic_english.setVisibility(View.VISIBLE);
                ic_chinese.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }
    private void changeLocal(int i) {
        switch (i) {
            case LANGUAGE_ENGLISH:
                changeToEnglish();
                break;
            case LANGUAGE_CHINESE:
                changeToChinese();
                break;
            default:
                break;
        }
    }
    private void changeToChinese() {
        // Sets both the process default locale and the resource configuration. Later
        // Locale.getDefault calls, as in initData, then agree with resources loaded afterwards.
        // Views already inflated keep their current text.
        Locale.setDefault(Locale.CHINA);
        Configuration config = getResources().getConfiguration();
        config.locale = Locale.CHINA;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private void changeToEnglish() {
        // Same steps as changeToChinese, using Locale.ENGLISH, which has no country part.
        Locale.setDefault(Locale.ENGLISH);
        Configuration config = getResources().getConfiguration();
        config.locale = Locale.ENGLISH;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

    }



}
