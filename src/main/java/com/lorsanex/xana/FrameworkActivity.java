/*
 * Hosts the app's main screen: five bottom tabs swap fragments in the centre container, with
 * labels, icons and fragments chosen by the stored "language" preference. onCreate only finds the
 * views. The first onResume, and any later one that sees a different stored language, runs
 * reloadView, which sets the labels and then calls initRadioButtons, initFrameData and
 * initListener; initFrameData loads the icons and calls initFragment to show tab 0. Tab clicks go
 * through onClick to setChangeFragment, which swaps the fragment and calls setRadioCheck to redraw
 * the highlight. The top buttons open the search and settings screens, and two back presses within
 * two seconds exit the app.
 */
package com.lorsanex.xana;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.lorsanex.xana.english.dynamic.DynamicEnglishFragment;
import com.lorsanex.xana.english.factbox.FactBoxFragment;
import com.lorsanex.xana.english.government.GovernmentFragment;
import com.lorsanex.xana.english.millenniumplan.MillenniumPlanEnglishFragment;
import com.lorsanex.xana.module.MillenniumPlan.MillenniumPlanHomeFragment;
import com.lorsanex.xana.module.dynamic.fragment.DynamicFragment;
import com.lorsanex.xana.module.governmentService.AffairsFragment;
import com.lorsanex.xana.module.introduction.SceneFragment;
import com.lorsanex.xana.module.plan.PlanFragment;
import com.lorsanex.xana.module.search.SearchActivity;
import com.lorsanex.xana.module.seivice.ServiceHallFragment;
import com.lorsanex.xana.module.setting.SettingActivity;
import com.lorsanex.xana.utils.SharedPreferencesUtil;
import com.lorsanex.xana.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class FrameworkActivity extends BaseActivity implements View.OnClickListener {


    /**
     * The five bottom tabs; initRadioButtons lists them in this order, and that order is the tab
     * index used by onClick, setChangeFragment and setRadioCheck.
     */
    private RadioButton menu1, menu2, menu3, menu4, menu5;

    private ImageView mTopTitleImg;

    /**
     * Wrappers around each tab button; a click on a wrapper or on its button takes the same path
     * in onClick.
     */
    private RelativeLayout menu1Layout, menu2Layout, menu3Layout, menu4Layout, menu5Layout;

    /**
     * initFragment creates each fragment once, and the same instances are reused on every tab
     * switch and language reload; a Chinese set and an English set share the centre container.
     */
    private MillenniumPlanHomeFragment mInteractionFragment;
    private MillenniumPlanEnglishFragment mInteractionEnglishFragment;
    private DynamicFragment mDynamicsFragment;
    private DynamicEnglishFragment mDynamicsEnglishFragment;
    private PlanFragment mPlanFragment;
    private AffairsFragment mServiceFragment;
    private SceneFragment mNewsFragment;
    private GovernmentFragment mGovernmentFragment;
    private ServiceHallFragment mServiceHallFragment;
    private FactBoxFragment mFactBoxFragment;

    /**
     * Icon pairs for the Chinese layout: entries 2i and 2i+1 are tab i's checked and unchecked
     * icons, so tab 1 here uses the menu3 pair.
     */
    private static final int[] RADIO_VIEW_IMG = {R.mipmap.menu1_pressed, R.mipmap.menu1, R.mipmap.menu3_pressed, R.mipmap.menu3, R.mipmap.menu4_pressed, R.mipmap.menu4,
            R.mipmap.menu2_pressed, R.mipmap.menu2, R.mipmap.menu6_pressed, R.mipmap.menu6};
    /**
     * The same kind of pairs for other languages, in plain menu order, so tab 1 uses the menu2
     * pair.
     */
    private static final int[] RADIO_ENVIEW_IMG = {R.mipmap.menu1_pressed, R.mipmap.menu1, R.mipmap.menu2_pressed, R.mipmap.menu2, R.mipmap.menu3_pressed, R.mipmap.menu3,
            R.mipmap.menu4_pressed, R.mipmap.menu4, R.mipmap.menu6_pressed, R.mipmap.menu6};

    /**
     * Size of the checked first-tab icon, applied as bounds to every tab icon.
     */
    private int radio_img_width;
    private int radio_img_height;

    private RelativeLayout mSearchButton;
    private RelativeLayout mLeftTopImg;
    private ImageView mRightTopImg;

    /**
     * Two drawables per tab, checked then unchecked, filled by initFrameData and read by
     * setRadioCheck.
     */
    private List<Drawable> localLabelBitmapDrawables;
    private List<RadioButton> mRadioButtons = new ArrayList<RadioButton>();
    /**
     * Index of the tab on screen; setChangeFragment compares against it, so tapping the current
     * tab does nothing.
     */
    private int mCurrentTabPos = 0;

    /**
     * Time of the back press that showed the exit toast; it starts at 0, so the first press always
     * shows the toast.
     */
    private long mExitTime = 0;
    /**
     * Label size read once from the layout; reloadView scales from this value, so switching
     * languages again and again does not shrink the labels further each time.
     */
    private float fontSize = 0;
    /**
     * The language is noted when the views are built; starting at -2, which neither a saved value
     * nor readInt's default -1 equals, means the first onResume always builds them.
     */
    private int language = -2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_framework);
        init();
        handlerIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handlerIntent(intent);
    }

    public void handlerIntent(Intent intent) {
        intent.getExtras();
    }

    private void initFrameData() {
        Resources resources = getBaseContext().getResources();
        // Only the first tab's checked icon is measured, so all icons are drawn at its size.
        radio_img_width = resources.getDrawable(R.mipmap.menu1_pressed).getIntrinsicWidth();
        radio_img_height = resources.getDrawable(R.mipmap.menu1_pressed).getIntrinsicHeight();
        int[] RADIO_IMG;
        // Any stored value other than Chinese, including the default -1 when nothing is saved,
        // picks the English table.
        if (SharedPreferencesUtil.readInt("language", -1) == SettingActivity.LANGUAGE_CHINESE) {
            RADIO_IMG = RADIO_VIEW_IMG;
        } else {
            RADIO_IMG = RADIO_ENVIEW_IMG;
        }

        localLabelBitmapDrawables = new ArrayList<Drawable>();
        // Icons are read only for buttons already in mRadioButtons, so initRadioButtons() has to run
        // before this method.
        for (int i = 0; i < mRadioButtons.size(); i++) {
            // For 5 tabs this reads entries 0 to 9; tab 2, for instance, gets entries 4 and 5.
            Drawable don = resources.getDrawable(RADIO_IMG[i * 2]);
            Drawable doff = resources.getDrawable(RADIO_IMG[i * 2 + 1]);
            localLabelBitmapDrawables.add(don);
            localLabelBitmapDrawables.add(doff);
        }
        // Called last, so the initial setRadioCheck(0) finds both the buttons and their icons
        // ready.
        initFragment();
    }

    private void init() {
        mTopTitleImg = (ImageView) findViewById(R.id.top_title_img);
        mLeftTopImg = (RelativeLayout) findViewById(R.id.left_top_button);
        mSearchButton = (RelativeLayout) findViewById(R.id.left_top_button);
        mRightTopImg = (ImageButton) findViewById(R.id.right_top_button);

        mRightTopImg.setVisibility(View.VISIBLE);


        menu1 = (RadioButton) this.findViewById(R.id.radio_menu1);
        menu1Layout = (RelativeLayout) this.findViewById(R.id.radio_menu1_layout);
        menu2 = (RadioButton) this.findViewById(R.id.radio_menu2);
        menu2Layout = (RelativeLayout) this.findViewById(R.id.radio_menu2_layout);
        menu3 = (RadioButton) this.findViewById(R.id.radio_menu3);
        menu3Layout = (RelativeLayout) this.findViewById(R.id.radio_menu3_layout);
        menu4 = (RadioButton) this.findViewById(R.id.radio_menu4);
        menu4Layout = (RelativeLayout) this.findViewById(R.id.radio_menu4_layout);
        menu5 = (RadioButton) this.findViewById(R.id.radio_menu5);
        menu5Layout = (RelativeLayout) this.findViewById(R.id.radio_menu5_layout);
        fontSize = menu1.getTextSize();
    }


    private void initRadioButtons() {
        // Clearing first keeps the list at five buttons when reloadView runs again after a
        // language change.
        mRadioButtons.clear();
        mRadioButtons.add(menu1);
        mRadioButtons.add(menu2);
        mRadioButtons.add(menu3);
        mRadioButtons.add(menu4);
        mRadioButtons.add(menu5);
    }

    private void initListener() {
        mSearchButton.setOnClickListener(this);
        mLeftTopImg.setOnClickListener(this);
        mRightTopImg.setOnClickListener(this);
        menu1.setOnClickListener(this);
        menu1Layout.setOnClickListener(this);
        menu2.setOnClickListener(this);
        menu2Layout.setOnClickListener(this);
        menu3.setOnClickListener(this);
        menu3Layout.setOnClickListener(this);
        menu4.setOnClickListener(this);
        menu4Layout.setOnClickListener(this);
        menu5.setOnClickListener(this);
        menu5Layout.setOnClickListener(this);

    }


    private void reloadView() {
        // Noting the language here lets onResume skip the rebuild until the preference changes
        // again.
        language = SharedPreferencesUtil.readInt("language", -1);
        menu1.setText(R.string.interaction_xa);
        // Chinese keeps the layout's label size. Other languages use it divided by 1.2, so 36px
        // becomes 30px, and give tabs 2 to 5 other labels, matching the fragments onClick picks
        // for them.
        if (SharedPreferencesUtil.readInt("language", -1) == SettingActivity.LANGUAGE_CHINESE) {
            menu1.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            menu2.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            menu3.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            menu4.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            menu5.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            menu2.setText(R.string.dynamic_xa);
            menu3.setText(R.string.affairs_xa);
            menu4.setText(R.string.introduction_xa);
            menu5.setText(R.string.plan_xa);
            mTopTitleImg.setBackgroundResource(R.mipmap.xiongan);
        } else {
            menu1.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize / 1.2f);
            menu2.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize / 1.2f);
            menu3.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize / 1.2f);
            menu4.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize / 1.2f);
            menu5.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize / 1.2f);
            menu2.setText(R.string.introduction_xa);
            menu3.setText(R.string.dynamic_xa);
            menu4.setText(R.string.organ_xa);
            menu5.setText(R.string.affairs_xa);
            mTopTitleImg.setBackgroundResource(R.mipmap.xiongan_en);
        }

        // Order matters: icons are read per listed button, and initFrameData ends by showing tab 0
        // through setRadioCheck, which needs those icons.
        initRadioButtons();
        initFrameData();
        // Listeners are set again on every reload; each setOnClickListener replaces the previous
        // listener, so a click is still handled once.
        initListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        mRightTopImg.setVisibility(View.VISIBLE);
        // True on the first resume and whenever the stored language differs from the one noted in
        // reloadView; the rebuild then redoes the labels, icons and shown fragment.
        if (language != SharedPreferencesUtil.readInt("language", -1)) {
            // Null means no build has run yet, so there is no view to remove.
            if (mInteractionFragment != null) mInteractionFragment.removeView();
            reloadView();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * 初始化Fragment
     */
    private void initFragment() {
        if (mNewsFragment == null)
            mNewsFragment = SceneFragment.getInstance();

        if (mDynamicsFragment == null)
            mDynamicsFragment = DynamicFragment.getInstance();

        if (mDynamicsEnglishFragment == null)
            mDynamicsEnglishFragment = DynamicEnglishFragment.getInstance();

        if (mPlanFragment == null)
            mPlanFragment = PlanFragment.getInstance();

        if (mServiceFragment == null)
            mServiceFragment = AffairsFragment.getInstance();

        if (mInteractionFragment == null)
            mInteractionFragment = MillenniumPlanHomeFragment.getInstance();

        if (mGovernmentFragment == null)
            mGovernmentFragment = GovernmentFragment.getInstance();

        if (mInteractionEnglishFragment == null)
            mInteractionEnglishFragment = MillenniumPlanEnglishFragment.getInstance();

        if (mServiceHallFragment == null)
            mServiceHallFragment = ServiceHallFragment.getInstance();

        if (mFactBoxFragment == null)
            mFactBoxFragment = FactBoxFragment.getInstance();

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction t = fm.beginTransaction();
        // The first tab's fragment depends on the language; this replace is not put on the back
        // stack, so it becomes the base page.
        if (SharedPreferencesUtil.readInt("language", -1) == SettingActivity.LANGUAGE_CHINESE) {
            t.replace(R.id.center_layout, mInteractionFragment);
        } else {
            t.replace(R.id.center_layout, mInteractionEnglishFragment);
        }
        t.commit();
        // Resetting to 0 keeps setChangeFragment's comparison correct after a reload that left
        // another tab selected.
        mCurrentTabPos = 0;
        setRadioCheck(0);


    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Every click hides the right top button, and only the first tab shows it again.
        mRightTopImg.setVisibility(View.GONE);
        switch (id) {
            case R.id.left_top_button:
                Intent intent = new Intent(this, SearchActivity.class);
                startActivity(intent);
                break;
            case R.id.radio_menu1_layout:
            case R.id.radio_menu1:
                mRightTopImg.setVisibility(View.VISIBLE);
                // Tabs map to fragments by language: Chinese uses interaction, dynamics, affairs,
                // scene and plan; other languages use English interaction, fact box, English
                // dynamics, government, and the service hall for tab 5.
                if (SharedPreferencesUtil.readInt("language", -1) == SettingActivity.LANGUAGE_CHINESE) {
                    setChangeFragment(0, mInteractionFragment);
                } else {
                    setChangeFragment(0, mInteractionEnglishFragment);
                }
                break;
            case R.id.radio_menu2_layout:
            case R.id.radio_menu2:
                if (SharedPreferencesUtil.readInt("language", -1) == SettingActivity.LANGUAGE_CHINESE) {
                    setChangeFragment(1, mDynamicsFragment);
                } else {
                    setChangeFragment(1, mFactBoxFragment);
                }
                break;
            case R.id.radio_menu3_layout:
            case R.id.radio_menu3:
                if (SharedPreferencesUtil.readInt("language", -1) == SettingActivity.LANGUAGE_CHINESE) {
                    setChangeFragment(2, mServiceFragment);
                } else {
                    setChangeFragment(2, mDynamicsEnglishFragment);
                }
                break;
            case R.id.radio_menu4_layout:
            case R.id.radio_menu4:
                if (SharedPreferencesUtil.readInt("language", -1) == SettingActivity.LANGUAGE_CHINESE) {
                    setChangeFragment(3, mNewsFragment);
                } else {
                    setChangeFragment(3, mGovernmentFragment);
                }
                break;
            case R.id.radio_menu5_layout:
            case R.id.radio_menu5:
                // This branch tests for English, not Chinese, so a stored value that is neither,
                // such as -1, gets the plan fragment here while the other tabs take their English
                // choices.
                if (SharedPreferencesUtil.readInt("language", -1) == SettingActivity.LANGUAGE_ENGLISH) {
                    setChangeFragment(4, mServiceHallFragment);
                } else {
                    setChangeFragment(4, mPlanFragment);
                }
                break;
            case R.id.right_top_button:
                Intent settingIntent = new Intent(this, SettingActivity.class);
                startActivity(settingIntent);
            default:
                break;
        }
    }

    /**
     * 选择转换Fragment
     */
    private void setChangeFragment(int index, Fragment fragment) {
        // Tapping the tab already shown does nothing, not even a re-highlight.
        if (mCurrentTabPos != index) {
            mCurrentTabPos = index;
            FragmentTransaction transaction = getSupportFragmentManager()
                    .beginTransaction();

            // A failing transaction is printed and ignored; mCurrentTabPos is already set, and the
            // highlight still moves to the new tab.
            try {
                transaction.replace(R.id.center_layout, fragment);
                transaction.addToBackStack(null);
                transaction.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }

            setRadioCheck(index);
        }
    }

    /**
     * 设置选中按钮
     */
    private void setRadioCheck(int id) {
        // Loops over all buttons, so the old selection is cleared in the same pass that sets the
        // new one.
        for (int i = 0; i < mRadioButtons.size(); i++) {
            Drawable myImage;
            if (id == i) {
                myImage = localLabelBitmapDrawables.get(i * 2);
                mRadioButtons.get(i).setTextColor(getResources().getColor(R.color.color_bottom_text_pressed));
            } else {
                myImage = localLabelBitmapDrawables.get(i * 2 + 1);
                mRadioButtons.get(i).setTextColor(getResources().getColor(R.color.color_bottom_text));
            }
            // setCompoundDrawables draws with the drawable's own bounds, so they must be set first
            // or the icon has no size.
            myImage.setBounds(0, 0, radio_img_width, radio_img_height);
            mRadioButtons.get(i).setCompoundDrawables(null,
                    myImage, null, null);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // For example, a press at 10,000 ms shows the toast and is stored; another at 11,500
            // ms is within 2,000 ms and exits the app, while one at 12,500 ms shows the toast
            // again.
            if (System.currentTimeMillis() - mExitTime > 2000) {
                ToastUtil.showToast(getResources().getString(R.string.toast_system_exit));
                mExitTime = System.currentTimeMillis();
            } else {
                AppApplication.getInstance().applicationExit();
            }
            // The back key is consumed here and not passed to the superclass; other keys keep
            // their default handling.
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

}
