/*
 * Checks that each InteractionFragment row starts its screen, and that the two web screens load
 * addresses ending in the stored token. Under Robolectric, loaded() reads the address the screen
 * gave its WebView.
 */
package com.lorsanex.xana.module.interaction;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.lorsanex.xana.R;
import com.lorsanex.xana.TestUtil;
import com.lorsanex.xana.module.community.CommunityActivity;
import com.lorsanex.xana.module.robot.RobotActivity;
import com.lorsanex.xana.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InteractionFragmentTest {

    /** The address the screen gave its WebView (under Robolectric a WebView fetches nothing). */
    private static String loaded(Class<? extends Activity> screen, int webView) {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        return shadowOf((WebView) activity.findViewById(webView)).getLastLoadedUrl();
    }

    @Test
    public void itsRowsOpenTheScreensAndTheWebScreensAddTheStoredToken() {
        InteractionFragment fragment = new InteractionFragment();
        FragmentActivity host = TestUtil.host(fragment).get();
        int[] rows = {R.id.xiongan_community, R.id.robot, R.id.echo};
        Class<?>[] screens = {CommunityActivity.class, RobotActivity.class, EchoActivity.class};
        // The rows and screens arrays pair by index; each click must start the matching activity
        // next.
        for (int i = 0; i < rows.length; i++) {
            fragment.getView().findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        }

        // The token is saved before loaded() builds the screens, so each address is read after
        // setup with the token present.
        SharedPreferencesUtil.saveString("token", "tk1");
        assertEquals("http://10.125.8.14/messageBoard/messageBoard.html?tk1", loaded(EchoActivity.class, R.id.webView));
        assertEquals("http://192.168.85.55:8001/view/xiongan/list.html?tk1", loaded(CommunityActivity.class, R.id.webview_community));
    }
}
