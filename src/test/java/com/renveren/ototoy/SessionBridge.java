/*
 * join swaps two binders for proxies built by forward: the session's own binder, where what the
 * session publishes is copied onto the shadowed controller, and the controller's session binder,
 * where queue reads, the queue title and transport commands are answered in place, the commands
 * turned into the session's dispatch methods through dispatch. Anything a proxy does not answer
 * goes on to the binder it replaced. Both proxies share the captured queue title, so the
 * controller sees only a title the session sets after join. join needs the screen's media
 * controller to exist, so it runs once the media browser has connected.
 */
package com.renveren.ototoy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ParceledListSlice;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager.RemoteUserInfo;
import android.os.Bundle;
import android.os.Process;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;

import com.renveren.ototoy.services.MusicService;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Does the system's part between a screen's media controller and the service's media session, which
 * Robolectric leaves out: the controller's commands reach the session's callback, and what the
 * session publishes (metadata, queue, queue title) reaches the controller and its callbacks. The
 * playback state already travels in process, through the session's own binder.
 */
public final class SessionBridge {

    private SessionBridge() {
    }

    /** Joins the screen's controller, made when its media browser connected, to the service's session. */
    public static void join(Activity screen, MusicService service) {
        // The compat session is read from the service by field name; the proxies wrap the platform
        // session and controller behind the compat wrappers.
        MediaSessionCompat compat = ReflectionHelpers.getField(service, "session");
        MediaSession session = (MediaSession) compat.getMediaSession();
        MediaController controller = (MediaController) MediaControllerCompat.getMediaController(screen).getMediaController();
        // A one-element array so both lambdas can share the title; it starts null, and
        // getQueueTitle answers null until the session sets one.
        CharSequence[] queueTitle = {null};

        Object sessionBinder = ReflectionHelpers.getField(session, "mBinder");
        // Every answer here is NOT_ANSWERED, so the session's calls still reach its binder;
        // metadata is also put on the controller's shadow and its callbacks told, so getMetadata
        // and onMetadataChanged see what the session published.
        ReflectionHelpers.setField(session, "mBinder", forward(sessionBinder, (method, args) -> {
            if (method.getName().equals("setMetadata")) {
                shadowOf(controller).setMetadata((MediaMetadata) args[0]);
                shadowOf(controller).executeOnMetadataChanged((MediaMetadata) args[0]);
            } else if (method.getName().equals("setQueueTitle")) {
                queueTitle[0] = (CharSequence) args[0];
            }
            return NOT_ANSWERED;
        }));

        // Commands are dispatched as if sent from this app's own package, pid and uid.
        RemoteUserInfo caller = new RemoteUserInfo(screen.getPackageName(), Process.myPid(), Process.myUid());
        Object controllerBinder = ReflectionHelpers.getField(controller, "mSessionBinder");
        ReflectionHelpers.setField(controller, "mSessionBinder", forward(controllerBinder, (method, args) -> {
            switch (method.getName()) {
                case "getQueue":
                    // The queue is rebuilt on each read from the compat session's mQueue, each
                    // item unwrapped to the platform QueueItem, and wrapped in a
                    // ParceledListSlice, the type this binder call returns.
                    List<MediaSession.QueueItem> queue = new ArrayList<>();
                    Object impl = ReflectionHelpers.getField(compat, "mImpl");
                    List<MediaSessionCompat.QueueItem> published = ReflectionHelpers.getField(impl, "mQueue");
                    for (MediaSessionCompat.QueueItem item : published) {
                        queue.add((MediaSession.QueueItem) item.getQueueItem());
                    }
                    return new ParceledListSlice<>(queue);
                case "getQueueTitle":
                    return queueTitle[0];
                case "playFromMediaId":
                    // The binder arguments after the first are passed on, here a String and a
                    // Bundle, behind the caller.
                    dispatch(session, "dispatchPlayFromMediaId", caller, String.class, args[1], Bundle.class, args[2]);
                    // Returning null answers the call, so the replaced binder is not invoked as
                    // well.
                    return null;
                case "next":
                    dispatch(session, "dispatchNext", caller);
                    return null;
                case "previous":
                    dispatch(session, "dispatchPrevious", caller);
                    return null;
                case "sendCustomAction":
                    dispatch(session, "dispatchCustomAction", caller, String.class, args[1], Bundle.class, args[2]);
                    return null;
                default:
                    // Every other call goes on to the replaced binder.
                    return NOT_ANSWERED;
            }
        }));
    }

    /**
     * Compared by identity; null can't mean unanswered because the command cases answer with null.
     */
    private static final Object NOT_ANSWERED = new Object();

    private interface Answer {
        Object answer(Method method, Object[] args) throws Exception;
    }

    /** A binder of the same interface that answers what it can and hands the rest on. */
    private static Object forward(Object binder, Answer answer) {
        // The proxy implements only the first interface the binder's class declares, and the field
        // it replaces has to accept that type.
        Class<?> type = binder.getClass().getInterfaces()[0];
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            Object answered = answer.answer(method, args);
            if (answered != NOT_ANSWERED) {
                return answered;
            }
            try {
                return method.invoke(binder, args);
            } catch (InvocationTargetException e) {
                // Rethrows what the wrapped binder threw rather than the reflection wrapper around
                // it.
                throw e.getCause();
            }
        });
    }

    /** Hands a command to the session as the system does (the session's callback runs on its looper). */
    private static void dispatch(MediaSession session, String name, RemoteUserInfo caller, Object... typedArgs) {
        // typedArgs alternates type and value, so it needs an even length: (String.class, id,
        // Bundle.class, extras) gives parameters (RemoteUserInfo, String, Bundle).
        List<ClassParameter<?>> params = new ArrayList<>();
        params.add(ClassParameter.from(RemoteUserInfo.class, caller));
        for (int i = 0; i < typedArgs.length; i += 2) {
            params.add(ClassParameter.from((Class<?>) typedArgs[i], typedArgs[i + 1]));
        }
        // callInstanceMethod looks the method up on the session by this name and these parameter
        // types and invokes it.
        ReflectionHelpers.callInstanceMethod(session, name, params.toArray(new ClassParameter<?>[0]));
    }
}
