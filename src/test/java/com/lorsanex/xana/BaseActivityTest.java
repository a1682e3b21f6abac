/*
 * Checks that a BaseActivity subclass gets only the message types it registered with addCMListener
 * and stops getting them after removeCMListener. ListeningActivity records each delivered type,
 * and the assertions count and read those records after each group of dispatches.
 */
package com.lorsanex.xana;

import static org.junit.Assert.assertEquals;

import com.lorsanex.xana.common.message.BaseMessage;
import com.lorsanex.xana.common.message.CMDispatcher;
import com.lorsanex.xana.common.message.CMType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /** A screen that keeps the types of the messages it receives. */
    public static class ListeningActivity extends BaseActivity {
        /**
         * Records message types in the order they arrive. The test reads its size after each batch
         * of dispatches.
         */
        final List<Integer> received = new ArrayList<>();

        @Override
        public void OnReceiveMessage(BaseMessage pMessage) {
            received.add(pMessage.getType());
        }
    }

    @Test
    public void receivesTheMessagesItRegisteredForUntilItRemovesThem() {
        ListeningActivity activity = Robolectric.buildActivity(ListeningActivity.class).setup().get();
        activity.addCMListener(CMType.CHANGE_USER_INFO_SUCCESS);
        // The dispatcher is a new object made after registration, yet the assertions below expect
        // delivery. Registrations therefore have to reach any CMDispatcher instance.
        CMDispatcher dispatcher = new CMDispatcher();

        dispatcher.dispatchCM(CMType.CHANGE_USER_INFO_SUCCESS);
        // This type was never registered, so the count must stay at 1. Delivery is filtered by
        // type.
        dispatcher.dispatchCM(CMType.LOGIN_USER_LOGIN_RESULT);
        assertEquals(1, activity.received.size());
        assertEquals(CMType.CHANGE_USER_INFO_SUCCESS, (int) activity.received.get(0));

        activity.removeCMListener(CMType.CHANGE_USER_INFO_SUCCESS);
        // The same type as before, sent again after removal. The count staying at 1 shows the
        // removal took effect.
        dispatcher.dispatchCM(CMType.CHANGE_USER_INFO_SUCCESS);
        assertEquals(1, activity.received.size());
    }
}
