/*
 * Tests FrameworkActivity, whose five bottom radio tabs each put a fragment into center_layout.
 * One fragment set is used for Chinese and another for English, chosen by the saved "language"
 * int. Before each test, setUp uses reflection to clear every static field of a tab fragment class
 * whose type is that class, so each test builds its tab fragments again. The tests check the first
 * start, tab switching in both languages, the tabs being rebuilt when the language changes between
 * pause and resume, the top buttons, and the double back press that finishes the screen and kills
 * the process.
 */
package com.lorsanex.xana;

import static com.lorsanex.xana.module.introduction.FragmentHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Process;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.RadioButton;

import com.lorsanex.xana.english.dynamic.DynamicEnglishFragment;
import com.lorsanex.xana.english.factbox.FactBoxFragment;
import com.lorsanex.xana.english.government.GovernmentFragment;
import com.lorsanex.xana.english.millenniumplan.MillenniumPlanEnglishFragment;
import com.lorsanex.xana.module.MillenniumPlan.MillenniumPlanHomeFragment;
import com.lorsanex.xana.module.dynamic.fragment.DynamicFragment;
import com.lorsanex.xana.module.governmentService.AffairsFragment;
import com.lorsanex.xana.module.introduction.SceneFragment;
import com.lorsanex.xana.module.plan.PlanFragment;
import com.lorsanex.xana.module.search.SearchActivity;
import com.lorsanex.xana.module.seivice.ServiceHallFragment;
import com.lorsanex.xana.module.setting.SettingActivity;
import com.lorsanex.xana.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

@RunWith(RobolectricTestRunner.class)
public class FrameworkActivityTest {

    /**
     * TABS, CHINESE and ENGLISH line up by index: entry i of a fragment list is what tab i must
     * show.
     */
    private static final int[] TABS = {R.id.radio_menu1, R.id.radio_menu2, R.id.radio_menu3, R.id.radio_menu4, R.id.radio_menu5};
    private static final Class<?>[] CHINESE = {MillenniumPlanHomeFragment.class, DynamicFragment.class,
            AffairsFragment.class, SceneFragment.class, PlanFragment.class};
    private static final Class<?>[] ENGLISH = {MillenniumPlanEnglishFragment.class, FactBoxFragment.class,
            DynamicEnglishFragment.class, GovernmentFragment.class, ServiceHallFragment.class};

    /** The tab fragments are kept one per process; each test is a new start of the app. */
    @Before
    public void setUp() throws Exception {
        // Each test starts the server before any screen is built.
        TestUtil.server();
        for (Class<?>[] tabs : new Class<?>[][]{CHINESE, ENGLISH}) {
            for (Class<?> type : tabs) {
                for (Field field : type.getDeclaredFields()) {
                    // Only static fields typed as the class itself are cleared. Other statics are
                    // left as they are.
                    if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                        field.setAccessible(true);
                        // The receiver is null because the field is static.
                        field.set(null, null);
                    }
                }
            }
        }
    }

    private static Fragment shown(FrameworkActivity activity) {
        // Runs queued fragment transactions so the lookup sees the fragment the last click
        // committed.
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.center_layout);
    }

    private static String label(FrameworkActivity activity, int tab) {
        return ((RadioButton) activity.findViewById(TABS[tab])).getText().toString();
    }

    private static void assertTabs(FrameworkActivity activity, Class<?>[] screens) {
        // Visits tabs 1 to 4 and then 0, so tab 0 is also checked after being left, not only as
        // the start state.
        for (int tab : new int[]{1, 2, 3, 4, 0}) {
            activity.findViewById(TABS[tab]).performClick();
            // The class name is the failure message, so a failed check names the expected screen.
            assertTrue(screens[tab].getSimpleName(), screens[tab].isInstance(shown(activity)));
            // The selected tab's label must take the pressed colour.
            assertEquals(activity.getResources().getColor(R.color.color_bottom_text_pressed),
                    ((RadioButton) activity.findViewById(TABS[tab])).getCurrentTextColor());
        }
    }

    @Test
    public void aFirstStartBuildsTheTabsAndShowsTheFirstTabsContent() {
        final FrameworkActivity activity = Robolectric.buildActivity(FrameworkActivity.class).setup().get();

        // With no language saved, the first start shows the English first tab.
        assertTrue(shown(activity) instanceof MillenniumPlanEnglishFragment);
        assertEquals(activity.getString(R.string.interaction_xa), label(activity, 0));
        // Polls the texts of the whole window until the welcome text appears.
        TestUtil.waitFor(() -> texts(activity.getWindow().getDecorView()).contains("Welcome to Xiongan"));
    }

    @Test
    public void eachTabShowsItsScreenInEitherLanguageAndAChangedLanguageRebuildsThem() {
        // 1 selects the Chinese tabs in these tests.
        SharedPreferencesUtil.saveInt("language", 1);
        ActivityController<FrameworkActivity> controller = Robolectric.buildActivity(FrameworkActivity.class).setup();
        FrameworkActivity activity = controller.get();
        assertTrue(shown(activity) instanceof MillenniumPlanHomeFragment);
        assertEquals(activity.getString(R.string.plan_xa), label(activity, 4));
        assertTabs(activity, CHINESE);

        // the language is changed in settings; back on the main screen the tabs are rebuilt
        SharedPreferencesUtil.saveInt("language", 0);
        // The test expects the saved language to be read again on resume and the tabs rebuilt.
        controller.pause().resume();
        assertTrue(shown(activity) instanceof MillenniumPlanEnglishFragment);
        assertEquals(activity.getString(R.string.introduction_xa), label(activity, 1));
        assertEquals(activity.getString(R.string.affairs_xa), label(activity, 4));
        assertTabs(activity, ENGLISH);
    }

    @Test
    public void theTopButtonsOpenSearchAndSettingsAndBackTwiceEndsTheApp() {
        ActivityController<FrameworkActivity> controller = Robolectric.buildActivity(FrameworkActivity.class).setup();
        FrameworkActivity activity = controller.get();
        activity.findViewById(R.id.left_top_button).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        controller.pause().resume();
        activity.findViewById(R.id.right_top_button).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press is consumed and only shows the exit toast. The screen keeps
        // running.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(activity.getString(R.string.toast_system_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // The second press finishes the screen and kills the process, which ShadowProcess records.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
