/*
 * Tests SocialShareActivity, opened with the Title and ShareUrl extras that article screens send.
 * A platform button starts an ACTION_SEND for a result and shows a dialog until that result
 * returns. Email and SMS build their own intent forms. When a target app is missing, the screen
 * shows a toast and finishes.
 */
package com.lorsanex.xana.common.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lorsanex.xana.AppApplication;
import com.lorsanex.xana.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SocialShareActivityTest {

    /** The extras the article screens send. */
    private static SocialShareActivity share() {
        // The title and URL are joined differently per target: with a newline for platforms,
        // directly concatenated in sms_body, and split into subject and text for email.
        Intent intent = new Intent(AppApplication.getInstance(), SocialShareActivity.class)
                .putExtra("Title", "雄安新区规划纲要").putExtra("ShareUrl", "http://www.news.example/a/1001.html?app");
        return Robolectric.buildActivity(SocialShareActivity.class, intent).setup().get();
    }

    @Test
    public void aPlatformGetsTheShareAndItsReturnIsTheResult() {
        SocialShareActivity activity = share();
        activity.findViewById(R.id.bt_weixin_circle).performClick();
        // Platform shares go through startActivityForResult, unlike email and SMS below.
        ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_SEND, sent.intent.getAction());
        // An explicit component aims the share at the platform's own app package.
        assertEquals("com.tencent.mm", sent.intent.getComponent().getPackageName());
        assertEquals("雄安新区规划纲要\nhttp://www.news.example/a/1001.html?app",
                sent.intent.getStringExtra(Intent.EXTRA_TEXT));
        // The dialog stays up while the share waits for its result.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Returning RESULT_OK drives the success path: a toast, the dialog closed and the screen
        // finished.
        shadowOf(activity).receiveResult(sent.intent, Activity.RESULT_OK, null);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPlatformAppThatIsMissingIsAnError() {
        // checkActivities(true) makes starting an intent that nothing resolves throw, as when the
        // target app is not installed.
        shadowOf(AppApplication.getInstance()).checkActivities(true);
        SocialShareActivity activity = share();
        activity.findViewById(R.id.bt_qq).performClick();
        // Idles the main looper before reading, so a toast that was posted is shown too.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Only the prefix is checked, since the rest of the message carries the error text.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("分享失败:"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aMissingSmsAppIsToldAndClosesThePopup() {
        shadowOf(AppApplication.getInstance()).checkActivities(true);
        SocialShareActivity activity = share();
        activity.findViewById(R.id.bt_sms).performClick();
        // A missing SMS app gets a fixed message, unlike the platform failure above.
        assertEquals("应用缺失，无法分享。", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emailAndSmsUseTheirOwnIntents() {
        SocialShareActivity activity = share();
        activity.findViewById(R.id.bt_email).performClick();
        Intent email = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("message/rfc822", email.getType());
        assertEquals("雄安新区规划纲要", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("http://www.news.example/a/1001.html?app", email.getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(R.id.bt_sms).performClick();
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // An empty smsto: address leaves the recipient to be chosen in the SMS app.
        assertEquals("smsto:", sms.getDataString());
        assertEquals("雄安新区规划纲要http://www.news.example/a/1001.html?app", sms.getStringExtra("sms_body"));
    }
}
