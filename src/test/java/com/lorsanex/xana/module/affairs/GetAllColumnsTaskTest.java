/*
 * Checks that the column table gets filled after the test server has been started once for the
 * class. The columns helper opens a LanMuDataHelper, reads the whole list and closes the helper
 * before returning. The test waits until the table is not empty, then compares both rows by id,
 * name, type, source flag, subscription and order, plus the URL of the first row.
 */
package com.lorsanex.xana.module.affairs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorsanex.xana.AppApplication;
import com.lorsanex.xana.TestUtil;
import com.lorsanex.xana.db.LanMuDataHelper;
import com.lorsanex.xana.model.TrendColumnData;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class GetAllColumnsTaskTest {

    @BeforeClass
    public static void startServer() {
        TestUtil.server();
    }

    /** Every row of the column table, by order. */
    public static ArrayList<TrendColumnData> columns() {
        LanMuDataHelper helper = new LanMuDataHelper(AppApplication.getInstance()).open();
        ArrayList<TrendColumnData> all = helper.getTrendSectionsListInfo(-1);
        // The helper is closed before the list is returned, so each call opens a connection of its
        // own.
        helper.close();
        return all;
    }

    @Test
    public void appStartFillsTheColumnTableWithNode2AllSubscribed() {
        // The table is filled in the background, so the test polls until the first rows appear.
        TestUtil.waitFor(() -> columns().size() > 0);
        ArrayList<TrendColumnData> all = columns();
        assertEquals(2, all.size());
        // Each entry gives id, name and type. The loop also requires isFrom "1", subscribed set to
        // true, and an order equal to the row's index.
        String[][] expected = {{"11171311", "雄安动态", "0"}, {"11171312", "媒体聚焦", "1"}};
        for (int i = 0; i < expected.length; i++) {
            TrendColumnData column = all.get(i);
            assertEquals(expected[i][0], column.getOptionId());
            assertEquals(expected[i][1], column.getOptionName());
            assertEquals(expected[i][2], column.getOptionType());
            assertEquals("1", column.getIsFrom());
            assertTrue(column.getSubcribe());
            assertEquals(i, column.getOrder());
        }
        assertEquals("http://api.example/nodeart/page?nid=11171311", all.get(0).getOptionUrl());
    }
}
