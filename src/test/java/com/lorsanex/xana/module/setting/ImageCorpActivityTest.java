/*
 * Drives the avatar crop screen and the album crop screen under Robolectric. setUp writes a blank
 * 600 by 900 JPEG into the app cache directory and makes the shadowed ActivityManager report GL ES
 * 2.0, so each test has a real picture to open. The first test signs in and checks that the image
 * first shows unscaled. It then drags the image, turns it with the filter row and confirms.
 * Finally it signs in again and compares the avatar served at the stored address with the crop
 * file. The second test checks the album screen's first filter entry and the toast for a path that
 * does not exist.
 */
package com.lorsanex.xana.module.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.lorsanex.xana.AppApplication;
import com.lorsanex.xana.R;
import com.lorsanex.xana.TestUtil;
import com.lorsanex.xana.module.login.LoginActivity;
import com.lorsanex.xana.module.login.LoginManager;
import com.lorsanex.xana.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ImageCorpActivityTest {

    /**
     * Blank JPEG rebuilt by setUp for each test; its absolute path goes to the crop screens in the
     * image_path_loc extra, and its parent directory is reused to build a path to a file that does
     * not exist.
     */
    private File picture;

    @Before
    public void setUp() throws Exception {
        TestUtil.server();
        // the device reports OpenGL ES 2.0, which GPUImage asks for
        ConfigurationInfo gl = new ConfigurationInfo();
        // reqGlEsVersion keeps the major version in the upper 16 bits and the minor in the lower
        // 16, so 0x20000 reads as 2.0.
        gl.reqGlEsVersion = 0x20000;
        // Set on the application's ActivityManager shadow, so any getDeviceConfigurationInfo call
        // made by the app returns this value.
        shadowOf((ActivityManager) AppApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(gl);
        picture = new File(AppApplication.getInstance().getCacheDir(), "album.jpeg");
        // Written through ImageIO so the file is a decodable JPEG of known size rather than
        // arbitrary bytes.
        ImageIO.write(new BufferedImage(600, 900, BufferedImage.TYPE_INT_RGB), "jpeg", picture);
    }

    /**
     * Logs out first so the login always starts from a signed-out state, then blocks until the
     * token preference is non-empty. The second call in the upload test relies on this to read the
     * profile again, including the new avatar address.
     */
    private static void signIn() {
        LoginActivity.logout();
        LoginManager.getInstance().login("reader", "reader2018");
        TestUtil.waitFor(() -> !SharedPreferencesUtil.readString("token", "").isEmpty());
    }

    @Test
    public void dragRotateCropAndUploadAndTheNextSignInGivesTheNewAvatar() throws Exception {
        signIn();
        // The extras carry the picture path, crop type 1 (the same type the profile's chooser
        // sends) and the no-filter flag that decides which filter row is shown.
        Intent intent = new Intent(AppApplication.getInstance(), ImageCorpActivity.class)
                .putExtra("image_path_loc", picture.getAbsolutePath()).putExtra("corp_type", 1)
                .putExtra("corp_type_nofilter", true);
        final ImageCorpActivity activity = Robolectric.buildActivity(ImageCorpActivity.class, intent).setup().get();
        final ImageView image = (ImageView) activity.findViewById(R.id.corp_imageview);
        // The view switches to MATRIX scale type once the picture has been decoded and placed, so
        // waiting for it avoids reading a matrix from before the picture arrived.
        TestUtil.waitFor(() -> image.getScaleType() == ImageView.ScaleType.MATRIX);
        // Copied so the comparisons below start from the matrix as it was before the drag.
        Matrix fitted = new Matrix(image.getImageMatrix());
        assertUnzoomed(fitted);

        // drag by 20 px
        touch(image, MotionEvent.ACTION_DOWN, 100, 100);
        // A 20 px move along x with none along y; the expected matrix is the fitted one translated
        // by exactly that, so the drag must add no scaling or vertical shift.
        touch(image, MotionEvent.ACTION_MOVE, 120, 100);
        touch(image, MotionEvent.ACTION_UP, 120, 100);
        Matrix dragged = new Matrix(fitted);
        dragged.postTranslate(20, 0);
        // Matrix.equals compares all nine values exactly, with no tolerance.
        assertEquals(dragged, image.getImageMatrix());

        // the filter row (shown for corp_type_nofilter) has one entry: it turns the picture a quarter
        GridView filters = (GridView) activity.findViewById(R.id.horizontal_grid);
        assertEquals(View.VISIBLE, filters.getVisibility());
        assertEquals(1, filters.getCount());
        // After a quarter turn the cosine term held in MSCALE_X is 0 whatever the scale (cos 90°
        // times s is 0), which is why only that value is checked.
        filters.performItemClick(null, 0, 0);
        float[] v = new float[9];
        image.getImageMatrix().getValues(v);
        assertEquals(0f, v[Matrix.MSCALE_X], 0.001f);

        // The screen finishes only after the confirm has done its work, and the latest toast must
        // be the avatar-change success text.
        activity.findViewById(R.id.confirm_tv).performClick();
        TestUtil.waitFor(() -> activity.isFinishing());
        assertEquals(activity.getString(R.string.profile_change_avatar_success), ShadowToast.getTextOfLatestToast());
        // Crop files are named icon_ followed by digits; exactly one must exist and be non-empty,
        // so a second crop left behind would also fail the test.
        File[] crops = activity.getFilesDir().listFiles((d, name) -> name.matches("icon_\\d+\\.jpeg"));
        assertEquals(1, crops.length);
        assertTrue(crops[0].length() > 0);

        // Signing in again reads the profile anew; the avatar preference must point at the
        // headpicture endpoint, and the bytes served there must equal the saved crop file byte for
        // byte.
        signIn();
        String avatar = SharedPreferencesUtil.readString("avatar", "");
        assertTrue(avatar, avatar.startsWith("http://user.portal.example/servlet/user/headpicture?id="));
        try (InputStream in = new URL(avatar).openStream()) {
            assertArrayEquals(Files.readAllBytes(crops[0].toPath()), in.readAllBytes());
        }
    }

    @Test
    public void theAlbumScreenOpensWithTheOriginalFilterAndAMissingPictureIsToasted() {
        // The album screen uses the same image view and filter row ids as the avatar crop screen,
        // so the same waits and matrix checks apply.
        Intent intent = new Intent(AppApplication.getInstance(), AlbumCropImageActivity.class)
                .putExtra("image_path_loc", picture.getAbsolutePath());
        AlbumCropImageActivity activity = Robolectric.buildActivity(AlbumCropImageActivity.class, intent).setup().get();
        final ImageView image = (ImageView) activity.findViewById(R.id.corp_imageview);
        TestUtil.waitFor(() -> image.getScaleType() == ImageView.ScaleType.MATRIX);
        assertUnzoomed(image.getImageMatrix());
        GridView filters = (GridView) activity.findViewById(R.id.horizontal_grid);
        assertEquals("original", ((com.lorsanex.xana.model.imagefilter.FilterEntity) filters.getItemAtPosition(0)).mFilterClassName);
        // Choosing the original entry must leave the screen open.
        filters.performItemClick(null, 0, 0);
        assertFalse(activity.isFinishing());

        // The same intent with a path that does not exist, opened in the avatar crop screen, must
        // only end in the error toast read below.
        intent.putExtra("image_path_loc", new File(picture.getParent(), "gone.jpeg").getAbsolutePath());
        Robolectric.buildActivity(ImageCorpActivity.class, intent).setup();
        assertEquals("图片地址错误", ShadowToast.getTextOfLatestToast());
    }

    /** Decoded to the view's width, the picture is shown at its own size, not at the placeholder's scale. */
    private static void assertUnzoomed(Matrix matrix) {
        float[] v = new float[9];
        matrix.getValues(v);
        assertEquals(1f, v[Matrix.MSCALE_X], 0.001f);
        assertEquals(1f, v[Matrix.MSCALE_Y], 0.001f);
    }

    /**
     * Builds a single-pointer event whose down time and event time are both now, dispatches it
     * straight to the view, and recycles it because MotionEvent.obtain takes events from a shared
     * pool.
     */
    private static void touch(ImageView view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }
}
