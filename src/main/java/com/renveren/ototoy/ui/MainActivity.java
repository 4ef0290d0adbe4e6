/*
 * Main screen for a signed-in user: it shows the store or the library page in one frame, picked by
 * the bottom navigation, and offers search, downloads, settings, help and feedback from the
 * options menu. On a first creation it opens the store page and starts the content loads. After
 * that it asks for storage permissions and creates the download folder once they are granted. It
 * listens on the default EventBus only while resumed.
 */
package com.renveren.ototoy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.renveren.ototoy.R;
import com.renveren.ototoy.data.ContentLoader;
import com.renveren.ototoy.fragments.MyLibraryFragment;
import com.renveren.ototoy.fragments.StoreFragment;
import com.renveren.ototoy.models.Account;
import com.renveren.ototoy.utils.DocumentFileUtils;
import com.renveren.ototoy.utils.MediaUtils;

import org.greenrobot.eventbus.EventBus;

import butterknife.ButterKnife;

/**
 * The main screen: the store (StoreFragment) and the library (MyLibraryFragment), switched by
 * the bottom navigation, over the player panel, and the menu to search, downloads, settings, help
 * and feedback. Signed out, it hands over to the login screen.
 */
public class MainActivity extends SlidingPanelActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A signed-out user goes to the login screen. The return matters: without it, the layout
        // and views would still be set up on an activity that is already finishing.
        if (!Account.getInstance().authed) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        bindViews();
        ButterKnife.bind(this);

        BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.main_navigation);
        // Returning true marks the tapped item as selected; false would leave the highlight on the
        // old tab.
        navigation.setOnNavigationItemSelectedListener(item -> {
            show(item.getItemId());
            return true;
        });
        // A null state means a first creation. On a re-creation, the fragment manager restores the
        // shown page itself, and the loads are not started again.
        if (savedInstanceState == null) {
            show(R.id.navigation_store);
            // The store and library pages fill from these loads' sticky flags.
            ContentLoader.loadHome();
            ContentLoader.loadNewReleases();
            ContentLoader.loadRankingAlbums();
            ContentLoader.loadRankingSingles();
        }
        // From here on, the shared base class's ready flag tells that this screen's content views
        // exist.
        ready = true;
        // The answer comes back through onRequestPermissionsResult below.
        StoragePermissions.requestStoragePermissions(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This is paired with the unregister in onPause, so events reach this screen only while it
        // is in the foreground. EventBus throws if the same subscriber is registered twice without
        // unregistering.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The store id selects the store page, and any other id selects the library. A page still held
     * by the fragment manager under its tag is reused rather than created again. replace() removes
     * whatever the frame held before.
     */
    private void show(int navigationId) {
        boolean store = navigationId == R.id.navigation_store;
        String tag = store ? StoreFragment.TAG : MyLibraryFragment.TAG;
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment == null) {
            fragment = store ? StoreFragment.newInstance() : MyLibraryFragment.newInstance();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, tag).commit();
    }

    /** Runs once the storage permissions are granted: makes sure the download folder exists. */
    void onStoragePermissionsGranted() {
        DocumentFileUtils.ensureDirectoryExists(MediaUtils.getDownloadRootPath());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // StoragePermissions receives this activity along with the request code and the grant
        // results.
        StoragePermissions.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_main, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.main_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The query goes to the search screen inside a Bundle, under the extra "search"
                // and the key "query".
                Bundle search = new Bundle();
                search.putString("query", query);
                startActivity(new Intent(MainActivity.this, OtotoySearchViewActivity.class).putExtra("search", search));
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves typing to the SearchView's default handling.
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Each of the four items starts its own screen and reports the event as handled. Any other
        // id falls through to the superclass.
        if (id == R.id.main_downloads) {
            startActivity(new Intent(this, DownloadManagerActivity.class));
        } else if (id == R.id.main_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else if (id == R.id.main_help) {
            startActivity(new Intent(this, HelpActivity.class));
        } else if (id == R.id.main_feedback) {
            startActivity(new Intent(this, FeedbackActivity.class));
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
