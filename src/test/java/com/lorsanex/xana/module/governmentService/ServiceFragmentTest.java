/*
 * Hosts AffairsFragment with its nested ServiceFragment and checks the tabs and the screen each
 * service row starts. It uses a table of row ids, titles, channel addresses and type extras. Data
 * comes from the test server, started once for the class. It also checks that rebuilding the
 * fragment after a locale change gives the tabs names in the new language. It then follows the
 * information and training rows into their screens and on to an article.
 */
package com.lorsanex.xana.module.governmentService;

import static com.lorsanex.xana.CommonSingleActivityTest.row;
import static com.lorsanex.xana.CommonSingleActivityTest.rows;
import static com.lorsanex.xana.CommonSingleActivityTest.started;
import static com.lorsanex.xana.CommonSingleActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.res.Configuration;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorsanex.xana.CommonContentActivity;
import com.lorsanex.xana.CommonSingleActivity;
import com.lorsanex.xana.R;
import com.lorsanex.xana.TestUtil;
import com.lorsanex.xana.framework.view.SlidingTabLayout;
import com.lorsanex.xana.module.news.BaseNewsContentActivity;
import com.lorsanex.xana.module.robot.RobotActivity;
import com.lorsanex.xana.module.serviceHall.ServiceHallActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class ServiceFragmentTest {

    @BeforeClass
    public static void startServer() {
        TestUtil.server();
    }

    /**
     * Clears both classes' static newsFragment fields before hosting
     * AffairsFragment.getInstance(), then settles for 100 ms so the nested pages are in place.
     */
    private static FragmentActivity affairs() {
        AffairsFragment.newsFragment = null;
        ServiceFragment.newsFragment = null;
        FragmentActivity host = TestUtil.host(AffairsFragment.getInstance()).get();
        TestUtil.settle(100);
        return host;
    }

    /**
     * Tab titles are the TextView children of the tab strip, in tab order.
     */
    private static String tab(SlidingTabLayout tabs, int i) {
        return ((TextView) tabs.getTabStrip().getChildAt(i)).getText().toString();
    }

    /**
     * Rows are found in ServiceFragment.getInstance()'s view, so affairs() must have hosted it
     * first.
     */
    private static Intent click(FragmentActivity host, int row, Class<?> screen) {
        ServiceFragment.getInstance().getView().findViewById(row).performClick();
        return started(host, screen);
    }

    @Test
    public void affairsPagesAndEachRowStartsItsScreen() {
        FragmentActivity host = affairs();
        ViewPager pager = (ViewPager) host.findViewById(R.id.affairs_list);
        SlidingTabLayout tabs = (SlidingTabLayout) host.findViewById(R.id.affairs_scroll_tabview);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(host.getString(R.string.top_line), tab(tabs, 0));
        assertEquals(host.getString(R.string.affairs_xa), tab(tabs, 1));

        click(host, R.id.service_hall_layout, ServiceHallActivity.class);
        click(host, R.id.robot_layout, RobotActivity.class);
        // Each entry holds a row id, its title string, channel address and type extra; all six
        // open CommonSingleActivity.
        Object[][] lists = {
                {R.id.mechanism_layout, R.string.mechanism_introduction, "11171057", 2},
                {R.id.leader_layout, R.string.leader_information, "11171058", 5},
                {R.id.government_layout, R.string.internal_mechanism, "11171059", 3},
                {R.id.favor_layout, R.string.interaction_echo, "11171075", 1},
                {R.id.advice_layout, R.string.advice_collection, "11171074", 1},
                {R.id.comment_layout, R.string.net_comment, "11171701", 1}};
        for (Object[] l : lists) {
            Intent i = click(host, (Integer) l[0], CommonSingleActivity.class);
            assertEquals(host.getString((Integer) l[1]), i.getStringExtra("acTitle"));
            assertEquals(l[2], i.getStringExtra("channelAddress"));
            // The expected value is an Integer from the table, and getIntExtra defaults to 0 when
            // the type extra is missing.
            assertEquals(l[3], i.getIntExtra("type", 0));
        }
        Intent policy = click(host, R.id.policy_layout, CommonContentActivity.class);
        assertEquals(host.getString(R.string.policy_and_file), policy.getStringExtra("acTitle"));
        assertEquals("http://api.portal.example/nodup/nodupdate?name=xiongan&spid=11171056&version=0",
                policy.getStringExtra("channelAddress"));
        // The default of true makes the assertion fail if the comment extra is missing.
        assertFalse(policy.getBooleanExtra("comment", true));

        // built again after removeView on a language change, the tabs take the new names
        AffairsFragment affairs = AffairsFragment.getInstance();
        host.getSupportFragmentManager().beginTransaction().remove(affairs).commitNow();
        affairs.removeView();
        Configuration config = host.getResources().getConfiguration();
        config.locale = Locale.CHINA;
        host.getResources().updateConfiguration(config, host.getResources().getDisplayMetrics());
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, affairs).commitNow();
        assertEquals("头条", tab((SlidingTabLayout) host.findViewById(R.id.affairs_scroll_tabview), 0));
    }

    @Test
    public void informationRowsShowTheirColumnsAndTrainingList() {
        FragmentActivity host = affairs();
        Intent info = click(host, R.id.information_layout, CommonContentActivity.class);
        // Builds the screen from the intent the row started, so it gets that row's title and
        // channel address.
        CommonContentActivity columns = Robolectric.buildActivity(CommonContentActivity.class, info).setup().get();
        SlidingTabLayout tabs = (SlidingTabLayout) columns.findViewById(R.id.scrollabletabview);
        // The column tabs arrive from the server, so the test waits for both before reading them.
        TestUtil.waitFor(() -> tabs.getTabStrip().getChildCount() == 2);
        assertEquals("通知公告", tab(tabs, 0));
        assertEquals("政务动态", tab(tabs, 1));
        assertEquals(host.getString(R.string.information_public),
                ((TextView) columns.findViewById(R.id.top_title)).getText().toString());
        TestUtil.waitFor(() -> rows(columns) == 4);
        assertEquals("新区人才引进暂行办法", text(row(columns, 0), R.id.news_home_title));
        row(columns, 0).performClick();
        Intent article = started(columns, BaseNewsContentActivity.class);
        assertEquals("3504", article.getStringExtra("DocID"));
        assertFalse(article.getBooleanExtra("comment", true));

        Intent train = click(host, R.id.information_train_layout, InformationTrainActivity.class);
        assertEquals("11171169", train.getStringExtra("channelAddress"));
        InformationTrainActivity t = Robolectric.buildActivity(InformationTrainActivity.class, train).setup().get();
        TestUtil.waitFor(() -> rows(t) == 4);
        // The training text joins two lines with a newline.
        assertEquals("培训中心\n4月25日 市民服务中心", text(row(t, 0), R.id.info_train_text));
        assertEquals(View.VISIBLE, row(t, 0).findViewById(R.id.info_train_icon).getVisibility());
        row(t, 0).performClick();
        assertEquals("3701", started(t, BaseNewsContentActivity.class).getStringExtra("DocID"));
    }
}
