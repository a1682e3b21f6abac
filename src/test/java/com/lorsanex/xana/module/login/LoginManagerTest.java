/*
 * Checks that LoginManager's nickname change and ticket request report their result as CMManager
 * messages. One observer is registered for four message types before each test and removed after
 * it, so the CMManager singleton keeps no listener from this class. signIn logs in and waits for
 * the stored token. next waits for the first message after those already received. Each test makes
 * a call while signed in, then makes it again after LoginActivity.logout, and checks that the
 * first call sends the success type and the second the failure type.
 */
package com.lorsanex.xana.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.lorsanex.xana.TestUtil;
import com.lorsanex.xana.common.message.BaseMessage;
import com.lorsanex.xana.common.message.CMManager;
import com.lorsanex.xana.common.message.IMessageObserver;
import com.lorsanex.xana.common.message.MapMessage;
import com.lorsanex.xana.utils.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {

    /**
     * Every message the observer receives, in arrival order.
     */
    private final List<MapMessage> received = new ArrayList<>();
    private final IMessageObserver observer = new IMessageObserver() {
        @Override
        public void OnReceiveMessage(BaseMessage pMessage) {
            received.add((MapMessage) pMessage);
        }
    };
    /**
     * Per the assertions below: 102100 and 102101 are nickname success and failure, and 101103 and
     * 101104 are ticket success and failure.
     */
    private static final int[] TYPES = {102100, 102101, 101103, 101104};

    @Before
    public void setUp() {
        TestUtil.server();
        for (int type : TYPES) CMManager.getInstance().addCMListener(type, observer);
    }

    @After
    public void tearDown() {
        // Removing the observer keeps it from collecting messages in later tests, because the
        // CMManager instance outlives this test object.
        for (int type : TYPES) CMManager.getInstance().removeCMListener(type, observer);
    }

    /** Signs in through LoginManager, the way LoginActivity does. */
    static void signIn() {
        LoginManager.getInstance().login("reader", "reader2018");
        // The login is finished once a token is stored.
        TestUtil.waitFor(() -> !SharedPreferencesUtil.readString("token", "").isEmpty());
    }

    private MapMessage next() {
        // The size is taken before waiting, so the first message after it is returned even if more
        // follow.
        final int count = received.size();
        TestUtil.waitFor(() -> received.size() > count);
        return received.get(count);
    }

    @Test
    public void nicknameChangeReachesTheListenerOnlyWhenSignedIn() {
        signIn();
        LoginManager.getInstance().changeUserNickname("淀边人");
        MapMessage done = next();
        assertEquals(102100, done.getType());
        // The success message carries the new nickname under "nickName".
        assertEquals("淀边人", done.getContent().get("nickName"));

        LoginActivity.logout();
        LoginManager.getInstance().changeUserNickname("无名");
        // After logout the same call sends the failure type.
        MapMessage refused = next();
        assertEquals(102101, refused.getType());
        assertEquals("请先登录", refused.getContent().get("errmsg"));
    }

    @Test
    public void ticketIsStoredWhenSignedInAndFailsOtherwise() {
        signIn();
        LoginManager.getInstance().getTicket();
        assertEquals(101103, next().getType());
        String ticket = SharedPreferencesUtil.readString("sticket", "");
        assertFalse(ticket.isEmpty());

        LoginActivity.logout();
        // The stored ticket is cleared so that the empty check below shows this call saved
        // nothing.
        SharedPreferencesUtil.saveString("sticket", "");
        LoginManager.getInstance().getTicket();
        assertEquals(101104, next().getType());
        // The failed request leaves the ticket empty.
        assertEquals("", SharedPreferencesUtil.readString("sticket", ""));
    }
}
