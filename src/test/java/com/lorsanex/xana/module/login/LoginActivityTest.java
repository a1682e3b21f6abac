/*
 * Tests LoginActivity against the server that TestUtil.server sets up before each test. signIn
 * builds and sets up the given activity class, fills in the user name and password fields, and
 * clicks the login button. The first test waits until the activity finishes, checks that the
 * token, nickname and avatar were saved in shared preferences, and checks that
 * LoginActivity.logout clears them. The second checks that an empty password is refused at once
 * with a toast, and that a wrong password shows the server's message and leaves the activity open
 * with no token.
 */
package com.lorsanex.xana.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.lorsanex.xana.AppApplication;
import com.lorsanex.xana.R;
import com.lorsanex.xana.TestUtil;
import com.lorsanex.xana.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() {
        TestUtil.server();
    }

    /**
     * Takes a class so a LoginActivity subclass can be tested the same way.
     */
    private static LoginActivity signIn(Class<? extends LoginActivity> screen, String user, String password) {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the fields are filled.
        LoginActivity activity = Robolectric.buildActivity(screen).setup().get();
        ((EditText) activity.findViewById(R.id.et_username)).setText(user);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
        return activity;
    }

    @Test
    public void goodPasswordStoresTheUserAndClosesAndLogoutForgetsIt() {
        final LoginActivity activity = signIn(LoginActivity.class, "xana", "xana2018");
        // isFinishing turns true once the activity calls finish after a successful login.
        TestUtil.waitFor(() -> activity.isFinishing());

        assertEquals(AppApplication.getInstance().getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
        // The empty default separates a missing token from a stored one.
        assertFalse(SharedPreferencesUtil.readString("token", "").isEmpty());
        assertEquals("雄安小新", SharedPreferencesUtil.readString("nickName", null));
        assertEquals("http://img.example/u/xana.jpg", SharedPreferencesUtil.readString("avatar", null));

        LoginActivity.logout();
        // After logout each key reads as empty; a removed key and an empty value both give "".
        assertEquals("", SharedPreferencesUtil.readString("token", ""));
        assertEquals("", SharedPreferencesUtil.readString("nickName", ""));
        assertEquals("", SharedPreferencesUtil.readString("avatar", ""));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndAnEmptyFieldIsRefused() {
        // With an empty password the refusal toast appears right away, with no wait.
        LoginActivity activity = signIn(LoginActivity.class, "xana", "");
        assertEquals(AppApplication.getInstance().getString(R.string.login_empty), ShadowToast.getTextOfLatestToast());
        // Exactly one toast so far; the count below relies on it.
        assertEquals(1, ShadowToast.shownToastCount());

        ((EditText) activity.findViewById(R.id.et_password)).setText("wrong");
        activity.findViewById(R.id.btn_login).performClick();
        // The wrong password is refused by the server, so its toast is the second one.
        TestUtil.waitFor(() -> ShadowToast.shownToastCount() == 2);

        // The toast shows the server's message text unchanged.
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // A failed login stores no token.
        assertTrue(SharedPreferencesUtil.readString("token", "").isEmpty());
    }
}
