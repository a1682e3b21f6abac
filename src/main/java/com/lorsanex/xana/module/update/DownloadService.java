/*
 * Downloads an APK in a background IntentService and shows its progress in a custom notification.
 * onHandleIntent hands an "apk" command to downloadApk, which posts an ongoing notification
 * through createNotification, starts the run callback on the main-thread Handler, and then streams
 * the file on the worker thread. The loop and the callback share mDownloadCount and mUpdateCount:
 * the loop writes them and the callback reads them every 200 ms to redraw speed and percent. On
 * success downFinish turns the same notification, kept under the id R.layout.notification_item,
 * into a tap-to-install entry; on failure the notification is cancelled.
 */
package com.lorsanex.xana.module.update;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.support.v7.app.NotificationCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.lorsanex.xana.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

public class DownloadService extends IntentService {
    /**
     * Delay in milliseconds between progress redraws; the divisor 204.8 in run depends on it,
     * since 1024 bytes per KB times 200/1000 s gives 204.8, so changing one requires changing the
     * other.
     */
    private static final int UPDATE_INTERVAL = 200;
    private RequestQueue mQueue;
    /**
     * Percent done, 0 to 100 for a complete download; run stops rescheduling itself once it
     * reaches 100.
     */
    private int mUpdateCount = 0;
    /**
     * Total bytes written so far, updated by the download loop and read by run to work out speed.
     */
    private long mDownloadCount = 0;
    /**
     * Value of mDownloadCount at the previous redraw, so the difference is the bytes received
     * during one interval.
     */
    private long mPreCount = 0;


    private NotificationManager mNotificationManager;
    private android.app.Notification mNotification;
    private NotificationCompat.Builder mBuilder;
    private RemoteViews mContentView;

    /**
     * Public no-argument constructor that Android uses to instantiate the service; the given name
     * becomes the name of the IntentService worker thread.
     */
    public DownloadService() {
        super("DownloadService");
    }

    public DownloadService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Only the "apk" command is handled; a missing or different value does nothing, and
        // calling equals on the literal keeps a null extra from throwing.
        String what = intent.getStringExtra("what");
        if ("apk".equals(what)) {
            String urlToDownload = intent.getStringExtra("url");
            downloadApk(urlToDownload);
        }
    }

    private void downloadApk(String urlToDownload) {
        // The target path is fixed, so each download replaces the previous file in the app's
        // external downloads directory.
        final File file = new File(getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "cnstock.apk");
        if (file.exists()) {
            file.delete();
        }
        try {
            // The notification must exist before run is posted, because run reads mContentView,
            // mNotification and mNotificationManager.
            createNotification();
            // Queues the first redraw on the main thread; from then on run reschedules itself
            // while the worker thread copies bytes.
            mHandler.post(run);

            URL url = new URL(urlToDownload);
            // Same path as file; the stream below also opens it with append set to false, so any
            // leftover content is truncated.
            final File newFile = new File(getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "cnstock.apk");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.connect();
            //获取文件大小
            int totalSize = connection.getContentLength();
            InputStream input = new BufferedInputStream(connection.getInputStream());
            OutputStream output = new FileOutputStream(newFile, false);
            byte data[] = new byte[1024];
            int count;
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
                mDownloadCount += count;
                // Computed in long arithmetic so large files do not overflow before the division;
                // for example 512000 of 1024000 bytes gives 51200000 / 1024000 = 50.
                mUpdateCount = (int) (mDownloadCount * 100 / totalSize);

            }
            output.flush();
            output.close();
            input.close();
            connection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
            // Nothing whole to install: the progress stops and its notification goes.
            mHandler.removeCallbacks(run);
            mNotificationManager.cancel(R.layout.notification_item);
            return;
        }

        // Reached only when the whole stream was copied without an exception.
        downFinish();


    }

    private void downFinish() {
        Intent pendIntent = new Intent(Intent.ACTION_VIEW);
        File apkFile = new File(getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "cnstock.apk");
        // getUriForFile needs a FileProvider registered under this authority whose paths cover the
        // downloads directory, otherwise it throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apkFile);
        pendIntent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI; NEW_TASK is needed because the
        // activity is launched from a service rather than from an activity.
        pendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // With request code 0 and FLAG_UPDATE_CURRENT, a later download refreshes the same pending
        // intent instead of creating another one.
        final PendingIntent contentIntent = PendingIntent.getActivity(this, 0, pendIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // From Lollipop on, the install intent is also attached as a non-urgent full-screen
        // intent; older versions only get a ticker text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setFullScreenIntent(contentIntent, false);
        } else {
            mBuilder.setTicker(getString(R.string.download_finish) + "，" + getString(R.string.click_to_install));
        }
        mContentView.setTextViewText(R.id.notificationTitle, getResources().getString(R.string.app_name) + getResources().getString(R.string.download_finish));
        mContentView.setTextViewText(R.id.notificationSpeed, getResources().getString(R.string.click_to_install));
        // mUpdateCount is shown as it stands, so after a complete download the bar reads 100%.
        mContentView.setTextViewText(R.id.notificationPercent, mUpdateCount + "%");
        mContentView.setProgressBar(R.id.notificationProgress, 100, mUpdateCount, false);

        mBuilder.setSmallIcon(R.mipmap.icon_app).setContent(mContentView);
        mNotification = mBuilder.build();
        // Assigning the flags outright drops the FLAG_ONGOING_EVENT set in createNotification, so
        // the finished entry can be swiped away and clears itself when tapped.
        mNotification.flags = android.app.Notification.FLAG_AUTO_CANCEL;
        mNotification.contentIntent = contentIntent;
        // Same id as the progress notification, so this replaces it instead of adding a second
        // entry.
        mNotificationManager.notify(R.layout.notification_item, mNotification);

    }

    /**
     * Opens the package installer for the downloaded file at once, using the same URI and flags as
     * downFinish but without going through a notification.
     */
    private void install() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File apkFile = new File(getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "cnstock.apk");
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apkFile);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        getApplication().startActivity(intent);
    }

    public void createNotification() {
        mBuilder = (NotificationCompat.Builder) new NotificationCompat.Builder(this)
                .setTicker(getString(R.string.app_name) + getString(R.string.is_downing))
                .setSmallIcon(R.mipmap.icon_app)
                .setWhen(System.currentTimeMillis());
        mNotification = mBuilder.build();
        // Ongoing, so the user cannot swipe it away while the download runs.
        mNotification.flags = android.app.Notification.FLAG_ONGOING_EVENT;
        // Custom layout holding speed, title, percent and a 0 to 100 progress bar; its layout id
        // also serves as the notification id for every notify and cancel in this class.
        mContentView = new RemoteViews(getPackageName(), R.layout.notification_item);
        mContentView.setTextViewText(R.id.notificationSpeed, "0K/s");
        mContentView.setTextViewText(R.id.notificationTitle, getString(R.string.app_name) + getString(R.string.is_downing));
        mContentView.setTextViewText(R.id.notificationPercent, "0%");
        mContentView.setProgressBar(R.id.notificationProgress, 100, 0, false);
        mNotification.contentView = mContentView;
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotificationManager.notify(R.layout.notification_item, mNotification);

    }

    /**
     * Finds the system's default notification title color by building an empty notification,
     * inflating its standard content view into a throwaway LinearLayout and reading the text color
     * of android.R.id.title.
     */
    private int getNotificationColor() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        android.app.Notification n = builder.build();
        View radioLayout = n.contentView.apply(this, new LinearLayout(this));
        int color = 0;
        ViewGroup ll = (ViewGroup) radioLayout;
        TextView titleTv = (TextView) ll.findViewById(android.R.id.title);
        color = titleTv.getCurrentTextColor();
        return color;
    }

    /**
     * Created when the service object is constructed on the main thread, so run executes on the
     * main looper while the download loop runs on the worker thread.
     */
    Handler mHandler = new Handler();
    Runnable run = new Runnable() {
        @Override
        public void run() {
            // Once the percent reaches 100 the callback neither redraws nor reschedules, which
            // leaves the final content to downFinish.
            if (mUpdateCount < 100) {
                DecimalFormat decimalFormat = new DecimalFormat("0.0");
                // bytes received during one interval converted to KB/s
                String speed = decimalFormat.format((mDownloadCount - mPreCount) / 204.8);
                // Example: 51200 bytes in one interval gives 51200 / 204.8 = 250.0 K/s; storing
                // the current total makes the next interval start from here.
                mPreCount = mDownloadCount;

                mContentView.setTextViewText(R.id.notificationSpeed, speed + "K/s");
                mContentView.setTextViewText(R.id.notificationPercent, mUpdateCount + "%");
                mContentView.setProgressBar(R.id.notificationProgress, 100, mUpdateCount, false);
                // Reassigning the views and calling notify again is what pushes the changed
                // RemoteViews to the visible notification.
                mNotification.contentView = mContentView;
                mNotificationManager.notify(R.layout.notification_item, mNotification);
                mHandler.postDelayed(run, UPDATE_INTERVAL);
            }
        }
    };

    @Override
    public void onDestroy() {
        // Drops any pending redraw, since IntentService destroys itself after onHandleIntent
        // returns and a queued callback could otherwise still fire afterwards.
        mHandler.removeCallbacks(run);
        super.onDestroy();
    }
}
