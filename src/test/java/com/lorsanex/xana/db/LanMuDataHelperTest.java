/*
 * Tests the column store by writing a list of trend columns twice with insertAllColumnDatas. The
 * second write is expected to replace the first, and reads through getTrendSectionsListInfo are
 * expected to filter by subscription and sort by each column's order.
 */
package com.lorsanex.xana.db;

import static org.junit.Assert.assertEquals;

import com.lorsanex.xana.AppApplication;
import com.lorsanex.xana.model.BaseType;
import com.lorsanex.xana.model.TrendColumnData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class LanMuDataHelperTest {

    /**
     * Builds a column with every stored field set so the row can be written; only the id, the
     * order and the subscription flag differ between calls.
     */
    private static TrendColumnData column(String id, int order, boolean subscribed) {
        TrendColumnData data = new TrendColumnData();
        data.setOptionId(id);
        data.setOptionName("column " + id);
        data.setOptionType("1");
        data.setOptionUrl("");
        data.setIsFrom("0");
        data.setOrder(order);
        data.setSubcribe(subscribed);
        return data;
    }

    @Test
    public void insertAllReplacesTheTableInOrderAndReadsBySubscription() {
        LanMuDataHelper helper = new LanMuDataHelper(AppApplication.getInstance()).open();
        ArrayList<BaseType> first = new ArrayList<BaseType>();
        first.add(column("old", 0, true));
        // Seeds one row, "old", so the next write can show that earlier rows do not survive it.
        helper.insertAllColumnDatas("_trend_column_info", first, true);

        ArrayList<BaseType> columns = new ArrayList<BaseType>();
        columns.add(column("c", 2, true));
        columns.add(column("a", 0, true));
        columns.add(column("b", 1, false));
        // The columns go in out of order (c=2, a=0, b=1). The counts below leave no room for
        // "old", so this write must replace the table.
        helper.insertAllColumnDatas("_trend_column_info", columns, true);

        // The argument 1 selects subscribed columns. They come back as a then c, ascending by
        // order 0 and 2, not in insertion order.
        ArrayList<TrendColumnData> subscribed = helper.getTrendSectionsListInfo(1);
        assertEquals(2, subscribed.size());
        assertEquals("a", subscribed.get(0).getOptionId());
        assertEquals("c", subscribed.get(1).getOptionId());
        ArrayList<TrendColumnData> unsubscribed = helper.getTrendSectionsListInfo(0);
        assertEquals(1, unsubscribed.size());
        assertEquals("b", unsubscribed.get(0).getOptionId());
        // The argument -1 is expected to skip the subscription filter and return all three rows.
        assertEquals(3, helper.getTrendSectionsListInfo(-1).size());
        helper.close();
    }
}
