/*
 * Lists downloads through a DownloadAdapter and redraws every row when a DownloadStateEvent
 * arrives on the default EventBus. onCreate builds the toolbar and the list, and onResume
 * registers for events and sets the analytics screen name. onPause unregisters, and onDestroy
 * detaches the adapter before teardown.
 */
package com.renveren.ototoy.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.renveren.ototoy.AnalyticsHelper;
import com.renveren.ototoy.OTOTOYApplication;
import com.renveren.ototoy.R;
import com.renveren.ototoy.adapters.DividerItemDecoration;
import com.renveren.ototoy.adapters.DownloadAdapter;
import com.renveren.ototoy.events.DownloadStateEvent;
import com.google.android.gms.analytics.Tracker;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Shows the download list. Rows are redrawn whenever a DownloadStateEvent event arrives.
 */
public class DownloadManagerActivity extends AppCompatActivity {
    public static final String TAG = DownloadManagerActivity.class.getSimpleName();
    /**
     * Application context, read when the object is built; it is used only to construct the layout
     * manager.
     */
    private Context context = OTOTOYApplication.getContext();
    private DownloadAdapter adapter;
    private RecyclerView recyclerView;
    protected Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloadmanager);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.action_download));
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

        recyclerView.addItemDecoration(new DividerItemDecoration(this));
        adapter = new DownloadAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Registering here and unregistering in onPause means adapterChange runs only while the screen
     * is in the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Register on the event bus
        EventBus.getDefault().register(this);
        Tracker tracker = AnalyticsHelper.getInstance().getTracker(AnalyticsHelper.TrackerType.APP);
        tracker.set("&cd", this.getString(R.string.analyticsScreenNameDownloadManagerView));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregister from the event bus
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        // The adapter is detached and both references are dropped before the superclass teardown,
        // so the RecyclerView lets go of its adapter.
        adapter = null;
        recyclerView.setAdapter(null);
        recyclerView = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow closes this screen and returns to whatever lies below it in the
        // back stack.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sticky, so the last posted DownloadStateEvent is delivered as soon as onResume registers, and the
     * list redraws on return. The event's values are not read; the whole list is refreshed.
     */
    @Subscribe(sticky = true)
    public void adapterChange(DownloadStateEvent event)
    {
        // Update row
        adapter.notifyDataSetChanged();
    }

}
