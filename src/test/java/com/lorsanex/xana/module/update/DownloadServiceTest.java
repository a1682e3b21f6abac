/*
 * Runs DownloadService under Robolectric and checks both outcomes of an apk download. A successful
 * download leaves the file in the app's external downloads folder. It also leaves a finished
 * notification whose tap opens an install view through the file provider. A URL with no file
 * behind it leaves no notification under that id. Server setup through TestUtil happens once,
 * before either test.
 */
package com.lorsanex.xana.module.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.lorsanex.xana.AppApplication;
import com.lorsanex.xana.R;
import com.lorsanex.xana.TestUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    /**
     * Runs once for the whole class, so both tests share the same server and file provider setup.
     */
    @BeforeClass
    public static void startServer() {
        TestUtil.server();
        TestUtil.clearFileProviderCache();
    }

    @Test
    public void downloadReachesItsFileAndTheNotificationOffersToInstallIt() throws Exception {
        AppApplication app = AppApplication.getInstance();
        final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The extras "what" and "url" are the service's only inputs here. The URL ends in
        // xana.apk, yet the file is expected as cnstock.apk, so the saved name does not come from
        // the URL.
        Intent intent = new Intent(app, DownloadService.class)
                .putExtra("what", "apk")
                .putExtra("url", "http://update.example/release/xana.apk");
        // startCommand(0, 1) delivers the intent with flags 0 and start id 1. The download carries
        // on after this call returns, hence the wait below.
        Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);

        // Polls until the notification under the notification_item id carries FLAG_AUTO_CANCEL. An
        // earlier notification under the same id without that flag does not end the wait.
        TestUtil.waitFor(() -> {
            Notification n = shadowOf(manager).getNotification(R.layout.notification_item);
            return n != null && (n.flags & Notification.FLAG_AUTO_CANCEL) != 0;
        });
        File apk = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "cnstock.apk");
        // The file is compared byte for byte, so any change in what gets written, even extra
        // trailing bytes, fails the test.
        assertArrayEquals(new byte[]{'P', 'K', 5, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                Files.readAllBytes(apk.toPath()));

        Notification done = shadowOf(manager).getNotification(R.layout.notification_item);
        assertNotNull(done.contentIntent);
        // getSavedIntent reads the Intent the PendingIntent was built from, without firing it.
        Intent install = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The URI is the provider authority, then the "download" path name, then the file name.
        // Renaming the provider paths or the saved file breaks this check.
        assertEquals("content://com.lorsanex.xana.fileprovider/download/cnstock.apk", install.getData().toString());
    }

    @Test
    public void aDownloadThatFailsOffersNothingToInstall() {
        TestUtil.clearFileProviderCache();
        AppApplication app = AppApplication.getInstance();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // the stand-in has no such file
        Robolectric.buildService(DownloadService.class, new Intent(app, DownloadService.class).putExtra("what", "apk")
                .putExtra("url", "http://update.example/release/notes")).create().startCommand(0, 1);
        // Nothing is expected to happen, so there is no condition to poll. The test lets pending
        // work run for a fixed time and then checks that no notification was posted under the id.
        TestUtil.settle(2000);
        assertNull(shadowOf(manager).getNotification(R.layout.notification_item));
    }
}
