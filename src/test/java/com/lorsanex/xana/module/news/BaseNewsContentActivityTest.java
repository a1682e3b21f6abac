/*
 * Exercises BaseNewsContentActivity through intents shaped like the ones the news list adapters
 * send. The static helpers build such an intent, bring an activity to resumed, and read the
 * WebView's last loaded URL through its Robolectric shadow; the special and video tests reuse
 * them. The tests cover how the article link is marked, the style script sent after a page
 * finishes, handing picture links to the viewer, thread shutdown on destroy, the favourite toggle
 * stored through NewsContentHelper, like toasts, and the comment and share buttons.
 */
package com.lorsanex.xana.module.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.lorsanex.xana.AppApplication;
import com.lorsanex.xana.R;
import com.lorsanex.xana.TestUtil;
import com.lorsanex.xana.common.share.SocialShareActivity;
import com.lorsanex.xana.db.NewsContentHelper;
import com.lorsanex.xana.module.comment.CommentActivity;
import com.lorsanex.xana.module.login.LoginActivity;
import com.lorsanex.xana.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class BaseNewsContentActivityTest {

    /** The extras the list adapters send. */
    static Intent article(Class<?> screen, String docId, String linkUrl) {
        Intent intent = new Intent(AppApplication.getInstance(), screen);
        intent.putExtra("DocID", docId);
        // The title is derived from the id, so "1003" gives "title 1003", which the favourite and
        // share assertions look for.
        intent.putExtra("Title", "title " + docId);
        intent.putExtra("LinkUrl", linkUrl);
        intent.putExtra("picLink", "http://img.example/p/" + docId + ".jpg");
        return intent;
    }

    /**
     * Each call builds a fresh activity and nothing here destroys the earlier ones, so one test
     * can hold several screens at once.
     */
    static BaseNewsContentActivity open(Intent intent) {
        return Robolectric.buildActivity(BaseNewsContentActivity.class, intent).setup().get();
    }

    static String loadedUrl(android.app.Activity activity) {
        // This is the argument of the most recent loadUrl call, so after the page-finished
        // callback it returns the injected javascript: URL instead of the article link.
        return shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void loadsTheLinkMarkedForTheAppAndStylesThePageFromThePreferences() {
        // A big font and the photo toggle are set before the activity opens, so both show up in
        // the style script checked below.
        SharedPreferencesUtil.saveString("font", "big");
        AppApplication.getInstance().getSharedPreferences(SharedPreferencesUtil.FILE_NAME, Context.MODE_PRIVATE)
                .edit().putBoolean("photoToggle", true).commit();
        BaseNewsContentActivity activity = open(article(BaseNewsContentActivity.class, "1001",
                "http://www.news.example/a/1001.html"));
        assertEquals("http://www.news.example/a/1001.html?app", loadedUrl(activity));

        WebView webView = (WebView) activity.findViewById(R.id.webView);
        // The shadow WebView loads nothing, so the client's page-finished callback is called by
        // hand; it answers with another loadUrl carrying the style script.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, loadedUrl(activity));
        String style = loadedUrl(activity);
        assertTrue(style.startsWith("javascript:"));
        assertTrue(style.contains("'ulev2 f-wei'") && style.contains("'ulev01'"));
        assertTrue(style.contains("img.style.display = 'none'"));

        // a link with a query gets "&app"; English hides comment and share, comment=false hides like
        SharedPreferencesUtil.saveInt("language", 0);
        Intent intent = article(BaseNewsContentActivity.class, "1002", "http://www.news.example/a/1002.html?from=list");
        intent.putExtra("comment", false);
        activity = open(intent);
        // Because the link already has a query, the marker is appended with "&": "?from=list"
        // becomes "?from=list&app".
        assertEquals("http://www.news.example/a/1002.html?from=list&app", loadedUrl(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.news_content_comment).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.news_content_share).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.news_content_like).getVisibility());
    }

    @Test
    public void aPictureLinkOpensTheViewerAndTheArticleStays() {
        BaseNewsContentActivity activity = open(article(BaseNewsContentActivity.class, "1005",
                "http://www.news.example/a/1005.html"));
        WebView webView = (WebView) activity.findViewById(R.id.webView);
        // Returning true means the WebView does not navigate. The picture URL goes to
        // AlbumRawImageActivity as its "extra", the same extra the viewer test sends.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://img.example/p/1005.jpg"));
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlbumRawImageActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("http://img.example/p/1005.jpg", viewer.getStringExtra("extra"));
    }

    @Test
    public void closingTheScreenEndsItsQueueThreads() {
        // The thread set is taken before the screen exists, so threadsSince returns only threads
        // this screen started.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<BaseNewsContentActivity> screen = Robolectric.buildActivity(BaseNewsContentActivity.class,
                article(BaseNewsContentActivity.class, "1006", "http://www.news.example/a/1006.html")).setup();
        // The screen's threads are considered started once every new thread is WAITING, meaning
        // each is blocked with nothing to do.
        TestUtil.waitFor(() -> TestUtil.threadsSince(before).stream().allMatch(t -> t.getState() == Thread.State.WAITING));
        // The list is fixed here, so threads started after this point do not enter the count
        // below.
        List<Thread> running = TestUtil.threadsSince(before);
        screen.pause().stop().destroy();
        // its queue's cache thread and four network threads
        TestUtil.waitFor(() -> running.stream().filter(t -> !t.isAlive()).count() == 5);
    }

    @Test
    public void favouriteGoesOnAndOff() {
        Intent intent = article(BaseNewsContentActivity.class, "1003", "http://www.news.example/a/1003.html");
        BaseNewsContentActivity activity = open(intent);
        TextView label = (TextView) activity.findViewById(R.id.news_content_collection_text);
        assertEquals(activity.getString(R.string.collection), label.getText().toString());

        // The row and its icon (tapped further down) both toggle the favourite, so either view can
        // be used.
        activity.findViewById(R.id.news_content_collection).performClick();
        // The helper opens its own connection to the favourites store, separate from the
        // activity's.
        NewsContentHelper helper = new NewsContentHelper(activity).open();
        assertTrue(helper.select("1003"));
        // The stored title comes from the intent's "Title" extra.
        assertEquals("title 1003", helper.getSectionsListInfo(1).get(0).getTitle());
        assertEquals(activity.getString(R.string.cancel_collection), label.getText().toString());
        // a new screen for the same article starts as a favourite
        TextView again = (TextView) open(intent).findViewById(R.id.news_content_collection_text);
        assertEquals(activity.getString(R.string.cancel_collection), again.getText().toString());

        // A second toggle removes the entry and resets the label.
        activity.findViewById(R.id.news_content_collection_img).performClick();
        assertFalse(helper.select("1003"));
        assertEquals(activity.getString(R.string.collection), label.getText().toString());
        helper.close();
    }

    @Test
    public void aLikeThenARepeatLike() {
        TestUtil.server();
        final BaseNewsContentActivity activity = open(article(BaseNewsContentActivity.class, "9501",
                "http://www.news.example/a/9501.html"));
        // The first like gets like_success. The second, made through the icon, gets repeat_like
        // because the same doc id was already liked.
        activity.findViewById(R.id.news_content_like).performClick();
        TestUtil.waitFor(() -> activity.getString(R.string.like_success).equals(ShadowToast.getTextOfLatestToast()));
        activity.findViewById(R.id.news_content_like_img).performClick();
        TestUtil.waitFor(() -> activity.getString(R.string.repeat_like).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void commentNeedsATokenAndShareTakesTitleAndLink() {
        BaseNewsContentActivity activity = open(article(BaseNewsContentActivity.class, "1004",
                "http://www.news.example/a/1004.html"));
        // With no token stored, the comment button sends the user to LoginActivity instead.
        activity.findViewById(R.id.news_content_comment).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        SharedPreferencesUtil.saveString("token", "tk1004");
        // Once a token is saved, the icon opens CommentActivity with the doc id as "contentId".
        activity.findViewById(R.id.news_content_comment_img).performClick();
        Intent comment = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), comment.getComponent().getClassName());
        assertEquals("1004", comment.getStringExtra("contentId"));

        activity.findViewById(R.id.news_content_share).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(SocialShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("title 1004", share.getStringExtra("Title"));
        // The shared link keeps the "?app" marker, unlike the special screen's share.
        assertEquals("http://www.news.example/a/1004.html?app", share.getStringExtra("ShareUrl"));
    }
}
