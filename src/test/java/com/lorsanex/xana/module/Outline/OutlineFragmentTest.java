/*
 * Hosts an OutlineFragment and checks the URL its WebView loaded last and that JavaScript is
 * enabled. A second test removes the fragment with commitNow and checks that the activity's
 * content view is still there.
 */
package com.lorsanex.xana.module.Outline;

import static com.lorsanex.xana.module.introduction.FragmentHost.host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.lorsanex.xana.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OutlineFragmentTest {

    @Test
    public void loadsTheAboutPage() {
        OutlineFragment f = new OutlineFragment();
        host(f);
        WebView web = (WebView) f.getView().findViewById(R.id.link_webview);
        assertEquals("http://m.portal-about.example/app/aboutus", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void leavingThePageKeepsTheScreen() {
        OutlineFragment f = new OutlineFragment();
        FragmentActivity activity = host(f);
        // commitNow applies the removal at once, so the check below sees the activity as it is
        // after the fragment has gone.
        activity.getSupportFragmentManager().beginTransaction().remove(f).commitNow();
        assertNotNull(activity.findViewById(android.R.id.content));
    }
}
