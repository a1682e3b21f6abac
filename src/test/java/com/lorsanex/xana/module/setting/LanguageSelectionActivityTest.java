/*
 * Checks the language screen: which tick shows when nothing is stored, that confirming an
 * unchanged choice stores nothing, and that choosing Chinese or English stores 1 or 0 under the
 * language preference and switches the default locale and the resources. The tests change Locale's
 * JVM-wide default, so the field keeps the value from before each test and tearDown puts it back;
 * otherwise the Chinese locale set here would leak into later tests.
 */
package com.lorsanex.xana.module.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.lorsanex.xana.R;
import com.lorsanex.xana.utils.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LanguageSelectionActivityTest {

    /**
     * Captured when JUnit builds the test instance, which it does for every test method, so it
     * holds the default from just before that test.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    @Test
    public void aChangedLanguageIsSavedAndSwitchesTheLocaleAndAnUnchangedOneIsNotSaved() {
        // nothing saved, locale en_US: English is ticked, and confirming it saves nothing
        LanguageSelectionActivity activity = Robolectric.buildActivity(LanguageSelectionActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ic_english).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.ic_chinese).getVisibility());
        activity.findViewById(R.id.right_top_textview).performClick();
        assertTrue(activity.isFinishing());
        // -1 is the read default, so getting it back means no language value was written at all.
        assertEquals(-1, SharedPreferencesUtil.readInt("language", -1));

        activity = Robolectric.buildActivity(LanguageSelectionActivity.class).setup().get();
        activity.findViewById(R.id.btn_chinese).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ic_chinese).getVisibility());
        activity.findViewById(R.id.right_top_textview).performClick();
        assertEquals(1, SharedPreferencesUtil.readInt("language", -1));
        // The switch sets both the JVM default and the locale in the configuration of the
        // activity's resources, which is why a string resource then resolves to its Chinese text.
        assertEquals(Locale.CHINA, Locale.getDefault());
        assertEquals(Locale.CHINA, activity.getResources().getConfiguration().locale);
        assertEquals("设置", activity.getString(R.string.setting_title));

        activity = Robolectric.buildActivity(LanguageSelectionActivity.class).setup().get();
        activity.findViewById(R.id.btn_english).performClick();
        activity.findViewById(R.id.right_top_textview).performClick();
        assertEquals(0, SharedPreferencesUtil.readInt("language", -1));
        // English stores 0 and sets Locale.ENGLISH, which carries a language and no country,
        // unlike the zh_CN used for Chinese.
        assertEquals(Locale.ENGLISH, Locale.getDefault());
    }

    @Test
    public void withNothingSavedAChineseLocaleWithItsScriptTicksChinese() {
        // zh-Hans-CN carries a script subtag and so does not equal Locale.CHINA; Chinese must
        // still be ticked, so the screen has to go by the language alone.
        Locale.setDefault(Locale.forLanguageTag("zh-Hans-CN"));
        LanguageSelectionActivity activity = Robolectric.buildActivity(LanguageSelectionActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ic_chinese).getVisibility());
    }
}
