/*
 * Opens CommentActivity for a content id after logging in, then posts comments and replies and
 * checks the resulting list. setUp starts the server, logs in, and waits until a token is stored
 * in shared preferences, so every post is made by a logged-in user. The rows helper waits first
 * for the adapter count and then for laid-out child views. Tests read adapter items, the text and
 * image spans of each row, the popup's reply button, and the input hint.
 */
package com.lorsanex.xana.module.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsanex.xana.AppApplication;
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
public class CommentActivityTest {

    @Before
    public void setUp() {
        TestUtil.server();
        LoginManager.getInstance().login("xana", "xana2018");
        TestUtil.waitFor(() -> !SharedPreferencesUtil.readString("token", "").isEmpty());
    }

    private static CommentActivity open(String contentId) {
        Intent intent = new Intent(AppApplication.getInstance(), CommentActivity.class).putExtra("contentId", contentId);
        // setup takes the activity through create, start and resume, so its views exist when the
        // method returns.
        return Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
    }

    /** The rows on screen once the list holds n comments. */
    private static ListView rows(CommentActivity activity, int n) {
        ListView list = (ListView) activity.findViewById(R.id.lv_comment);
        // A matching adapter count does not yet mean the rows exist as views, so a second wait
        // follows.
        TestUtil.waitFor(() -> list.getAdapter().getCount() == n);
        TestUtil.waitFor(() -> {
            // The list is measured and laid out at 720 by 4000 on every poll, so that n rows can
            // all become child views at once.
            list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 720, 4000);
            return list.getChildCount() == n;
        });
        return list;
    }

    private static void send(CommentActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.et_comment)).setText(text);
        activity.findViewById(R.id.bt_send).performClick();
    }

    @Test
    public void postedCommentShowsInTheListWithItsFace() {
        CommentActivity activity = open("1002");
        rows(activity, 0);
        // A text that is only whitespace counts as empty and is refused with the comment_empty
        // toast.
        send(activity, " ");
        assertEquals(AppApplication.getInstance().getString(R.string.comment_empty), ShadowToast.getTextOfLatestToast());

        send(activity, "好消息[赞]");
        ListView list = rows(activity, 1);
        assertEquals(AppApplication.getInstance().getString(R.string.comment_success), ShadowToast.getTextOfLatestToast());
        Comment posted = (Comment) list.getAdapter().getItem(0);
        assertEquals("雄安小新", posted.getNickName());
        // The posted comment takes the logged-in user's nickname and type 2.
        assertEquals(2, posted.getCommentType());
        TextView text = (TextView) list.getChildAt(0).findViewById(R.id.tv_comment);
        assertEquals("好消息[赞]", text.getText().toString());
        // The bracketed face stays in the text, but it is drawn as exactly one ImageSpan.
        assertEquals(1, ((Spanned) text.getText()).getSpans(0, text.length(), ImageSpan.class).length);
    }

    @Test
    public void replyIsShownWithTheCommentAsAQuotedFloor() {
        CommentActivity activity = open("1001");
        // hot: 101; latest: 102, 101
        ListView list = rows(activity, 3);
        // Row 0 starts the hot group and row 1 starts the latest group, each with its own heading.
        assertEquals("热门评论", ((TextView) list.getChildAt(0).findViewById(R.id.tv_comment_head)).getText().toString());
        assertEquals("最新评论", ((TextView) list.getChildAt(1).findViewById(R.id.tv_comment_head)).getText().toString());

        // Clicking comment 102's body opens a popup. Its reply button switches the input hint to
        // name the author being answered.
        list.getChildAt(1).findViewById(R.id.layout_comment).performClick();
        View pop = shadowOf(AppApplication.getInstance()).getLatestPopupWindow().getContentView();
        pop.findViewById(R.id.bt_comment_reply).performClick();
        assertEquals(activity.getString(R.string.comment_reply_hint, "雄安小新"), ((EditText) activity.findViewById(R.id.et_comment)).getHint().toString());
        send(activity, "同感");

        // After the reply there are four rows. The new comment comes first in the latest group, at
        // row 1, and carries a floor that quotes 102's text with floor number "1". The hint goes
        // back to the plain one.
        list = rows(activity, 4);
        View reply = list.getChildAt(1);
        assertEquals("同感", ((TextView) reply.findViewById(R.id.tv_comment)).getText().toString());
        View floor = reply.findViewById(R.id.layout_comment_floors);
        assertEquals("期待新区建成[微笑]", ((TextView) floor.findViewById(R.id.tv_floor_comment)).getText().toString());
        assertEquals("1", ((TextView) floor.findViewById(R.id.tv_floor_comment_num)).getText().toString());
        assertEquals(activity.getString(R.string.comment_hint), ((EditText) activity.findViewById(R.id.et_comment)).getHint().toString());
    }
}
