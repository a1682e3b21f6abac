/*
 * Tests search history saved per language through SearchHistoryHelper. A repeated keyword is
 * expected to stay a single row, lists are read per language, and single keywords or all rows can
 * be removed.
 */
package com.lorsanex.xana.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorsanex.xana.AppApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SearchHistoryHelperTest {

    @Test
    public void aKeywordSavedTwiceStaysOneRowAndRowsCanBeDeletedOrAllCleared() throws InterruptedException {
        SearchHistoryHelper helper = new SearchHistoryHelper(AppApplication.getInstance()).open();
        helper.insertSearchInfo("xiongan", "english");
        // The short sleeps separate the saves in time before xiongan is saved a second time.
        Thread.sleep(10);
        helper.insertSearchInfo("plan", "english");
        Thread.sleep(10);
        helper.insertSearchInfo("xiongan", "english");
        helper.insertSearchInfo("雄安", "chinese");

        // The repeated xiongan appears once, in the order plan then xiongan, and the chinese
        // keyword never shows in the english list.
        assertEquals(Arrays.asList("plan", "xiongan"), helper.selectSearchInforList("english", "xiongan"));
        assertEquals(Arrays.asList("雄安"), helper.selectSearchInforList("chinese", ""));

        // Deleting by keyword removes only that keyword and leaves xiongan.
        assertTrue(helper.delete("plan"));
        assertEquals(Arrays.asList("xiongan"), helper.selectSearchInforList("english", ""));

        // truncate is expected to empty the history for both languages, not only one.
        assertTrue(helper.truncate());
        assertTrue(helper.selectSearchInforList("english", "").isEmpty());
        assertTrue(helper.selectSearchInforList("chinese", "").isEmpty());
        helper.close();
    }
}
