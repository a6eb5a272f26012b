/*
 * Runs a foreground service that downloads queued songs one at a time and shows their progress in
 * a custom notification with a stop button. Four static lists hold the queue by index. The START
 * action appends an item and calls downloadNext, ADD appends without starting, and each finished
 * item is removed from index 0 of all four lists before the next one starts on a new thread.
 * Network callbacks arrive on OkHttp's threads and send numbered messages to progressHandler,
 * which rewrites the RemoteViews and reposts notification 1002. stopDownloads clears everything
 * and stops the service; the stop button, onDestroy and a failed item all reach it.
 */
package com.cyrazo.soyluna;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import app.core.model.Song;

import com.cyrazo.utils.FileSaver;

import io.github.lizhangqu.coreprogress.ProgressHelper;
import io.github.lizhangqu.coreprogress.ProgressUIListener;

import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The service is started, never bound. Each intent carries an action, and START and ADD intents
 * also carry the extras downloadUrl, file_path, file_name and a serializable Song under item.
 */
public class DownloadService extends Service {
    /**
     * Counts the items accepted since the queue last ended, and is reset to 0 by stopDownloads and
     * by the end-of-queue message. Together with downloadUrls.size() it gives the position shown:
     * with totalCount 3 and 2 URLs left, the label reads 2/3.
     */
    public static int totalCount;
    /**
     * The four lists are parallel, so index i of each describes the same item. Every add appends
     * to all four, and every removal or clear touches all four. Because they are static, they
     * outlive a service instance.
     */
    public static ArrayList<String> filePaths = new ArrayList<>();
    public static ArrayList<String> downloadUrls = new ArrayList<>();
    public static ArrayList<Song> queuedItems = new ArrayList<>();
    public static ArrayList<String> fileNames = new ArrayList<>();
    public static DownloadService instance;
    /**
     * Set false when each item's thread starts and true once the last item ends. While it is true,
     * late progress callbacks post nothing, so the bar keeps the 100 set by the end message.
     */
    Boolean finished = false;
    OkHttpClient httpClient;
    NotificationCompat.Builder notificationBuilder;
    NotificationManager notificationManager;
    RemoteViews notificationView;
    /**
     * Holds the call for the head item and is replaced each time downloadNext runs.
     */
    Call currentCall;
    Thread downloadThread;
    FileSaver fileSaver;
    // what: 0 = next item started, 1 = progress percent in obj, 2 = whole queue finished
    private Handler progressHandler = new Handler(new Handler.Callback() {
        // The handler is created in a field initializer, so it binds to the Looper of the thread
        // that constructs the service, which is the main thread for a system-started service.
        // handleMessage therefore runs there, not on the network threads.
        @Override
        public boolean handleMessage(Message msg) {
            // Cases 0 and 1 fall through to the shared notify below; case 2 notifies on its own
            // and returns early.
            switch (msg.what) {
                case 0:
                    // The lists are read under the service's lock, as the network thread changes them.
                    synchronized (DownloadService.this) {
                        // An empty queue, as after a stop, leaves the label unchanged and also
                        // skips the notify below.
                        if (queuedItems.isEmpty()) {
                            return false;
                        }
                        DownloadService.this.notificationView.setTextViewText(R.id.nf_title, queuedItems.get(0).getTitle());
                        // The position is items done plus one. With totalCount 2 and both URLs
                        // still queued it gives (2 - 2) + 1 = 1, shown as 1/2; after the first
                        // item is removed it gives 2/2.
                        DownloadService.this.notificationView.setTextViewText(R.id.nf_percentage, ((totalCount - downloadUrls.size()) + 1) + "/" + totalCount + " " + DownloadService.this.getString(R.string.option_downloading));
                    }
                    break;
                case 1:
                    // obj carries the whole percent as text. A progress of 0.4237 was sent as
                    // "42", so the bar moves to 42 of 100.
                    DownloadService.this.notificationView.setProgressBar(R.id.progress, 100, Integer.parseInt(msg.obj.toString()), false);
                    break;
                case 2:
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    DownloadService.this.notificationView.setProgressBar(R.id.progress, 100, 100, false);
                    DownloadService.this.notificationView.setTextViewText(R.id.nf_percentage, totalCount + "/" + totalCount + " " + DownloadService.this.getString(R.string.option_downloaded));
                    NotificationManager notificationManager = DownloadService.this.notificationManager;
                    notificationManager.notify(1002, DownloadService.this.notificationBuilder.build());
                    // Resetting here lets the next START count from 1 again.
                    totalCount = 0;
                    return false;
                default:
                    return false;
            }
            // Reposting under id 1002, the id given to startForeground, replaces the foreground
            // notification in place rather than adding a second one.
            NotificationManager notificationManager2 = DownloadService.this.notificationManager;
            notificationManager2.notify(1002, DownloadService.this.notificationBuilder.build());
            return false;
        }
    });

    public static DownloadService getInstance() {
        if (instance == null) {
            instance = new DownloadService();
        }
        return instance;
    }

    /**
     * Returns true while any item is queued, including the one downloading; filePaths moves in
     * step with the other three lists.
     */
    public static Boolean hasPending() {
        return filePaths.size() != 0;
    }

    /**
     * Cancels every call tagged "c_tag", interrupts the worker thread, deletes the head item's
     * file and empties all four lists. Only the head item can have a file on disk because later
     * items have not started. The outer try keeps a failure here from escaping onDestroy.
     * It holds the service's lock, as do all the other changes of the lists.
     */
    private synchronized void stopDownloads(Intent intent) {
        try {
            totalCount = 0;
            if (this.httpClient != null) {
                // Only calls of the client made by the latest downloadNext are seen, and that
                // client carries the head item's call. A cancelled call reports isCanceled, so
                // onFailure and the save error path both skip a second stop.
                for (Call call : this.httpClient.dispatcher().runningCalls()) {
                    if (call.request().tag().equals("c_tag")) {
                        call.cancel();
                    }
                }
            }
            if (this.downloadThread != null) {
                // The thread only builds and enqueues the call, so the transfer itself is stopped
                // by the cancel above.
                this.downloadThread.interrupt();
                this.downloadThread = null;
            }
            try {
                // On an empty queue get(0) throws and the catch absorbs it, so stopping an idle
                // service still clears the lists and stops.
                new File(filePaths.get(0) + "/" + fileNames.get(0).replace(".mp3", "")).delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
            queuedItems.clear();
            fileNames.clear();
            downloadUrls.clear();
            filePaths.clear();
            stopForeground(true);
            // The notification's stop button passes its own intent, which names this service.
            // Other callers pass null, and stopSelf is used instead.
            if (intent != null) {
                stopService(intent);
            } else {
                stopSelf();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Always downloads index 0, so downloadUrls must hold at least one entry. When an item
     * completes, the next one starts in a new thread; the chain ends when no URLs remain or
     * the call is cancelled.
     */
    public void downloadNext() {
        this.downloadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Reset for each item so that progress reports resume after an earlier queue
                // ended.
                DownloadService.this.finished = false;
                DownloadService.this.httpClient = new OkHttpClient();
                Request.Builder request = new Request.Builder();
                request.url(downloadUrls.get(0));
                // Asking for identity encoding keeps OkHttp from adding transparent gzip, so the
                // bytes read match the length the progress is measured against.
                request.addHeader("Accept-Encoding", "identity");
                request.get();
                // stopDownloads matches this tag when it chooses which calls to cancel.
                request.tag("c_tag");
                currentCall = DownloadService.this.httpClient.newCall(request.build());
                // enqueue returns at once and the callbacks run on OkHttp's dispatcher threads, so
                // downloadThread ends almost immediately.
                currentCall.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A failed request ends the queue as the stop button does, unless that
                        // stop is what cancelled it.
                        e.printStackTrace();
                        if (!call.isCanceled()) {
                            DownloadService.this.stopDownloads(null);
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        ResponseBody originalBody = response.body();
                        // Wraps the body so that reading it reports bytes against the content
                        // length. The listener turns these reports into messages 0 and 1 for
                        // progressHandler.
                        final ResponseBody progressBody = ProgressHelper.withProgress(originalBody, new ProgressUIListener() {
                            @Override
                            public void onUIProgressChanged(long bytesWritten, long contentLength, float progress, float speed) {
                                if (!DownloadService.this.finished.booleanValue()) {
                                    Message message = DownloadService.this.progressHandler.obtainMessage();
                                    message.what = 1;
                                    message.obj = "" + ((int) (progress * 100.0f));
                                    DownloadService.this.progressHandler.sendMessage(message);
                                }
                            }

                            @Override
                            public void onUIProgressFinish() {
                                super.onUIProgressFinish();
                            }

                            @Override
                            public void onUIProgressStart(long headerContentLength) {
                                super.onUIProgressStart(headerContentLength);
                                // Sent when reading begins, so the title and the n/total label
                                // switch to the new head item.
                                Message message = DownloadService.this.progressHandler.obtainMessage();
                                message.what = 0;
                                DownloadService.this.progressHandler.sendMessage(message);
                            }
                        });
                        try {
                            okio.BufferedSource source = progressBody.source();
                            // A failed save ends the queue as a failed request does, so the item
                            // is neither removed as done nor reported as downloaded.
                            DownloadService.this.fileSaver.save(filePaths.get(0) + "/" + fileNames.get(0), source, queuedItems.get(0));
                        } catch (Exception e) {
                            Log.d("show_data", e.toString());
                            if (!call.isCanceled()) {
                                DownloadService.this.stopDownloads(null);
                            }
                            return;
                        }
                        // If stopDownloads cleared the lists in the meantime, nothing is removed
                        // and no next item starts. The lock keeps an add or a stop on the main
                        // thread from changing the lists in between.
                        synchronized (DownloadService.this) {
                            if (downloadUrls.size() > 0) {
                                // Removing index 0 from all four lists keeps them aligned for the
                                // next item.
                                queuedItems.remove(0);
                                fileNames.remove(0);
                                filePaths.remove(0);
                                downloadUrls.remove(0);
                                // A cancelled call ends the chain even if items remain. Calling
                                // downloadNext inside the lock only starts a new thread, and the
                                // next request runs on that thread.
                                if (!call.isCanceled() && downloadUrls.size() > 0) {
                                    DownloadService.this.downloadNext();
                                } else {
                                    // With no items left, or after a cancel, message 2 marks the
                                    // queue done. Its obj is not read by that case.
                                    Message message = DownloadService.this.progressHandler.obtainMessage();
                                    message.what = 2;
                                    message.obj = "0";
                                    DownloadService.this.progressHandler.sendMessage(message);
                                    finished = true;
                                }
                            }
                        }
                    }
                });
            }
        });
        this.downloadThread.start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start the service, not bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.fileSaver = FileSaver.getInstance();
        this.fileSaver.init(this, "musiclide");
        this.notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // This id must match the channel created below on API 26 and later.
        this.notificationBuilder = new NotificationCompat.Builder(this, "download_ch_1");
        this.notificationBuilder.setChannelId("download_ch_1");
        this.notificationBuilder.setSmallIcon(R.drawable.dr_notification);
        this.notificationBuilder.setTicker(getResources().getString(R.string.option_downloading));
        this.notificationBuilder.setWhen(System.currentTimeMillis());
        // Keeps the frequent progress reposts from alerting again after the first showing.
        this.notificationBuilder.setOnlyAlertOnce(true);
        this.notificationView = new RemoteViews(getPackageName(), R.layout.my_custom_notification);
        this.notificationView.setTextViewText(R.id.nf_title, getString(R.string.app_name));
        this.notificationView.setProgressBar(R.id.progress, 100, 0, false);
        this.notificationView.setTextViewText(R.id.nf_percentage, getResources().getString(R.string.option_downloading) + " (0%)");
        // The stop button sends this service a STOP intent, which onStartCommand routes to
        // stopDownloads.
        Intent stopIntent = new Intent(this, DownloadService.class);
        stopIntent.setAction("com.mydownload.action.STOP");
        this.notificationView.setOnClickPendingIntent(R.id.iv_stop_download, PendingIntent.getService(this, 0, stopIntent, 0));
        this.notificationBuilder.setCustomContentView(this.notificationView);
        // Notification channels only exist from API 26. With low importance, updates
        // make no sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.notificationManager.createNotificationChannel(new NotificationChannel("download_ch_1", "Online Channel download", NotificationManager.IMPORTANCE_LOW));
        }
        // Puts the service in the foreground with id 1002 as soon as it is created, and every
        // later update reuses that id.
        startForeground(1002, this.notificationBuilder.build());
    }

    @Override
    public void onDestroy() {
        // Clears the queue and cancels the running call when the service goes away; errors here
        // are only logged.
        super.onDestroy();
        try {
            stopForeground(true);
            stopDownloads(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        if (intent != null) {
            if (intent.getAction() == null || !intent.getAction().equals("com.mydownload.action.START")) {
                if (intent.getAction() == null || !intent.getAction().equals("com.mydownload.action.STOP")) {
                    if (intent.getAction() != null && intent.getAction().equals("com.mydownload.action.ADD")) {
                        Song item = (Song) intent.getSerializableExtra("item");
                        // skip items that are already queued
                        boolean alreadyInPending = false;
                        // Duplicates are found by Song id across the whole queue, including the
                        // item downloading. With ids [5, 9] queued, adding 9 leaves the lists and
                        // totalCount unchanged.
                        for (int loop = 0; loop < queuedItems.size(); loop++) {
                            if (item.getId().equals(queuedItems.get(loop).getId())) {
                                alreadyInPending = true;
                            }
                        }
                        if (!alreadyInPending) {
                            // This path only updates the label through message 0. Nothing starts
                            // here, so the item waits until the one ahead of it finishes and
                            // downloadNext runs again.
                            totalCount++;
                            downloadUrls.add(intent.getStringExtra("downloadUrl"));
                            filePaths.add(intent.getStringExtra("file_path"));
                            fileNames.add(intent.getStringExtra("file_name"));
                            queuedItems.add(item);
                            Message message = this.progressHandler.obtainMessage();
                            message.what = 0;
                            this.progressHandler.sendMessage(message);
                        }
                        return START_STICKY;
                    }
                } else {
                    stopDownloads(intent);
                    return START_STICKY;
                }
            } else {
                // This path has no duplicate check. downloadNext always fetches index 0, which is
                // the oldest queued item and not necessarily the one just added.
                totalCount++;
                downloadUrls.add(intent.getStringExtra("downloadUrl"));
                filePaths.add(intent.getStringExtra("file_path"));
                fileNames.add(intent.getStringExtra("file_name"));
                queuedItems.add((Song) intent.getSerializableExtra("item"));
                downloadNext();
                return START_STICKY;
            }
        }
        return START_STICKY;
    }
}
