package android.support.v4.media.session;

import android.app.Activity;
import android.os.Bundle;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Gives a screen under test a controller whose transport controls record the media ids they are
 * asked to play (Robolectric's MediaController does not reach a session). In this package to reach
 * the controller's package-private parts.
 */
public final class PlayRecorder {

    private PlayRecorder() {
    }

    public static List<String> record(Activity activity) throws ReflectiveOperationException {
        List<String> played = new ArrayList<>();
        MediaControllerCompat.TransportControls controls = new MediaControllerCompat.TransportControlsApi21(null) {
            @Override
            public void playFromMediaId(String mediaId, Bundle extras) {
                played.add(mediaId);
            }
        };
        MediaControllerCompat controller = new MediaControllerCompat(activity, new MediaSessionCompat(activity, "recorder"));
        Field implField = MediaControllerCompat.class.getDeclaredField("mImpl");
        implField.setAccessible(true);
        Object impl = implField.get(controller);
        implField.set(controller, Proxy.newProxyInstance(implField.getType().getClassLoader(),
                new Class<?>[]{implField.getType()}, (proxy, method, args) -> {
                    if (method.getName().equals("getTransportControls")) {
                        return controls;
                    }
                    method.setAccessible(true);
                    return method.invoke(impl, args);
                }));
        MediaControllerCompat.setMediaController(activity, controller);
        return played;
    }
}
