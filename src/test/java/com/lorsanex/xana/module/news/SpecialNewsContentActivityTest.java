/*
 * Checks SpecialNewsContentActivity with the shared article helpers. It loads the link marked with
 * "?app" and shows the title in its header. A favourite saved from it can be reopened in
 * BaseNewsContentActivity the way the favourites list does, and its share passes the unmarked
 * link.
 */
package com.lorsanex.xana.module.news;

import static com.lorsanex.xana.module.news.BaseNewsContentActivityTest.article;
import static com.lorsanex.xana.module.news.BaseNewsContentActivityTest.loadedUrl;
import static com.lorsanex.xana.module.news.BaseNewsContentActivityTest.open;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.lorsanex.xana.R;
import com.lorsanex.xana.common.share.SocialShareActivity;
import com.lorsanex.xana.db.NewsContentHelper;
import com.lorsanex.xana.model.FavoriteBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpecialNewsContentActivityTest {

    @Test
    public void pageFavouriteThatOpensFromTheFavouritesAndShare() {
        // The helper's intent is aimed at the special screen, and loadedUrl still works because
        // the layout uses the same WebView id.
        SpecialNewsContentActivity activity = Robolectric.buildActivity(SpecialNewsContentActivity.class,
                article(SpecialNewsContentActivity.class, "3501", "http://www.news.example/a/3501.html")).setup().get();
        assertEquals("http://www.news.example/a/3501.html?app", loadedUrl(activity));
        assertEquals("title 3501", ((TextView) activity.findViewById(R.id.head_title)).getText().toString());

        activity.findViewById(R.id.news_content_collection).performClick();
        NewsContentHelper helper = new NewsContentHelper(activity).open();
        // The favourite just saved is read back as the first entry of list 1.
        FavoriteBean favorite = helper.getSectionsListInfo(1).get(0);
        helper.close();
        assertEquals("3501", favorite.getDocId());
        // opened from the favourites list as FavoriteNewsAdapter does
        Intent intent = article(BaseNewsContentActivity.class, favorite.getDocId(), favorite.getLinkUrl());
        // The stored comment flag is passed on, as the favourites list does.
        intent.putExtra("comment", favorite.isComment());
        // Reopening gives "?app" exactly once, so the stored link carries no marker; a marked one
        // would give "?app&app".
        assertEquals("http://www.news.example/a/3501.html?app", loadedUrl(open(intent)));

        activity.findViewById(R.id.news_content_share_img).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(SocialShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("title 3501", share.getStringExtra("Title"));
        // Here the share link has no "?app", unlike BaseNewsContentActivity's share.
        assertEquals("http://www.news.example/a/3501.html", share.getStringExtra("ShareUrl"));
    }
}
