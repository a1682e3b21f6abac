/*
 * Checks VideoContentActivity opened with the extras a home-list video item sends. The screen
 * shows the title and a time line built from the publish time and author. A tap on the title image
 * starts FullVideoActivity, which is built from that intent and must play the video URL. The
 * favourite toggle persists across screens, and the stored link reopens as an ordinary marked
 * article.
 */
package com.lorsanex.xana.module.news;

import static com.lorsanex.xana.module.news.BaseNewsContentActivityTest.loadedUrl;
import static com.lorsanex.xana.module.news.BaseNewsContentActivityTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;
import android.widget.VideoView;

import com.lorsanex.xana.AppApplication;
import com.lorsanex.xana.R;
import com.lorsanex.xana.common.video.FullVideoActivity;
import com.lorsanex.xana.db.NewsContentHelper;
import com.lorsanex.xana.model.FavoriteBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoContentActivityTest {

    /** The extras NewsHomeAdapter.jumpVideoActivity sends. */
    private static VideoContentActivity video() {
        // Every call builds and resumes a new activity with the same extras, so two calls give two
        // independent screens over one favourites store.
        Intent intent = new Intent(AppApplication.getInstance(), VideoContentActivity.class);
        intent.putExtra("videoLink", "http://media.example/v/3301.mp4");
        intent.putExtra("DocID", "3301");
        intent.putExtra("Title", "航拍雄安");
        intent.putExtra("LinkUrl", "http://www.news.example/a/3301.html");
        intent.putExtra("picLink", "http://img.example/p/3301.jpg");
        intent.putExtra("author", "新区宣传部");
        intent.putExtra("pubTime", "2018-04-20 13:00:00");
        intent.putExtra("summary", "从空中看新区");
        // videoLink is the only extra specific to video; the rest match the article helper's keys.
        return Robolectric.buildActivity(VideoContentActivity.class, intent).setup().get();
    }

    @Test
    public void theTitleImagePlaysTheVideoInFullVideoActivity() {
        VideoContentActivity activity = video();
        assertEquals("航拍雄安", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        // The time line is pubTime, four spaces, then author.
        assertEquals("2018-04-20 13:00:00    新区宣传部", ((TextView) activity.findViewById(R.id.time)).getText().toString());

        activity.findViewById(R.id.image).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullVideoActivity.class.getName(), play.getComponent().getClassName());

        // The started intent is turned into a real FullVideoActivity to check what it plays, not
        // only which class was started.
        FullVideoActivity player = Robolectric.buildActivity(FullVideoActivity.class, play).setup().get();
        ShadowVideoView videoView = shadowOf((VideoView) player.findViewById(R.id.video));
        // The URI is the "videoLink" extra passed through unchanged.
        assertEquals("http://media.example/v/3301.mp4", videoView.getVideoURIString());
        // START means start() was called on the VideoView once it was set up.
        assertEquals(ShadowVideoView.START, videoView.getCurrentVideoState());
        assertEquals("航拍雄安", ((TextView) player.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void aSavedFavouriteShowsAsSavedAndTheTapRemovesIt() {
        // Saved on one screen and read by the next, which shows that the label comes from the
        // store and not from the screen's own state.
        video().findViewById(R.id.news_content_collection).performClick();
        VideoContentActivity again = video();
        TextView label = (TextView) again.findViewById(R.id.news_content_collection_text);
        assertEquals(again.getString(R.string.cancel_collection), label.getText().toString());

        // A tap on a screen that opened as a favourite removes the entry.
        again.findViewById(R.id.news_content_collection).performClick();
        NewsContentHelper helper = new NewsContentHelper(again).open();
        assertFalse(helper.select("3301"));
        helper.close();
        assertEquals(again.getString(R.string.collection), label.getText().toString());
    }

    @Test
    public void aFavouriteKeepsTheLinkItOpensWith() {
        VideoContentActivity activity = video();
        activity.findViewById(R.id.news_content_collection).performClick();
        NewsContentHelper helper = new NewsContentHelper(activity).open();
        FavoriteBean favorite = helper.getSectionsListInfo(1).get(0);
        helper.close();
        assertEquals("3301", favorite.getDocId());
        // opened from the favourites list as FavoriteNewsAdapter does
        Intent intent = BaseNewsContentActivityTest.article(BaseNewsContentActivity.class, "3301", favorite.getLinkUrl());
        // The stored link reopens with a single "?app", so it was stored without the marker.
        assertEquals("http://www.news.example/a/3301.html?app", loadedUrl(open(intent)));
    }
}
