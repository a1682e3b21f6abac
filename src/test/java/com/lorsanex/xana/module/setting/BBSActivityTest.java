package com.lorsanex.xana.module.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.lorsanex.xana.R;
import com.lorsanex.xana.TestUtil;
import com.lorsanex.xana.module.login.LoginManager;
import com.lorsanex.xana.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BBSActivityTest {

    @Before
    public void setUp() {
        TestUtil.server();
    }

    @Test
    public void theTicketLeadsToTheForumPageAndIsUsedUp() {
        LoginManager.getInstance().login("reader", "reader2018");
        TestUtil.waitFor(() -> !SharedPreferencesUtil.readString("token", "").isEmpty());

        BBSActivity activity = Robolectric.buildActivity(BBSActivity.class).setup().get();
        final WebView web = (WebView) activity.findViewById(R.id.webView);
        TestUtil.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);

        assertTrue(shadowOf(web).getLastLoadedUrl().matches("https://bbs\\.community\\.example/forum/m/index\\.do\\?tk=st\\d+"));
        assertEquals("", SharedPreferencesUtil.readString("sticket", ""));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aRefusedTicketToastsAndCloses() {
        SharedPreferencesUtil.saveString("token", "expired");
        final BBSActivity activity = Robolectric.buildActivity(BBSActivity.class).setup().get();
        TestUtil.waitFor(() -> activity.isFinishing());

        assertEquals(activity.getString(R.string.request_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
