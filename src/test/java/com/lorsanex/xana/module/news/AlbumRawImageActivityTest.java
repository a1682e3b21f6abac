/*
 * Checks AlbumRawImageActivity from opening to saving. The activity is opened with a picture URL
 * in the "extra" extra. It must show the fixed header title, load the picture at screen width,
 * and, after a tap on the save button, write a non-empty file under the public Pictures directory
 * and show a toast. Loading and saving finish asynchronously, so the test polls with
 * TestUtil.waitFor and moves the main looper's clock by hand.
 */
package com.lorsanex.xana.module.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsanex.xana.AppApplication;
import com.lorsanex.xana.R;
import com.lorsanex.xana.TestUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AlbumRawImageActivityTest {

    @Test
    public void showsThePictureAndSavesIt() {
        TestUtil.server();
        // The saved file is expected under the public Pictures directory, so external storage is
        // reported as mounted before the activity is built.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent intent = new Intent(AppApplication.getInstance(), AlbumRawImageActivity.class)
                .putExtra("extra", "http://img.example/p/1002.jpg");
        // setup() drives the activity through create, start and resume, so its views exist and the
        // load has been requested when the header is read.
        final AlbumRawImageActivity activity = Robolectric.buildActivity(AlbumRawImageActivity.class, intent).setup().get();
        assertEquals(activity.getString(R.string.view_pictures),
                ((TextView) activity.findViewById(R.id.head_title)).getText().toString());
        // Picasso hands its results over in batches 200 ms apart, on the clock the looper moves
        TestUtil.waitFor(() -> {
            // Each poll moves the looper clock 100 ms, so two polls cover one Picasso batch.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return ((ImageView) activity.findViewById(R.id.corp_imageview)).getDrawable() != null;
        });
        // scaled to the screen's width (the error picture would not be)
        ImageView photo = (ImageView) activity.findViewById(R.id.corp_imageview);
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels,
                ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());

        // Saving runs in the background, so the wait below ends on the toast rather than on the
        // file.
        activity.findViewById(R.id.news_content_head_save).performClick();
        TestUtil.waitFor(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast()));
        // The expected name is the URL's last segment with ".jpg" appended, so "1002.jpg" becomes
        // "1002.jpg.jpg" in a "com.lorsanex.xana" folder.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "com.lorsanex.xana/1002.jpg.jpg");
        // Length rather than existence is checked, so an empty file still fails.
        assertTrue(saved.length() > 0);
    }
}
