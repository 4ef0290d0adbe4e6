/*
 * Starts, tracks and cancels track downloads through the FileDownloader library, as one shared
 * instance. downloadAlbum checks the network and the Wi-Fi-only preference, then calls
 * downloadTrack for each track of an album. downloadTrack builds a fresh listener, tags the task
 * with its track, and records the task in tasks under an id derived from the url and the default
 * save path. The listener's callbacks refresh the matching view holder, copy a finished file into
 * the track's document folder, post DownloadStateEvent codes keyed by pcode, and schedule retries
 * on error. Cancelling recomputes the same id to reach either the local task or the service's
 * download.
 */
package com.renveren.ototoy.download;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.provider.DocumentFile;
import android.support.v7.app.AlertDialog;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.renveren.ototoy.OTOTOYApplication;
import com.renveren.ototoy.R;
import com.renveren.ototoy.adapters.DownloadAdapter.DownloadViewHolder;
import com.renveren.ototoy.data.LibraryManager;
import com.renveren.ototoy.events.DownloadStateEvent;
import com.renveren.ototoy.models.DownloadTask;
import com.renveren.ototoy.models.OTTrack;
import com.renveren.ototoy.utils.DocumentFileUtils;
import com.renveren.ototoy.utils.MediaUtils;
import com.renveren.ototoy.utils.UrlUtils;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadConnectListener;
import com.liulishuo.filedownloader.FileDownloadServiceProxy;
import com.liulishuo.filedownloader.model.FileDownloadStatus;

import org.apache.commons.io.FilenameUtils;
import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class TrackDownloadManager {
    public static final String TAG = "c";
    /**
     * The holder class is initialized on the first getInstance call, and JVM class initialization
     * creates the instance only once.
     */
    public static TrackDownloadManager getInstance() {
        return TrackDownloadManager.InstanceHolder.INSTANCE;
    }
    static final class InstanceHolder {
        private static final TrackDownloadManager INSTANCE = new TrackDownloadManager();
    }

    public FileDownloadConnectListener listener;
    /**
     * Tasks started in this process, keyed by download id. downloadTrack adds entries, completed
     * and paused remove them, and cancelTrackDownload looks here before falling back to the
     * service.
     */
    public SparseArray<BaseDownloadTask> tasks;
    private SparseArray<BaseDownloadTask> pendingTasks;
    private SparseArray<List<BaseDownloadTask>> groupedTasks;
    private SparseArray<List<FileDownloadListener>> callbackGroups;
    /**
     * Error retry counts keyed by album pcode, not by track code.
     */
    private SparseIntArray retryCounts;
    private TaskDatabase taskDatabase;
    private List<DownloadTask> savedTasks;

    private TrackDownloadManager() {
        tasks = new SparseArray<>();
        retryCounts = new SparseIntArray();
        pendingTasks = new SparseArray<>();
        groupedTasks = new SparseArray<>();
        callbackGroups = new SparseArray<>();
        taskDatabase = new TaskDatabase();
        // Building the singleton opens the task database and reads all saved rows at that moment.
        savedTasks = taskDatabase.loadTasks();
    }

    public final void downloadAlbum(final Integer albumCode, Activity activity) {
        // Check Network Availability.
        Context context = OTOTOYApplication.getContext();
        // Defaults to true, so downloads need Wi-Fi when no preference is stored.
        boolean onlyWifi = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("settings_download_only_wifi", true);
        // The branches are tried in order. With no network, a toast is shown. With Wi-Fi-only set
        // and no Wi-Fi, a different toast is shown. On Wi-Fi, every track starts at once. Only a
        // non-Wi-Fi connection with the preference off reaches the confirmation dialog. Example:
        // preference unset on mobile data gives the Wi-Fi toast.
        if (!MediaUtils.isNetworkConnected()) {
            Toast.makeText(context, R.string.toast_need_network, Toast.LENGTH_LONG).show();
            return;
        } else if(onlyWifi && MediaUtils.isNetworkConnected() && !MediaUtils.isWifiConnected()) {
            Toast.makeText(context, R.string.toast_need_wifi_to_download, Toast.LENGTH_LONG).show();
            return;
        } else if(MediaUtils.isWifiConnected()){
            // Repeating the call does not add work: downloadTrack returns early for tracks that
            // are already on disk or still active.
            List<OTTrack> tracks = LibraryManager.getInstance().tracks.getTracksByPcode(albumCode);
            for (int i = 0; i < tracks.size(); i++) {
                OTTrack track = tracks.get(i);
                downloadTrack(track.code);
            }
        } else {
            // On mobile data, confirm downloading.
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.alert_download_title)
                    .setMessage(R.string.alert_download_message)
                    .setPositiveButton(R.string.alert_download_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The album's track list is read again when OK is tapped, not when the
                            // dialog was built.
                            List<OTTrack> tracks = LibraryManager.getInstance().tracks.getTracksByPcode(albumCode);
                            for (int i = 0; i < tracks.size(); i++) {
                                OTTrack track = tracks.get(i);
                                downloadTrack(track.code);
                            }
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        }
    }

    public final void downloadTrack(String trackCode) {
        // Each call gets its own listener, so the later pause-by-listener in error reaches only
        // this download.
        FileDownloadListener taskListener = createTaskListener();
        OTTrack track = LibraryManager.getInstance().tracks.getTrackByCode(trackCode);
        String url = UrlUtils.getDownloadUrl(track.code);
        // The url gives the default path, and url plus path give the id. cancelTrackDownload
        // derives both the same way, so the two methods meet on the same id and file.
        String path = FileDownloadUtils.getDefaultSaveFilePath(url);
        Integer downloadId = FileDownloadUtils.generateId(url, path);
        byte status = FileDownloader.getImpl().getStatus(downloadId, path);

        // These early returns come before any task is created. An active status (see
        // isRunningStatus) keeps one task per id.
        if (MediaUtils.isTrackFileExists(track.code))
            return;
        if (isRunningStatus(status)) {
            return;
        }
        // Tag 0 carries the track, so every callback can read its code and pcode.
        BaseDownloadTask task = FileDownloader.getImpl().create(url)
                .setTag(0, track)
                .setListener(taskListener);
        tasks.put(downloadId, task);
        task.start();
        String s1 = "s:" + FileDownloader.getImpl().getStatus(downloadId, path);
        // The second argument false selects parallel rather than serial start for tasks bound to
        // taskListener.
        FileDownloader.getImpl().start(taskListener, false);
    }

    public final void deleteAlbumDownloads(int albumCode) {
        // Active downloads are stopped before any file is removed.
        cancelAlbumDownloads(albumCode);
        // Only the album's first track is passed to deleteTrackFile. An album with no tracks makes
        // get(0) throw IndexOutOfBoundsException.
        OTTrack track = LibraryManager.getInstance().tracks.getTracksByPcode(albumCode).get(0);
        MediaUtils.deleteTrackFile(track);
    }

    /**
     * Acts only while the download status is active: it pauses the task and deletes its target
     * file. Otherwise nothing is touched. A download that the downloader's service still runs after
     * the app restarted has no task here, and is paused through the service.
     */
    public final void cancelTrackDownload(OTTrack track) {
        String url = UrlUtils.getDownloadUrl(track.code);
        String path = FileDownloadUtils.getDefaultSaveFilePath(url);
        int downloadId = FileDownloadUtils.generateId(url, path);
        byte status = FileDownloader.getImpl().getStatus(downloadId, path);
        if (TrackDownloadManager.isRunningStatus(status)) {
            BaseDownloadTask task = tasks.get(downloadId);
            // Only a task created in this process is in tasks; otherwise just the id is known, so
            // the service proxy pauses it.
            if (task != null) task.pause(); else FileDownloadServiceProxy.getImpl().pause(downloadId);
            // path is the default save path derived from the url, so this removes the partly
            // downloaded file.
            File f = new File(path);
            if (!f.delete()) {
                String s2 = "Cannot delete file: " + f.toString();
            }
            return;
        }
    }

    /**
     * Only tracks whose downloads are active are affected. See cancelTrackDownload.
     */
    public void cancelAlbumDownloads(int albumCode) {
        // Get Album Track List.
        List<OTTrack> tracks = LibraryManager.getInstance().tracks.getTracksByPcode(albumCode);
        for (int i = 0; i < tracks.size(); i++) {
            OTTrack track = tracks.get(i);
            // Get Task ID from url, path.
            cancelTrackDownload(track);
        }
    }

    private FileDownloadListener createTaskListener() {
        // set Callback for update UI
        final FileDownloadListener taskListener = new FileDownloadListener() {
            // View holders are reused across rows. A holder whose downloadId differs from the
            // task's id now shows another download, so null tells callers to skip UI work.
            // Example: a holder showing id 12, read from task 7, gives null.
            private DownloadViewHolder getViewHolder(BaseDownloadTask task) {
                // Avoid exception.
                DownloadViewHolder viewHolder = (DownloadViewHolder) task.getTag(1);
                if (viewHolder == null) { return null; }

                // Check for viewHolder is same as the viewHolder of current task.
                if (viewHolder.downloadId != task.getId()) { return null; }
                return viewHolder;
            }
            // Tag 0 holds the track, tag 1 the view holder.
            @Override
            public boolean isInvalid() {
                // Always reports the listener as valid, so the downloader keeps delivering
                // callbacks to it.
                return false;
            }

            // The temp file is deleted only after copyStream reports success, so it is kept when
            // the copy fails.
            @Override
            public void blockComplete(BaseDownloadTask task) {
                OTTrack track = (OTTrack) task.getTag(0);
                DownloadViewHolder viewHolder = getViewHolder(task);
                if (viewHolder != null) viewHolder.refreshOnUiThread(); // Avoid exception.

                // Copy the downloaded file into the track's document folder.
                try {
                    File tempFile = new File(task.getTargetFilePath());
                    DocumentFile tempDocument = DocumentFile.fromFile(tempFile);
                    DocumentFile trackDocument = MediaUtils.getTrackDirectory(track, true);
                    // The new document is typed audio/flac and named from the track file name
                    // without its extension, for example "01 Song.flac" becomes "01 Song".
                    DocumentFile newTrack = trackDocument.createFile("audio/flac", FilenameUtils.getBaseName(MediaUtils.getTrackFileName(track)));

                    InputStream in = OTOTOYApplication.getContext().getContentResolver().openInputStream(tempDocument.getUri());
                    OutputStream out = OTOTOYApplication.getContext().getContentResolver().openOutputStream(newTrack.getUri());
                    // Both streams are closed whatever copyStream returns. A failure while closing
                    // is only logged.
                    boolean copied = DocumentFileUtils.copyStream(in, out);
                    try {
                        if (in != null) in.close();
                        if (out != null) out.close();
                    }
                    catch (IOException e) {
                        Crashlytics.logException(e);
                    }
                    if (copied) {
                        if (!tempFile.delete()) {
                            String s1 = "Cannot delete file: " + tempFile.toString();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
            }

            // Drops the task from tasks, deletes its target file and posts code -3 for the track's
            // pcode.
            @Override
            public void completed(BaseDownloadTask task) {
                OTTrack track = (OTTrack) task.getTag(0);
                tasks.remove(task.getId());
                File f = new File(task.getTargetFilePath());
                if (!f.delete()) {
                    String s2 = "Cannot delete file: " + f.toString();
                }
                EventBus.getDefault().post(new DownloadStateEvent(track.getPcode(), -3));
            }

            // Pauses the tasks of the task's listener and schedules a new downloadTrack after 10000 ms.
            // The budget is 50 retries per pcode, so at least 500 s pass before giving up. Tracks
            // sharing a pcode share the budget, and counts are never cleared here.
            @Override
            public void error(BaseDownloadTask task, Throwable e) {
                // This listener came from one downloadTrack call, so pausing by listener reaches
                // this download's task.
                FileDownloadListener listener = task.getListener();
                FileDownloader.getImpl().pause(listener);
                final OTTrack track = (OTTrack) task.getTag(0);
                Integer albumCode = track.getPcode();
                // Retry the download after a delay, up to 50 times per track.
                int retries = retryCounts.get(albumCode);
                if (retries < 50) {
                    retryCounts.append(albumCode, retries + 1);
                    // new Handler() binds to the calling thread's Looper, so the delayed run
                    // happens on that thread. The retry starts a new task unless the file already
                    // exists or the id is active again.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            downloadTrack(track.code);
                        }
                    }, 10000);
                }
            }

            @Override
            public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                OTTrack track = (OTTrack) task.getTag(0);
                // Once removed, a later cancelTrackDownload for this id pauses through the service
                // proxy instead of the task.
                tasks.remove(task.getId());
                EventBus.getDefault().post(new DownloadStateEvent(track.getPcode(), -2));
            }

            @Override
            public void warn(BaseDownloadTask task) {
                OTTrack track = (OTTrack) task.getTag(0);
                DownloadViewHolder viewHolder = getViewHolder(task);
                if (viewHolder == null) return;

                // A percentage is computed only when both byte counts are positive. Example: 2500
                // of 10000 bytes gives 25. Otherwise the bar shows 0 of 1, which avoids dividing
                // by zero.
                long soFarBytes = task.getLargeFileSoFarBytes();
                long totalBytes = task.getLargeFileTotalBytes();
                if (soFarBytes > 0 && totalBytes > 0) {
                    viewHolder.progressBar.setMax(100);
                    viewHolder.progressBar.setProgress((int) ((float) soFarBytes / (float) totalBytes * 100));
                } else {
                    viewHolder.progressBar.setMax(1);
                    viewHolder.progressBar.setProgress(0);
                }
                // The -1 event is posted only when a matching view holder exists, because the
                // method returns earlier otherwise.
                EventBus.getDefault().post(new DownloadStateEvent(track.getPcode(), -1));
            }

            @Override
            public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                // pending, connected and progress each pass the int byte counts to the matching
                // holder, and do nothing when no holder matches.
                DownloadViewHolder viewHolder = getViewHolder(task);
                if (viewHolder == null) return;

                viewHolder.updateProgress(soFarBytes, totalBytes);
            }
            @Override
            public void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                DownloadViewHolder viewHolder = getViewHolder(task);
                if (viewHolder == null) return;

                viewHolder.updateProgress(soFarBytes, totalBytes);
            }
            @Override
            public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                task.getTag(0);
                DownloadViewHolder viewHolder = getViewHolder(task);
                if (viewHolder == null) return;

                viewHolder.updateProgress(soFarBytes, totalBytes);
            }
        };
        return taskListener;
    }

    // Statuses that count as an active download.
    public static boolean isRunningStatus(int status) {
        // downloadTrack skips starting and cancelTrackDownload stops the task only for these values.
        return status == FileDownloadStatus.pending || status == FileDownloadStatus.connected || status == FileDownloadStatus.progress;
    }
}
