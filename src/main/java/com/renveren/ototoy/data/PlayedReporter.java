/*
 * Reports played track ids to the API unless the user has turned the setting off. reportPlayed
 * reads the "settings_send_played_key" preference on each call, with true as the default, so a
 * change takes effect at the next report. The ids arrive already joined and are wrapped in braces,
 * so "12,34" becomes "{12,34}", before markTracksPlayed is sent on a new thread. The response and
 * any error change nothing and show nothing to the user.
 */
package com.renveren.ototoy.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.renveren.ototoy.OTOTOYApplication;
import com.renveren.ototoy.models.OTAuth;
import com.renveren.ototoy.utils.ApiClients;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PlayedReporter {

    private static final String TAG;

    private static SharedPreferences preferences;
    private static Context context;

    static {
        TAG = "d";
        // The context is taken once when the class loads and reused to open the default
        // preferences on every report.
        context = OTOTOYApplication.getContext();
    }


    public static void reportPlayed(String mJoinedIds) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isEnabled = preferences.getBoolean("settings_send_played_key", true);

        if (isEnabled) {
            String joinList = "{" + mJoinedIds + "}";

            ApiClients.getApiService().markTracksPlayed(joinList)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer() {
                        @Override
                        public void onNext(Object o) {
                            OTAuth results = (OTAuth) o;
                            if (results.result) {
                                String dbgKey = TAG;
                            } else {
                                String dbgKey = TAG;
                            }
                        }

                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            new StringBuilder("Error : ").append(e.toString());
                        }
                    });
        }

    }

}
