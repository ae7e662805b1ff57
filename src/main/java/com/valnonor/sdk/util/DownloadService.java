/*
 * A client binds with a "download_url" extra, and the service enqueues that file with the system
 * DownloadManager. Progress takes three hops. A ContentObserver on the downloads table starts a
 * two-second poll on one background thread. Each poll posts bytes and total size to a main-thread
 * Handler, which divides them for the registered ProgressListener. A completion broadcast stops
 * the polling, passes the file to AppUtils.installApk and then reports 1. onDestroy stops polling
 * and removes the receiver and the observer.
 */
package com.valnonor.sdk.util;

import aiqu.api.AppUtils;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Downloads an APK through DownloadManager, reports its progress and installs it when done.
 */
public class DownloadService extends Service {
    private static final String TAG = DownloadService.class.getSimpleName();
    private DownloadManager downloadManager;
    private DownloadObserver downloadObserver;
    private BroadcastReceiver receiver;
    /**
     * Id returned by enqueue. The poller queries it and the receiver compares broadcasts against
     * it; it stays 0 until a download starts.
     */
    private long downloadId;

    /**
     * Created in the DownloadObserver constructor, so it exists only once startDownload has run.
     * stopProgressPolling shuts it down permanently.
     */
    private ScheduledExecutorService scheduler;
    /**
     * Set by the first onChange so later table changes do not schedule extra pollers. It is never
     * reset.
     */
    private boolean polling;

    public interface ProgressListener {
        void onProgress(float progress);
    }
    private ProgressListener progressListener;

    public DownloadService() {

    }

    /**
     * Built without a Looper argument while the service is constructed on the main thread, so its
     * messages are handled on the main thread, moving poll results off the scheduler thread. Only
     * what == 1 with a known total is reported: arg1 524288 over arg2 1048576 gives 0.5. The -1
     * values for a missing row or an unknown total are dropped.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if ( progressListener != null && 1 == msg.what && msg.arg1 >= 0 && msg.arg2 > 0 ) {
                progressListener.onProgress(msg.arg1 / ((float)msg.arg2));
            }
        }
    };

    private Runnable progressPoller = new Runnable() {
        @Override
        public void run() {
            pollProgress();
        }
    };

    public class LocalBinder extends Binder {
        public DownloadService getService() {
            return DownloadService.this;
        }
    }
    private String downloadUrl;
    private LocalBinder binder;
    @Override
    public IBinder onBind(Intent intent) {
        // Binding reads the url and enqueues the download, then returns the binder so the client
        // can reach setProgressListener. Until a listener is set, progress messages are discarded.
        downloadUrl = intent.getStringExtra("download_url");
        startDownload(downloadUrl);
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The binder is created here so that onBind always has one to return.
        binder = new LocalBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Polling stops before the receiver and observer are removed, so no queued progress
        // message reaches the listener after destruction.
        stopProgressPolling();
        unregisterDownloadReceiver();
        unregisterDownloadObserver();
    }

    private void stopProgressPolling() {
        if ( scheduler != null && ! scheduler.isShutdown() ) {
            // After shutdown no new periodic run starts, and DownloadObserver.onChange sees
            // isShutdown and schedules nothing more.
            scheduler.shutdown();
        }
        if ( handler != null ) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void startDownload(String downloadUrl) {
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        downloadObserver = new DownloadObserver();
        registerDownloadObserver();
        // The request allows Wi-Fi or mobile data but not roaming and shows no notification. The
        // file goes to the app's external Downloads directory, named from AppUtils.getAppName plus
        // ".apk". The observer is registered before enqueue so that even the first table change
        // starts polling.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
        request.setAllowedOverRoaming(false);
        request.setVisibleInDownloadsUi(true);
        request.setDestinationInExternalFilesDir(getApplicationContext(), Environment.DIRECTORY_DOWNLOADS, AppUtils.getAppName(getApplicationContext()) + ".apk");
        downloadId = downloadManager.enqueue(request);
        registerDownloadReceiver();
    }

    private int[] queryDownloadStatus(long downloadId) {
        // The slots are bytes so far, total bytes and status. Without a matching row they stay -1,
        // -1, 0, which the Handler ignores.
        int[]  bytesAndStatus = new int[] { -1, -1, 0 };
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor cursor = null;
        try {
            cursor = downloadManager.query(query);
            if (cursor != null && cursor.moveToFirst()) {
                bytesAndStatus[0] = (int) cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                bytesAndStatus[1] = (int) cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                bytesAndStatus[2] = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
        } finally {
            // Closing in finally releases the cursor even when getColumnIndexOrThrow throws for a
            // missing column.
            if (cursor != null) {
                cursor.close();
            }
        }
        return bytesAndStatus;
    }

    private void registerDownloadReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.DOWNLOAD_COMPLETE");
        // A notification click also reaches onReceive but falls into the default case; only
        // DOWNLOAD_COMPLETE is acted on.
        intentFilter.addAction("android.intent.action.DOWNLOAD_NOTIFICATION_CLICKED");
        receiver = new DownloadCompleteReceiver();
        registerReceiver(receiver, intentFilter);
    }

    private void registerDownloadObserver() {
        if(downloadObserver != null) {
            getContentResolver().registerContentObserver(Uri.parse("content://downloads/my_downloads"), false, downloadObserver);
        }
    }

    private void unregisterDownloadReceiver() {
        if (receiver != null) {
            unregisterReceiver(receiver);
            // Clearing the field makes a second call do nothing instead of unregistering twice.
            receiver = null;
        }

    }

    private void unregisterDownloadObserver() {
        if (downloadObserver != null) {
            getContentResolver().unregisterContentObserver(downloadObserver);
        }
    }

    private void pollProgress() {
        int[] bytesAndStatus = queryDownloadStatus(downloadId);
        // The status travels as the message object and the Handler never reads it; arg1 and arg2
        // carry the byte counts.
        handler.sendMessage(handler.obtainMessage(1, bytesAndStatus[0], bytesAndStatus[1], bytesAndStatus[2]));
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    private class DownloadCompleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.msg("onReceive");
            long downloadApkId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            String action = intent.getAction();
            switch (action) {
                case DownloadManager.ACTION_DOWNLOAD_COMPLETE:
                    Logger.msg("onReceive2");
                    // Broadcasts for any other download id are ignored, and the -1 default for a
                    // missing id never matches.
                    if (downloadId == downloadApkId && downloadApkId != -1 && downloadManager != null) {
                        // getUriForDownloadedFile returns null when the download did not succeed.
                        // A failed download therefore stops polling but neither installs nor
                        // reports 1.
                        Uri uri = downloadManager.getUriForDownloadedFile(downloadId);
                        // Polling stops and queued messages are dropped before the final callback,
                        // so no stale fraction can arrive after 1.
                        stopProgressPolling();
                        if (uri != null) {
                            AppUtils.installApk(context,uri);
                        }
                        if (uri != null && progressListener != null) {
                            progressListener.onProgress(1f);
                        }
                    }
                    break;
                default:
                    break;
            }
        }

    }

    private class DownloadObserver extends ContentObserver {
        public DownloadObserver() {
            // Passing the Handler makes onChange run on the main thread, the only thread that
            // reads and sets polling.
            super(handler);
            scheduler = Executors.newSingleThreadScheduledExecutor();
        }

        @Override
        public void onChange(boolean selfChange) {
            // Every change of the download table lands here: one poller only, and none after the end.
            if (!polling && !scheduler.isShutdown()) {
                polling = true;
                // Runs immediately and then every 2 seconds until stopProgressPolling. The
                // isShutdown check above is what keeps this call away from a shut-down executor,
                // which would throw RejectedExecutionException.
                scheduler.scheduleAtFixedRate(progressPoller, 0, 2, TimeUnit.SECONDS);
            }
        }
    }

}
