/*
 * Shows one album's attachments in a list and lets the user open, download, pause, remove or
 * cancel them. onCreate reads the album code from the intent and starts an asynchronous request
 * for the attachment list. It also builds the list and the floating action menu. The reply fills
 * or refills the adapter and, once complete, sets which menu buttons show from the flags that
 * updateDownloadState computes. A row tap stores its index in selectedIndex and, after a storage
 * permission check that may return through onRequestPermissionsResult, openOrDownloadSelected
 * opens the file, pauses its download or starts one. Single and bulk downloads share the network
 * rules: no network refuses, the Wi-Fi-only setting refuses on other networks, Wi-Fi starts at
 * once and a mobile network asks first.
 */
package com.renveren.ototoy.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.provider.DocumentFile;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import analytics.core.tracking.client.EventTracker;

import butterknife.ButterKnife;

import com.renveren.ototoy.AnalyticsHelper;
import com.renveren.ototoy.OTOTOYApplication;
import com.renveren.ototoy.R;
import com.renveren.ototoy.adapters.AttachmentAdapter;
import com.renveren.ototoy.adapters.Callback;
import com.renveren.ototoy.adapters.DividerItemDecoration;
import com.renveren.ototoy.adapters.OnTrackClickListener;
import com.renveren.ototoy.data.LibraryManager;
import com.renveren.ototoy.download.AttachmentDownloadManager;
import com.renveren.ototoy.models.OTAttachment;
import com.renveren.ototoy.models.OTAttachments;
import com.renveren.ototoy.utils.ApiClients;
import com.renveren.ototoy.utils.MediaUtils;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Acts as both the adapter's Callback, through onAction, and its row click listener, through
 * onTrackClick; the activity passes itself for both to every AttachmentAdapter it creates.
 */
public class AttachmentsListActivity extends SlidingPanelActivity implements Callback, OnTrackClickListener {
    public static final String TAG = AttachmentsListActivity.class.getSimpleName();
    /**
     * Application context, read when the activity object is built and before onCreate runs; it is
     * used for toasts and the layout manager.
     */
    Context context = OTOTOYApplication.getContext();
    /**
     * Stays null until a reply with a true result arrives; while it is null, updateDownloadState
     * returns early and onCompleted hides the whole menu.
     */
    public List<OTAttachment> attachmentList;
    /**
     * The last reply, kept even when its result flag is false.
     */
    public OTAttachments attachmentsResponse;
    RecyclerView recyclerView;
    FloatingActionMenu fabMenu;
    private FloatingActionButton fabDownload;
    private FloatingActionButton fabRemove;
    private FloatingActionButton fabCancel;
    private Integer albumCode;
    private String albumName;
    private LinearLayoutManager layoutManager;
    /**
     * These flags are recomputed by updateDownloadState and also set directly by the fab handlers;
     * onCompleted turns them into button visibility.
     */
    private boolean isDownloading = false;
    private boolean hasDownloadedFiles = false;
    private int downloadedCount = 0;
    /**
     * Row index of the last tapped attachment, kept in a field so the permission callback and the
     * mobile-data dialog can act on that same row later.
     */
    private int selectedIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attachmentslistview);

        // The caller must put a bundle under "showAttachments" that holds the album code under
        // "code"; getInt gives 0 when the key is absent.
        Bundle bundle = getIntent().getBundleExtra("showAttachments");
        albumCode = bundle.getInt("code");
        // The toolbar title is looked up from LibraryManager by album code, so it is ready before
        // the request returns.
        albumName = LibraryManager.getInstance().getAlbumName(albumCode);

        // The request runs on a new thread and its reply is delivered on the main thread, posted
        // after onCreate returns, so recyclerView and the fab fields assigned further down are set
        // by the time the observer runs.
        ApiClients.getApiService().getAttachments(albumCode)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<OTAttachments>() {
                    @Override
                    public final void onNext(OTAttachments result) {
                        attachmentsResponse = result;
                        // A false result leaves attachmentList untouched, shows a toast and posts
                        // the string "loadFailed" on the default EventBus for any subscriber.
                        if (attachmentsResponse.result) {
                            attachmentList = attachmentsResponse.attachments;

                            // onCreate already installs an adapter, so the usual path refills it
                            // in place: the old rows are cleared and redrawn empty, then the new
                            // list is added and redrawn. A fresh adapter is built only when none
                            // is set.
                            AttachmentAdapter adapter = (AttachmentAdapter) recyclerView.getAdapter();
                            if (adapter == null) {
                                AttachmentAdapter attachmentAdapter = new AttachmentAdapter(AttachmentsListActivity.this, attachmentList, albumCode, AttachmentsListActivity.this, AttachmentsListActivity.this);
                                recyclerView.setAdapter(attachmentAdapter);
                            } else {
                                adapter.attachments.clear();
                                adapter.notifyDataSetChanged();
                                adapter.attachments.addAll(attachmentList);
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            Toast.makeText(context, R.string.request_news_error, Toast.LENGTH_LONG).show();
                            EventBus.getDefault().post("loadFailed");
                        }
                    }

                    @Override
                    public final void onCompleted() {
                        // Loading has finished: refresh the download state and show the menu with
                        // the buttons that apply, once there is a list for them to act on
                        AttachmentsListActivity.this.updateDownloadState();
                        // The null check hides the whole menu when no list arrived, as after a
                        // false result; download and cancel are shown as an either-or pair driven
                        // by isDownloading.
                        fabMenu.setVisibility(attachmentList != null ? View.VISIBLE : View.GONE);
                        fabRemove.setVisibility(hasDownloadedFiles ? View.VISIBLE : View.GONE);
                        fabDownload.setVisibility(isDownloading ? View.GONE : View.VISIBLE);
                        fabCancel.setVisibility(isDownloading ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public final void onError(Throwable e) {
                        // Errors are ignored
                    }
                });

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(albumName);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // The adapter set here starts with attachmentList, still null at this point; the reply
        // later fills it through the refill branch of onNext.
        recyclerView = (RecyclerView) findViewById(R.id.content);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(AttachmentsListActivity.this));
        recyclerView.setAdapter(new AttachmentAdapter(AttachmentsListActivity.this, attachmentList, albumCode, this, this));
        ready = true;
        bindViews();

        fabMenu = (FloatingActionMenu) findViewById(R.id.fab_menu);
        fabMenu.setClosedOnTouchOutside(true);

        // Download all
        fabDownload = (FloatingActionButton) findViewById(R.id.fab_download_row);
        fabDownload.setOnClickListener(fabClickListener);

        // Remove all
        fabRemove = (FloatingActionButton) findViewById(R.id.fab_remove_row);
        fabRemove.setOnClickListener(fabClickListener);

        // Cancel all
        fabCancel = (FloatingActionButton) findViewById(R.id.fab_cancel_row);
        fabCancel.setOnClickListener(fabClickListener);

        // Request code 1001 asks for storage access on launch and its answer only redraws the
        // list; code 1000 is used for row taps.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat
                    .requestPermissions(this, new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1001);
        }
        ButterKnife.bind(this);
    }

    /**
     * Registration here pairs with the unregister in onPause, so bus events reach the activity
     * only while it is in the foreground; a screen-view hit is also sent on each resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Register on the event bus
        EventBus.getDefault().register(this);
        Tracker tracker = AnalyticsHelper.getInstance().getTracker(AnalyticsHelper.TrackerType.APP);
        tracker.set("&cd", this.getString(R.string.analyticsScreenNameAttachmentsView));
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregister from the event bus
        EventBus.getDefault().unregister(this);
    }

    /**
     * The EventTracker session opens in onStart and closes in onStop, so it spans the time the
     * screen is visible.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventTracker.getInstance().startSession(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventTracker.getInstance().stopSession();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.nosearch, menu);
        // Set up ChromeCast route menu provider
        mediaRouteMenuItem = CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu, R.id.media_route_menu_item);
        return true;
    }

    /**
     * Adapter callback: it recomputes the download flags and leaves button visibility as it is.
     */
    @Override
    public final void onAction() {
        updateDownloadState();
    }

    /**
     * Handles both request codes used here. For 1000 the tapped row is still in selectedIndex, so
     * a grant retries openOrDownloadSelected on that row and a refusal shows a download error
     * toast. For 1001 the list is redrawn whatever the answer.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1000:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    openOrDownloadSelected();
                else
                    Toast.makeText(this, R.string.error_download, Toast.LENGTH_SHORT).show();
                break;
            case 1001:
                ((AttachmentAdapter) recyclerView.getAdapter()).notifyDataSetChanged();
                break;
        }
    }

    // Opens the selected attachment if it exists, pauses it while downloading, otherwise starts the download
    private void openOrDownloadSelected() {
        // Unsupported file types return at once, so tapping such a row does nothing.
        if (!MediaUtils.isSupportedFile(attachmentList.get(selectedIndex).fileName)) return;
        final String url = attachmentList.get(selectedIndex).fileUrl;
        final String statusPath = MediaUtils.getAttachmentCachePath(albumCode, attachmentList.get(selectedIndex).fileName);

        // FileDownloadUtils.generateId gives the same id for the same URL and path, so this finds
        // the FileDownloader task for this attachment's cache file; isActiveStatus decides whether
        // its status counts as downloading.
        Integer downloadId = FileDownloadUtils
                .generateId(url, statusPath);
        byte status = FileDownloader.getImpl()
                .getStatus(downloadId, statusPath);
        boolean downloading = AttachmentDownloadManager.getInstance().isActiveStatus(status);

        // A file already on disk takes precedence over any download state: it is opened, not
        // paused or downloaded again.
        if (MediaUtils.hasAttachment(albumCode, attachmentList.get(selectedIndex).fileName)) {

            DocumentFile file = MediaUtils.getAttachmentFile(albumCode, attachmentList.get(selectedIndex).fileName);
            Uri uri = file.getUri();

            if (file != null) {
                // The viewer is chosen by the MIME type derived from the file name. NEW_TASK is
                // needed because the application context starts it, and the read grant lets the
                // other app open the document URI.
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                String mimeType = MediaUtils.getMimeType(attachmentList.get(selectedIndex).fileName);
                intent.setDataAndType(file.getUri(), mimeType);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                OTOTOYApplication.getContext().startActivity(intent);
            }
        } else if (downloading) {
            AttachmentDownloadManager.getInstance().pauseAttachment(albumCode, attachmentList.get(selectedIndex));
        } else {
            final AttachmentAdapter adapter = (AttachmentAdapter) recyclerView.getAdapter();
            final Context context = OTOTOYApplication.getContext();
            // Wi-Fi-only defaults to true when the setting was never changed. For example, with it
            // on and only mobile data, the second branch toasts and returns; with it off on mobile
            // data, the last branch asks first.
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            boolean downloadOnlyOnWifi = sharedPref.getBoolean("settings_download_only_wifi", true);

            if (!MediaUtils.isNetworkConnected()) {
                Toast.makeText(this, R.string.toast_need_network, Toast.LENGTH_LONG).show();
                return;
            } else if (downloadOnlyOnWifi && !MediaUtils.isWifiConnected()) {
                Toast.makeText(this, R.string.toast_need_wifi_to_download, Toast.LENGTH_LONG).show();
                return;
            } else if (MediaUtils.isWifiConnected()) {
                AttachmentAdapter.AttachmentViewHolder holder = adapter.getHolder(selectedIndex);
                AttachmentDownloadManager.getInstance().startDownload(albumCode, attachmentList.get(selectedIndex), holder, false);
            } else {
                // On a mobile network - ask before downloading.
                new AlertDialog.Builder(this)
                        .setTitle(R.string.alert_download_title)
                        .setMessage(R.string.alert_download_message)
                        .setPositiveButton(R.string.alert_download_ok, (dialog, which) -> confirmDownload(adapter, dialog, which))
                        .setNegativeButton(R.string.cancel, null)
                        .show();
            }
        }
    }

    /**
     * Positive-button handler of the mobile-data dialog; it reads selectedIndex when pressed, so
     * it starts whichever row was tapped last.
     */
    private void confirmDownload(final AttachmentAdapter adapter, final DialogInterface dialog, int which) {
        final OTAttachment attachment = attachmentList.get(selectedIndex);
        AttachmentAdapter.AttachmentViewHolder holder = adapter.getHolder(selectedIndex);
        AttachmentDownloadManager.getInstance().startDownload(albumCode, attachmentList.get(selectedIndex), holder, false);
    }

    @Override
    public final void onTrackClick(int index) {
        // The index is stored before asking for permission because onRequestPermissionsResult
        // receives only the request code and the answers, not the row.
        selectedIndex = index;
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat
                    .requestPermissions(this, new String[]{
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                    }, 1000);
        } else {
            openOrDownloadSelected();
        }
    }

    /**
     * Recomputes the download flags from FileDownloader status and from files present on disk.
     * Does nothing while attachmentList is not loaded.
     */
    final void updateDownloadState() {
        // Looks up each attachment's FileDownloader status with the same id scheme as
        // openOrDownloadSelected and checks whether its file is on disk. hasDownloadedFiles is set
        // to true only here and cleared only by the remove button.
        if (attachmentList == null) return;
        for (OTAttachment attachment : attachmentList) {
            final String url = attachment.fileUrl;
            final String statusPath = MediaUtils.getAttachmentCachePath(albumCode, attachment.fileName);
            Integer taskId = FileDownloadUtils.generateId(url, statusPath);
            byte status = FileDownloader.getImpl().getStatus(taskId, statusPath);
            isDownloading = AttachmentDownloadManager.getInstance().isActiveStatus(status);
            if (MediaUtils.hasAttachment(albumCode, attachment.fileName)) {
                downloadedCount += 1;
                hasDownloadedFiles = true;
            }
        }
    }

    // Click handler for the floating action buttons
    private View.OnClickListener fabClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            // One listener serves all three buttons and tells them apart by view id; it is created
            // with the activity object and reads the fields when clicked.
            switch (v.getId()) {
                case R.id.fab_remove_row:
                    // Remove hands the album, list and adapter to refreshAdapter, then closes the
                    // menu, clears the flag and hides the remove button.
                    AttachmentDownloadManager.getInstance().refreshAdapter(albumCode, attachmentList, (AttachmentAdapter) recyclerView.getAdapter());
                    fabMenu.close(true);
                    hasDownloadedFiles = false;
                    fabRemove.setVisibility(View.GONE);
                    break;
                case R.id.fab_cancel_row:
                    // Cancel passes the whole list to pauseAllDelayed and swaps the cancel button
                    // back to download.
                    AttachmentDownloadManager.getInstance().pauseAllDelayed(albumCode, attachmentList);
                    isDownloading = false;
                    fabMenu.close(true);
                    fabCancel.setVisibility(View.GONE);
                    fabDownload.setVisibility(View.VISIBLE);
                    break;
                case R.id.fab_download_row:
                    final AttachmentDownloadManager manager = AttachmentDownloadManager.getInstance();
                    // The album code, list and adapter are copied into final locals so the
                    // dialog's lambda can capture them.
                    final Integer code = albumCode;
                    final List<OTAttachment> list = attachmentList;
                    final AttachmentAdapter adapter = (AttachmentAdapter) recyclerView.getAdapter();
                    Context appContext = OTOTOYApplication.getContext();
                    // The same network checks as openOrDownloadSelected, applied once for the
                    // whole list; each row is started with its own holder from getHolder(i).
                    boolean onlyWifi = PreferenceManager.getDefaultSharedPreferences(appContext)
                            .getBoolean("settings_download_only_wifi", true);
                    if (!MediaUtils.isNetworkConnected()) {
                        Toast.makeText(appContext, R.string.toast_need_network, Toast.LENGTH_LONG).show();
                    } else if (onlyWifi && !MediaUtils.isWifiConnected()) {
                        Toast.makeText(appContext, R.string.toast_need_wifi_to_download, Toast.LENGTH_LONG).show();
                    } else if (MediaUtils.isWifiConnected()) {
                        for (int i = 0; i < list.size(); i++) {
                            manager.startDownload(code, list.get(i), adapter.getHolder(i), true);
                        }
                    } else {
                        // On a mobile network - ask before downloading everything.
                        new AlertDialog.Builder(AttachmentsListActivity.this)
                                .setTitle(R.string.alert_download_title)
                                .setMessage(R.string.alert_download_message)
                                .setPositiveButton(R.string.alert_download_ok, (dialog, which) -> {
                                    for (int i = 0; i < list.size(); i++) {
                                        manager.startDownload(code, list.get(i), adapter.getHolder(i), true);
                                    }
                                })
                                .setNegativeButton(R.string.cancel, null)
                                .show();
                    }
                    // The menu then closes and switches to its cancel state, with download hidden
                    // and cancel shown.
                    fabMenu.close(true);
                    isDownloading = true;
                    fabDownload.setVisibility(View.GONE);
                    fabCancel.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

}
