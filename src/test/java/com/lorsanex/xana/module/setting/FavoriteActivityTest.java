/*
 * Stores favourites through NewsContentHelper and opens the favourites screen, which lists only
 * those matching the saved language, newest first. A row click starts the article screen with the
 * favourite's id, title, link and comment flag. With no favourites, the empty view shows and the
 * list is INVISIBLE.
 */
package com.lorsanex.xana.module.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lorsanex.xana.AppApplication;
import com.lorsanex.xana.R;
import com.lorsanex.xana.TestUtil;
import com.lorsanex.xana.db.NewsContentHelper;
import com.lorsanex.xana.model.FavoriteBean;
import com.lorsanex.xana.module.news.BaseNewsContentActivity;
import com.lorsanex.xana.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FavoriteActivityTest {

    /**
     * The picture link is always empty, which is why the preview image is hidden in the listed
     * row.
     */
    private static void favorite(NewsContentHelper helper, String docId, int fromEnglish) {
        FavoriteBean bean = new FavoriteBean();
        bean.setDocId(docId);
        bean.setTitle("title " + docId);
        bean.setPicLink("");
        bean.setLinkUrl("http://www.xiongan.gov.cn/" + docId + ".htm?app");
        bean.setComment(true);
        bean.setFromEnglish(fromEnglish);
        helper.insertNewsInfo(bean);
    }

    private static FavoriteActivity open() {
        final FavoriteActivity activity = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        // Ready means either the adapter is set or the empty view is up, whichever the data leads
        // to.
        TestUtil.waitFor(() -> ((RecyclerView) activity.findViewById(R.id.favorite_content)).getAdapter() != null
                || activity.findViewById(R.id.favorite_empty_view).getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void thisLanguagesFavouritesAreListedNewestFirstAndOpenTheirArticle() {
        NewsContentHelper helper = new NewsContentHelper(AppApplication.getInstance()).open();
        favorite(helper, "101", 1);
        favorite(helper, "102", 0);
        favorite(helper, "103", 1);
        helper.close();

        // no language saved: favourites count as Chinese
        FavoriteActivity activity = open();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.favorite_content);
        assertEquals(2, list.getAdapter().getItemCount());
        // A RecyclerView creates child rows only on layout, so it is measured and laid out before
        // getChildAt.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        View first = list.getChildAt(0);
        // 103 was inserted last and comes first, so the newest is on top.
        assertEquals("title 103", ((TextView) first.findViewById(R.id.news_title)).getText().toString());
        assertEquals(View.GONE, first.findViewById(R.id.favorite_news_preview_img).getVisibility());

        first.findViewById(R.id.favorite_news_layout).performClick();
        Intent article = shadowOf(activity).getNextStartedActivity();
        assertEquals(BaseNewsContentActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("103", article.getStringExtra("DocID"));
        assertEquals("title 103", article.getStringExtra("Title"));
        assertEquals("http://www.xiongan.gov.cn/103.htm?app", article.getStringExtra("LinkUrl"));
        // The favourite's comment flag is passed on to the article screen.
        assertTrue(article.getBooleanExtra("comment", false));

        SharedPreferencesUtil.saveInt("language", 0);
        list = (RecyclerView) open().findViewById(R.id.favorite_content);
        // With language 0 saved, only one of the three favourites is listed.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void noFavouritesShowTheEmptyView() {
        FavoriteActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.favorite_empty_view).getVisibility());
        // The list is hidden as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.favorite_content).getVisibility());
    }
}
