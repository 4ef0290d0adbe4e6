/*
 * Shows the store's help page in a WebView under a toolbar with an up arrow, and sends one screen
 * view to the app's analytics tracker each time the screen is created. An EventTracker session
 * opens in onStart and closes in onStop, so it covers only the time the screen is visible.
 * Choosing the up arrow finishes the activity.
 */
package com.renveren.ototoy.ui;

import analytics.core.tracking.client.EventTracker;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;

import com.renveren.ototoy.AnalyticsHelper;
import com.renveren.ototoy.R;
import com.renveren.ototoy.utils.UrlUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class HelpActivity extends AppCompatActivity {

    public static final String TAG = "HelpActivity";

    protected Toolbar toolbar;
    private WebView helpWebView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_help);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.action_help));
        setSupportActionBar(toolbar);
        // getSupportActionBar may return null, so the up arrow is turned on only when a bar
        // exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        helpWebView = (WebView) findViewById(R.id.helpwebview);
        helpWebView.getSettings().setJavaScriptEnabled(true);
        // The page address is built by plain concatenation, so STORE_DOMAIN must supply any
        // separator that belongs before "help".
        helpWebView.loadUrl(UrlUtils.STORE_DOMAIN + "help");
        Tracker tracker = AnalyticsHelper.getInstance().getTracker(AnalyticsHelper.TrackerType.APP);
        // The &cd parameter sets the screen name on the shared APP tracker; it stays set for later
        // hits from that tracker, not just for this screen view.
        tracker.set("&cd", getString(R.string.analyticsScreenNameHelp));
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

    }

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
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                // If we got here, the user's action was not recognized.
                // Invoke the superclass to handle it.
                return super.onOptionsItemSelected(item);
        }
    }

}
