package com.renveren.ototoy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.renveren.ototoy.models.Account;
import com.renveren.ototoy.models.MusicProvider;
import com.renveren.ototoy.services.MusicService;
import com.renveren.ototoy.utils.ApiClients;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import org.greenrobot.eventbus.EventBus;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.CookieHandler;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import rx.Observable;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

import server.ApiServer;

/**
 * Drives the app under Robolectric as a launcher would: starts the manifest's launcher activity and
 * follows every activity that the shown one starts, up to the screen that stays.
 */
public final class AppDriver {

    private static ApiServer server;
    private static MusicService musicService;

    /** The activities shown, to close the ones that finish, as the system does. */
    private static final List<ActivityController<? extends Activity>> shownControllers = new ArrayList<>();

    private AppDriver() {
    }

    /**
     * The local API server, started once and left running (its threads are daemons), with the app's
     * host setting pointed at it: call before anything loads UrlUtils or ApiClients.
     */
    public static ApiServer server() {
        if (server == null) {
            try {
                server = ApiServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("ototoy.host", server.getBaseUrl());
        }
        return server;
    }

    /**
     * Lets the player screens' MediaBrowser bind the app's MusicService, as the system would
     * (Robolectric binds no service by itself).
     */
    public static void bindMusicService() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName service = new ComponentName(app, MusicService.class);
        Intent bind = new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE).setComponent(service);
        musicService = Robolectric.setupService(MusicService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, service, musicService.onBind(bind));
    }

    /** The MusicService that the screens shown last bind. */
    public static MusicService musicService() {
        return musicService;
    }

    /**
     * Lets the app download as on a device on Wi-Fi, into the folder: the download folder settings,
     * the downloader's own service bound afresh, the API client's cookies and free disk space.
     */
    public static void downloadOnWifiInto(File folder) {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("settings_download_directory_uri_key", folder.getPath())
                .putString("settings_download_directory_path_key", folder.getPath())
                .commit();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        // On a device the downloader's default cookie handler is the API client's.
        CookieHandler.setDefault(ReflectionHelpers.getField(apiClient().cookieJar(), "cookieHandler"));

        // Robolectric answers a bindService only with a service named to it: the downloader's own.
        Intent bind = new Intent(app, FileDownloadService.SeparateProcessService.class);
        IBinder binder = Robolectric.buildService(FileDownloadService.SeparateProcessService.class, bind).create().get().onBind(bind);
        shadowOf(app).setComponentNameAndServiceForBindService(bind.getComponent(), binder);
        // On a device the service runs in a process of its own; here it shares the app's message flow,
        // which it took over at its start: the app's side gets it back.
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());

        // Robolectric's disk reports no free space unless told; the downloader checks it before writing.
        ShadowStatFs.registerStats(FileDownloadUtils.getDefaultSaveRootPath(), 1000, 1000, 1000);
        ShadowStatFs.registerStats(app.getExternalCacheDir(), 1000, 1000, 1000);
    }

    /** The client that ApiClients keeps: the one of the first application Robolectric made. */
    public static OkHttpClient apiClient() {
        return ReflectionHelpers.getStaticField(ApiClients.class, "httpClient");
    }

    /** The bytes that the local server answers for the URL to the app's signed-in client. */
    public static byte[] serverFile(String url) throws IOException {
        return apiClient().newCall(new Request.Builder().url(url).build()).execute().body().bytes();
    }

    /** Runs the main looper, its clock too, until the condition holds (the downloader's threads report through it). */
    public static void waitForDownload(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    /** Runs the main looper until the condition holds (the network answers on other threads). */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 60 s");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        return follow(new Intent(main).setClassName(app, launcher.activityInfo.name));
    }

    /** Shows the activity of the intent, then each one it starts in turn; returns the last. */
    public static Activity follow(Intent intent) {
        bindMusicService();
        Activity shown = null;
        for (int hop = 0; intent != null && hop < 10; hop++) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass(intent), intent).create();
            // As on a device, an activity that finishes in onCreate is neither started nor resumed.
            if (!controller.get().isFinishing()) {
                controller.start().postCreate(null).resume().visible();
            }
            shown = controller.get();
            shownControllers.add(controller);
            ShadowLooper.idleMainLooper();
            intent = nextStarted(shown);
        }
        return shown;
    }

    /**
     * The next screen of the app that the activity, or the application for it, was asked to start;
     * or null. Requests for other apps' screens (a permission dialog, a browser) are passed over.
     */
    public static Intent nextStarted(Activity activity) {
        closeFinished();
        Intent next;
        do {
            next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
        } while (next != null && next.getComponent() == null);
        return next;
    }

    /** Pauses and stops the shown activities, as the system does when a new screen covers them. */
    public static void coverShown() {
        for (ActivityController<? extends Activity> controller : shownControllers) {
            if (!controller.get().isFinishing()) {
                controller.pause().stop();
            }
        }
    }

    /** Pauses, stops and destroys the shown activities that have finished. */
    public static void closeFinished() {
        for (ActivityController<? extends Activity> controller : new ArrayList<>(shownControllers)) {
            if (controller.get().isFinishing()) {
                shownControllers.remove(controller);
                if (!controller.get().isDestroyed()) {
                    controller.pause().stop().destroy();
                }
            }
        }
    }

    /** The app's background work (Rx new threads, AsyncTasks) runs in place, on the calling thread. */
    public static void runBackgroundWorkInPlace() {
        RxJavaHooks.setOnNewThreadScheduler(scheduler -> Schedulers.immediate());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Runs the action with every request that it starts failing as it would without a network. */
    public static <T> T withoutNetwork(Supplier<T> action) {
        RxJavaHooks.setOnObservableStart((observable, onSubscribe) ->
                (Observable.OnSubscribe<Object>) subscriber -> subscriber.onError(new IOException("no network")));
        try {
            return action.get();
        } finally {
            RxJavaHooks.setOnObservableStart(null);
        }
    }

    public static void withoutNetwork(Runnable action) {
        withoutNetwork(() -> {
            action.run();
            return null;
        });
    }

    /** Undoes {@link #runBackgroundWorkInPlace} and lets go the downloader's service, one object for the run. */
    public static void releaseBackgroundWork() {
        RxJavaHooks.reset();
        FileDownloader.getImpl().unBindService();
    }

    /**
     * Starts each test as a new process of the app would: signed out, with a new event bus (the
     * default bus outlives a test in Robolectric's reused sandbox) and no screens left over.
     */
    public static void freshStart() {
        shownControllers.clear();
        try {
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Account.getInstance().clear();
        ReflectionHelpers.setStaticField(MusicProvider.class, "instance", null);
    }

    /** Lays the list out tall enough for every row and gives its rows. */
    public static List<View> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** The non-empty texts of the visible TextViews in the view and its children. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** The texts of the activity's TextViews (buttons and fields included) that are shown. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                texts.add(shown.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
