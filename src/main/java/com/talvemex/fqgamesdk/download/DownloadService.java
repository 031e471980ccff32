/*
 * Downloads a file from a URL passed in the start intent through the system DownloadManager, and
 * when that download succeeds it opens the package installer on the saved file and stops itself.
 * onCreate registers a receiver for download-completion broadcasts. onStartCommand reads the URL
 * on a worker thread and enqueues the request. The receiver's callback then looks up the stored
 * downloadId to check the status. The URL, the manager and the id are instance fields shared by
 * the enqueue step and the completion step, so completion handling relies on startDownload having
 * run first.
 */
package com.talvemex.fqgamesdk.download;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import com.talvemex.fqgamesdk.utils.AppHelper;

import java.io.File;

public class DownloadService extends Service {

    private String downloadUrl;
    private DownloadManager downloadManager;
    private long downloadId;

    /**
     * Receives every completed-download broadcast on the device, not only this service's;
     * onDownloadComplete narrows the query to downloadId.
     */
    private BroadcastReceiver completionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onDownloadComplete();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(completionReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                downloadUrl = intent.getStringExtra(AppHelper.getString(AppHelper.getResId("key_download_url", "string")));
                startDownload();
            }
        }).start();

        // Not sticky, so if the process is killed the service is not recreated and the start
        // intent with its URL is not redelivered.
        return START_NOT_STICKY;
    }

    private void startDownload() {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
        request.setAllowedOverRoaming(false);
        String mimeString = MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(downloadUrl));
        request.setMimeType(mimeString);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setVisibleInDownloadsUi(true);
        // The file name is the URL's last path segment including its leading slash, e.g.
        // ".../files/game.apk" gives "/game.apk"; onDownloadComplete rebuilds the same path from
        // downloadUrl to find the file.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, downloadUrl.substring(downloadUrl.lastIndexOf("/")));
        downloadManager = (DownloadManager) AppHelper.getContext().getSystemService(DOWNLOAD_SERVICE);
        downloadId = downloadManager.enqueue(request);
    }

    private void onDownloadComplete() {
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);
        // An empty cursor or a status other than successful skips the install and leaves the
        // service running; the cursor is closed either way.
        if (cursor.moveToFirst()) {
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            if (DownloadManager.STATUS_SUCCESSFUL == status) {
                String fileName = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                        .getAbsolutePath() + File.separator
                        + downloadUrl.substring(downloadUrl.lastIndexOf("/"));
                installApk(new File(fileName));
                stopSelf();
            }
        }
        cursor.close();
    }

    private void installApk(File file) {
        if (file.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(AppHelper.getContext(), AppHelper.getContext().getPackageName() + ".fileprovider",
                        file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                uri = Uri.fromFile(file);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            AppHelper.getContext().startActivity(intent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(completionReceiver);
    }
}
