/*
 * Checks the settings screen's rows against the stored language and sign-in state, and where each
 * row leads. open writes language, token and nickname into the preferences before building the
 * activity, so every screen reads the state the test chose. Language 1 is Chinese, 0 is English,
 * and -1 means nothing is stored, in which case the default locale decides. click performs a click
 * and returns the next started intent, or null when the click started nothing.
 */
package com.lorsanex.xana.module.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.lorsanex.xana.AppApplication;
import com.lorsanex.xana.CommonWebActivity;
import com.lorsanex.xana.R;
import com.lorsanex.xana.module.login.LoginActivity;
import com.lorsanex.xana.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * Rows shown only in Chinese; favorite is checked on its own because it shows in every
     * language.
     */
    private static final int[] CHINESE_ROWS = {R.id.layout_user, R.id.community, R.id.messageboard, R.id.record, R.id.correction};

    private static SettingActivity open(int language, String token) {
        SharedPreferencesUtil.saveInt("language", language);
        // An empty token stands for signed out.
        SharedPreferencesUtil.saveString("token", token);
        SharedPreferencesUtil.saveString("nickName", "雄安小新");
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private static void assertRows(SettingActivity activity, int visibility) {
        for (int id : CHINESE_ROWS) assertEquals(visibility, activity.findViewById(id).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.favorite).getVisibility());
    }

    /**
     * Returns null when the click only showed a dialog or a toast.
     */
    private static Intent click(SettingActivity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void rowsFollowTheLanguageAndTheSignIn() {
        SettingActivity chinese = open(1, "tk1");
        assertRows(chinese, View.VISIBLE);
        assertEquals(View.VISIBLE, chinese.findViewById(R.id.logout).getVisibility());
        assertEquals("雄安小新", ((TextView) chinese.findViewById(R.id.txt_nickname)).getText().toString());

        SettingActivity english = open(0, "");
        assertRows(english, View.GONE);
        assertEquals(View.GONE, english.findViewById(R.id.logout).getVisibility());
        assertEquals(english.getString(R.string.setting_nickname_unlogin),
                ((TextView) english.findViewById(R.id.txt_nickname)).getText().toString());

        // nothing chosen yet: the locale (en_US here) decides
        assertRows(open(-1, ""), View.GONE);
        Locale locale = Locale.getDefault();
        // Restored in finally because Locale's default is JVM-wide and would otherwise leak into
        // later tests.
        Locale.setDefault(Locale.forLanguageTag("zh-Hans-CN"));
        try {
            assertRows(open(-1, ""), View.VISIBLE);
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void signedOutRowsAskForSignInAndSignedInRowsOpenTheWebPagesWithTheToken() {
        SettingActivity activity = open(1, "");
        // The sign-in prompt already exists but is hidden when the screen opens; the same dialog
        // object is shown again on each signed-out click.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(dialog.isShowing());
        for (int id : new int[] {R.id.community, R.id.messageboard, R.id.record}) {
            // Each signed-out row starts nothing and shows the prompt; the negative button closes
            // it once the main looper has run the pending dismiss.
            assertEquals(null, click(activity, id));
            assertTrue(dialog.isShowing());
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(dialog.isShowing());
        }
        activity.findViewById(R.id.record).performClick();
        // The positive button leads to the login screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity = open(1, "tk1");
        // With a token, community opens BBSActivity, and the message board and record screens load
        // their pages with the token as the tk query parameter.
        assertEquals(BBSActivity.class.getName(), click(activity, R.id.community).getComponent().getClassName());
        WebView board = (WebView) Robolectric.buildActivity(MessageboardActivity.class, click(activity, R.id.messageboard))
                .setup().get().findViewById(R.id.webView);
        assertEquals("https://board.example/messageBoard/messageBoard.html?tk=tk1", shadowOf(board).getLastLoadedUrl());
        // The message board request also carries an Authorization header with the value asserted
        // here.
        assertEquals("YOUR_AUTHORIZATION", shadowOf(board).getLastAdditionalHttpHeaders().get("Authorization"));
        WebView record = (WebView) Robolectric.buildActivity(RecordActivity.class, click(activity, R.id.record))
                .setup().get().findViewById(R.id.webView);
        assertEquals("https://msg.xiongan.gov.cn/zhengji/upload.html?tk=tk1", shadowOf(record).getLastLoadedUrl());
    }

    @Test
    public void logoutForgetsTheUser() {
        SettingActivity activity = open(1, "tk1");
        // Logging out clears the token, shows the sign-out toast, hides the logout row and resets
        // the nickname text, all without leaving the screen.
        activity.findViewById(R.id.logout).performClick();

        assertEquals("", SharedPreferencesUtil.readString("token", ""));
        assertEquals(activity.getString(R.string.login_success4), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.logout).getVisibility());
        assertEquals(activity.getString(R.string.setting_nickname_unlogin),
                ((TextView) activity.findViewById(R.id.txt_nickname)).getText().toString());
    }

    @Test
    public void rowsOpenTheirScreens() {
        SettingActivity activity = open(1, "");
        Intent about = click(activity, R.id.about_us);
        assertEquals(CommonWebActivity.class.getName(), about.getComponent().getClassName());
        // About and correction both open CommonWebActivity with the page address in the
        // channelAddress extra.
        assertEquals("http://www.xiongan.gov.cn/guanyuwomen.htm?app", about.getStringExtra("channelAddress"));
        assertEquals("http://www.xiongan.gov.cn/wangzhanjiucuo.htm?app",
                click(activity, R.id.correction).getStringExtra("channelAddress"));
        assertEquals(FavoriteActivity.class.getName(), click(activity, R.id.favorite).getComponent().getClassName());

        // without the camera permission only a toast
        assertEquals(null, click(activity, R.id.scan_qrcode_layout));
        // Granted on the application shadow, after which the same row opens ScanQRActivity.
        shadowOf(AppApplication.getInstance()).grantPermissions(Manifest.permission.CAMERA);
        assertEquals(ScanQRActivity.class.getName(), click(activity, R.id.scan_qrcode_layout).getComponent().getClassName());

        assertEquals(LanguageSelectionActivity.class.getName(), click(activity, R.id.more_language).getComponent().getClassName());
        // Opening the language screen also finishes settings.
        assertTrue(activity.isFinishing());

        // not Chinese: the English about screen
        assertEquals(AboutUsEnActivity.class.getName(), click(open(0, ""), R.id.about_us).getComponent().getClassName());
    }
}
