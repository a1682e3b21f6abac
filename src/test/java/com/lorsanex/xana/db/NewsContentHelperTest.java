/*
 * Tests the favourites store through NewsContentHelper: single inserts, lookup and delete by doc
 * id, and lists filtered by the fromEnglish flag. It also checks that a whole-list replace returns
 * false and leaves the earlier rows when one insert fails. Each test opens the helper before use
 * and closes it at the end.
 */
package com.lorsanex.xana.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorsanex.xana.AppApplication;
import com.lorsanex.xana.model.FavoriteBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class NewsContentHelperTest {

    /**
     * Builds a favourite from a doc id and a language flag. The link is derived from the id, so
     * the stored linkUrl can be checked on the way back.
     */
    private static FavoriteBean favorite(String docId, int fromEnglish) {
        FavoriteBean bean = new FavoriteBean();
        bean.setDocId(docId);
        bean.setTitle("title " + docId);
        bean.setPicLink("");
        bean.setLinkUrl("http://www.example/" + docId + ".htm");
        bean.setComment(false);
        bean.setFromEnglish(fromEnglish);
        return bean;
    }

    @Test
    public void favouritesAreStoredFoundDeletedAndListedByLanguageNewestFirst() {
        NewsContentHelper helper = new NewsContentHelper(AppApplication.getInstance()).open();
        helper.insertNewsInfo(favorite("1", 1));
        helper.insertNewsInfo(favorite("2", 0));
        helper.insertNewsInfo(favorite("3", 1));

        assertTrue(helper.select("1"));
        // Flag 1 matches favourites 1 and 3. The most recent insert, 3, is expected first, with
        // its comment flag and link read back unchanged.
        ArrayList<FavoriteBean> chinese = helper.getSectionsListInfo(1);
        assertEquals(2, chinese.size());
        assertEquals("3", chinese.get(0).getDocId());
        assertFalse(chinese.get(0).isComment());
        assertEquals("http://www.example/3.htm", chinese.get(0).getLinkUrl());
        assertEquals(1, helper.getSectionsListInfo(0).size());

        // After deleting 1, only favourite 3 remains under flag 1.
        helper.delete("1");
        assertFalse(helper.select("1"));
        assertEquals(1, helper.getSectionsListInfo(1).size());
        helper.close();
    }

    @Test
    public void aReplaceThatFailsKeepsTheOldFavourites() {
        NewsContentHelper helper = new NewsContentHelper(AppApplication.getInstance()).open();
        ArrayList<FavoriteBean> old = new ArrayList<FavoriteBean>();
        old.add(favorite("1", 1));
        // Seeds the table with favourite 1; true is the helper's report that the replace
        // succeeded.
        assertTrue(helper.insertAllNewsDatas(old, true));
        // the storage refuses the second row of the new list
        new DaoBase(AppApplication.getInstance()).getWritableDatabase().execSQL("CREATE TRIGGER refuse BEFORE INSERT ON "
                + DaoBase.FAVORITE_NEWS_TABLE_INFO + " WHEN NEW.DOC_ID = '3' BEGIN SELECT RAISE(ABORT, 'full'); END");
        // Favourite 2 is accepted by the trigger and 3 is refused, so the failure comes partway
        // through the list.
        ArrayList<FavoriteBean> next = new ArrayList<FavoriteBean>();
        next.add(favorite("2", 1));
        next.add(favorite("3", 1));

        // Expects false, and the checks below expect the whole replace to be undone: 1 is still
        // there and 2, inserted before the abort, is not kept.
        assertFalse(helper.insertAllNewsDatas(next, true));
        assertTrue(helper.select("1"));
        assertFalse(helper.select("2"));
        helper.close();
    }
}
