package com.lorsanex.xana.module.Outline;

import static com.lorsanex.xana.module.introduction.FragmentHost.host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
}
