/*
 * Checks that a cursor opened on the search table keeps its count and values after an update on
 * that table runs through the same DaoBase while the cursor is still open and unread.
 */
package com.lorsanex.xana.db;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;

import com.lorsanex.xana.AppApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DaoBaseTest {

    @Test
    public void aCursorStaysReadableWhileTheDatabaseIsWritten() {
        DaoBase dao = new DaoBase(AppApplication.getInstance());
        ContentValues values = new ContentValues();
        values.put("SEARCH_HISTORY", "雄安");
        dao.insert(DaoBase.SEARCH_RECORD_TABLE_INFO, values);

        // The count of 1 below relies on the table starting empty in each Robolectric run, so the
        // single insert above is the only row.
        Cursor c = dao.select("select SEARCH_HISTORY from " + DaoBase.SEARCH_RECORD_TABLE_INFO);
        // The update runs between opening the cursor and reading it; the assertions expect the
        // cursor to be unaffected.
        dao.execSQL("update " + DaoBase.SEARCH_RECORD_TABLE_INFO + " set SEARCH_Flage = '1'");
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("雄安", c.getString(0));
        c.close();
    }
}
