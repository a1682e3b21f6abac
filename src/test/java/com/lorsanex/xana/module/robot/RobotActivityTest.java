/*
 * Drives RobotActivity, a chat screen with a menu grid of topic classes and a message list. A
 * class tap shows the robot's numbered questions, each a link, and clicking a link adds the
 * answer. Typed input is sent and cleared; empty input and an empty reply each give a toast. The
 * last test observes adapter inserts to show where rows go with and without the menu row.
 */
package com.lorsanex.xana.module.robot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.lorsanex.xana.R;
import com.lorsanex.xana.TestUtil;
import com.lorsanex.xana.model.TalkingBean;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * The tall screen lets every row be laid out, since messages reads only the list's child views.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class RobotActivityTest {

    @BeforeClass
    public static void startServer() {
        TestUtil.server();
    }

    /** The shown messages, robot or user, in list order. */
    private static List<String> messages(RecyclerView list) {
        List<String> out = new ArrayList<>();
        // Only views the list has laid out are read, not every adapter item.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Both text views are looked up in each row; only the visible one is kept, so a row
            // counts once whatever its type.
            for (int id : new int[]{R.id.tv_robot_content, R.id.tv_user_content}) {
                TextView text = (TextView) row.findViewById(id);
                if (text != null && text.getVisibility() == View.VISIBLE) out.add(text.getText().toString());
            }
        }
        return out;
    }

    private static TextView lastRobotRow(RecyclerView list) {
        // The last laid-out row is expected to be a robot row here.
        return (TextView) list.getChildAt(list.getChildCount() - 1).findViewById(R.id.tv_robot_content);
    }

    @Test
    public void menuOfNineClassesThenAClassQuestionsAndAnAnswerByItsLink() {
        RobotActivity activity = Robolectric.buildActivity(RobotActivity.class).setup().get();
        final GridView grid = (GridView) activity.findViewById(R.id.menu_grid_view);
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.talking_list);
        // The adapter is set only once the class list arrives.
        TestUtil.waitFor(() -> grid.getAdapter() != null);

        ListAdapter menu = grid.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.getCount(); i++) {
            titles.add(((TextView) menu.getView(i, null, grid).findViewById(R.id.menu_text)).getText().toString());
        }
        // Compared as sets, so the menu order is not checked.
        assertEquals(new HashSet<>(Arrays.asList("户籍办理", "社保医疗", "教育入学", "交通出行", "住房保障",
                "企业开办", "规划建设", "就业创业", "生活服务")), new HashSet<>(titles));

        int housing = titles.indexOf("户籍办理");
        // Position and id are both the class's index.
        grid.performItemClick(grid, housing, housing);
        TestUtil.waitFor(() -> messages(list).size() == 1);
        // The questions come as one message, numbered and separated by a newline.
        assertEquals("1.如何办理户口迁入？\n2.身份证丢失怎么补办？", messages(list).get(0));

        TextView questions = lastRobotRow(list);
        URLSpan[] links = ((Spanned) questions.getText()).getSpans(0, questions.getText().length(), URLSpan.class);
        assertEquals(2, links.length);
        // Clicking the second link asks that question, and its answer becomes message two.
        links[1].onClick(questions);
        TestUtil.waitFor(() -> messages(list).size() == 2);
        assertEquals("到户籍所在地派出所申请补领，约需二十个工作日。", messages(list).get(1));
    }

    @Test
    public void typedQuestionGetsItsMatchesAndEmptyInputOrReplyIsToldSo() {
        RobotActivity activity = Robolectric.buildActivity(RobotActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.talking_list);
        EditText input = (EditText) activity.findViewById(R.id.et_send_message);
        View send = activity.findViewById(R.id.btn_talking_send);

        // Empty input gives the null_message toast at once, with no request.
        send.performClick();
        assertEquals(activity.getString(R.string.null_message), ShadowToast.getTextOfLatestToast());

        input.setText("社保卡丢了\n");
        send.performClick();
        // The input is cleared as soon as the message is sent.
        assertEquals("", input.getText().toString());
        TestUtil.waitFor(() -> messages(list).size() == 2);
        // The trailing newline is dropped: "社保卡丢了\n" shows as "社保卡丢了".
        assertEquals(Arrays.asList("社保卡丢了", "1.社保卡怎么申领？"), messages(list));

        input.setText("天气");
        send.performClick();
        // This input has no reply, so the null_result toast appears and only the user's message is
        // added, for three in all.
        TestUtil.waitFor(() -> activity.getString(R.string.null_result).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(messages(list).contains("天气"));
        assertEquals(3, messages(list).size());
    }

    @Test
    public void eachMessageIsAnInsertedRowAndWithoutTheMenuTheFirstMessageIsRowZero() {
        RobotActivity activity = Robolectric.buildActivity(RobotActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.talking_list);
        final List<Integer> inserted = new ArrayList<>();
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                // Only each insert's start position is recorded.
                inserted.add(positionStart);
            }
        });
        ((EditText) activity.findViewById(R.id.et_send_message)).setText("社保卡丢了");
        activity.findViewById(R.id.btn_talking_send).performClick();
        TestUtil.waitFor(() -> messages(list).size() == 2);
        // Row 0 holds the menu, so the user message is inserted at 1 and the reply at 2.
        assertEquals(Arrays.asList(1, 2), inserted);

        TalkingBean question = new TalkingBean();
        question.setMessage("你好");
        question.setState(1);
        // An adapter given only the message list has no menu row, so that message sits at row 0.
        list.setAdapter(new TalkingAdapter(new ArrayList<>(Arrays.asList(question)), activity));
        TestUtil.waitFor(() -> !messages(list).isEmpty());
        assertEquals(Arrays.asList("你好"), messages(list));
    }
}
