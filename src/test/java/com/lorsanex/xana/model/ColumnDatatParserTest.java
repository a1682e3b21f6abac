/*
 * Parses a JSON array of two columns. It checks that both come back, in array order, as sub nodes
 * of the returned root, with defaults filled in for fields the JSON leaves out.
 */
package com.lorsanex.xana.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ColumnDatatParserTest {

    @Test
    public void everyColumnOfTheArrayIsKeptInOrder() throws Exception {
        // parse returns the base type, so the result is cast to TrendColumnData to reach its sub
        // nodes.
        TrendColumnData root = (TrendColumnData) new ColumnDatatParser().parse(
                "[{\"optionId\":\"11171075\",\"optionName\":\"互动回音\",\"optionType\":\"1\"},"
                        + "{\"optionId\":\"11171057\",\"optionName\":\"机构介绍\"}]");
        ArrayList<TrendColumnData> columns = root.getSubNode();
        assertEquals(2, columns.size());
        assertEquals("互动回音", columns.get(0).getOptionName());
        assertEquals("11171057", columns.get(1).getOptionId());
        // The second object has no optionType, order, isFrom or subscription. It gets an empty
        // type, order 1 (matching its place in the array), "0" for isFrom, and false.
        assertEquals("", columns.get(1).getOptionType());
        assertEquals(1, columns.get(1).getOrder());
        assertEquals("0", columns.get(1).getIsFrom());
        assertFalse(columns.get(1).getSubcribe());
    }
}
