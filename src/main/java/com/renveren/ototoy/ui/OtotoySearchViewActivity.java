/*
 * Shows search results for a query passed in the launching intent, lets the user run new searches
 * from a SearchView (typed, picked from popular-word suggestions, or spoken), and lists the albums
 * found. Each search goes through loadSearch, which clears the list, requests matching tracks off
 * the main thread and, back on the main thread, derives distinct albums and artists from those
 * tracks. These are stored in LibraryManager and handed to MusicProvider, whose callback sorts the
 * albums and refreshes the FreeTrialCardAdapter. The query field is shared state: submits and
 * suggestion clicks set it before loading, and responses for any other query are dropped. Popular
 * words are fetched on each onResume and kept for the search menu.
 */
package com.renveren.ototoy.ui;

import analytics.core.tracking.client.EventTracker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.renveren.ototoy.OTOTOYApplication;
import com.renveren.ototoy.R;
import com.renveren.ototoy.adapters.FreeTrialCardAdapter;
import com.renveren.ototoy.adapters.OnTrackClickListener;
import com.renveren.ototoy.comparators.FavoriteAlbumComparator;
import com.renveren.ototoy.data.LibraryManager;
import com.renveren.ototoy.models.MusicProvider;
import com.renveren.ototoy.models.OTAlbum;
import com.renveren.ototoy.models.OTAlbums;
import com.renveren.ototoy.models.OTArtist;
import com.renveren.ototoy.models.OTArtists;
import com.renveren.ototoy.models.OTPopularWord;
import com.renveren.ototoy.models.OTPopularWords;
import com.renveren.ototoy.models.OTSearchTracks;
import com.renveren.ototoy.models.OTTrack;
import com.renveren.ototoy.utils.ApiClients;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.lapism.searchview.SearchAdapter;
import com.lapism.searchview.SearchHistoryTable;
import com.lapism.searchview.SearchItem;
import com.lapism.searchview.SearchView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class OtotoySearchViewActivity extends SlidingPanelActivity
    implements OnTrackClickListener {

  public static final String TAG = "OtotoySearchViewActivity";

  private FrameLayout emptyView;
  private RecyclerView recyclerView;
  private ProgressBar progressBar;
  SearchView searchView;

  private List<OTAlbum> albumList;
  private OTAlbums albums;
  private OTArtists artists;
  private OTSearchTracks searchTracks;

  /**
   * Application context, taken when the activity is constructed; it is used for the layout manager
   * and for toasts raised from network callbacks.
   */
  Context context = OTOTOYApplication.getContext();

  private Boolean isLoading = false;

  private List<SearchItem> searchItems;
  private boolean hasPendingQuery = false;

  SearchHistoryTable searchHistory;

  /**
   * The query currently on screen; loadSearch responses are compared with it so only the latest
   * search fills the list.
   */
  String query;
  List<OTPopularWord> popularWords;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_ototoysearchview);
    EventTracker.getInstance().logEvent("open_search_browse", null);
    // The activity must be started with a "search" bundle extra holding "query"; if that bundle is
    // absent, the call chain fails here.
    query = getIntent().getBundleExtra("search").getString("query");
    toolbar = (Toolbar) findViewById(R.id.toolbar);
    toolbar.setTitle(getString(R.string.search) + " - " + query);
    setSupportActionBar(toolbar);

    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    progressBar = (ProgressBar) findViewById(R.id.searchprogress);
    recyclerView = (RecyclerView) findViewById(R.id.content);
    recyclerView.setLayoutManager(new GridLayoutManager(context, 1));
    // Both albumList and searchTracks are still null at this point; the first search result later
    // fills this adapter in place.
    recyclerView.setAdapter(new FreeTrialCardAdapter(this, this, albumList, searchTracks, this));
    recyclerView.setHasFixedSize(true);
    emptyView = (FrameLayout) findViewById(R.id.empty_search);
    searchHistory = new SearchHistoryTable(this);
    searchItems = new ArrayList<>();
    searchView = (SearchView) findViewById(R.id.searchView);
    searchView.setVersion(SearchView.VERSION_MENU_ITEM);
    searchView.setTheme(SearchView.THEME_LIGHT, false);
    searchView.setDivider(false);
    searchView.setHint("Search");
    searchView.setTextInput(query);
    searchView.setVersionMargins(SearchView.VERSION_MARGINS_MENU_ITEM);
    searchView.setVoice(true);
    searchView.setVoiceText("Voice");
    searchView.setAnimationDuration(300);
    searchView.setShadowColor(ContextCompat.getColor(this, R.color.search_shadow_layout));
    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

      @Override public boolean onQueryTextSubmit(String query) {
        searchView.close(false);
        // The submitted text is stored in the history table before the search starts, and the
        // query field is set before loadSearch so the response is not taken as stale.
        searchHistory.addItem(new SearchItem(query));
        OtotoySearchViewActivity.this.query = query;
        loadSearch(OtotoySearchViewActivity.this.query);
        searchView.setTextInput(query);
        return false;
      }

      @Override public boolean onQueryTextChange(String newText) {
        return false;
      }
    });

    List<CharSequence> history = new ArrayList<>();
    // searchItems is the same list object given to this adapter; onOptionsItemSelected refills
    // that list with popular words.
    SearchAdapter searchAdapter = new SearchAdapter(this, searchItems);
    searchAdapter.addOnItemClickListener(new SearchAdapter.OnItemClickListener() {
      @Override public void onItemClick(View view, int position) {
        searchView.close(false);

        // The suggestion text is read back from the clicked row's view rather than from
        // searchItems.
        TextView itemText = (TextView) view.findViewById(R.id.textView_item_text);
        CharSequence text = itemText.getText();
        OtotoySearchViewActivity.this.query = text.toString();
        loadSearch(OtotoySearchViewActivity.this.query);
      }
    });
    searchView.setAdapter(searchAdapter);
    OtotoySearchViewActivity.this.ready = true;
    bindViews();

    ButterKnife.bind(this);
  }

  @Override public void onStart() {
    super.onStart();
    EventTracker.getInstance().startSession(this);
  }

  @Override public void onStop() {
    super.onStop();
    EventTracker.getInstance().stopSession();
  }

  @Override public void onResume() {
    super.onResume();
    ApiClients.getApiService()
        .getPopularWords()
        .subscribeOn(Schedulers.newThread())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<OTPopularWords>() {
          @Override public void onCompleted() {
          }

          @Override public void onError(java.lang.Throwable e) {
            Log.d(TAG, "Error : " + e.toString());
          }

          @Override public void onNext(final OTPopularWords response) {

            if (response.result) {
              OtotoySearchViewActivity.this.popularWords = response.popularWords;
            } else {
              Toast.makeText(context, R.string.request_news_error, Toast.LENGTH_LONG).show();
              // Besides the toast, the failure is posted as a plain "loadFailed" string on the
              // default EventBus for any subscriber.
              EventBus.getDefault().post("loadFailed");
            }
          }
        });
    // Registering here and unregistering in onPause keeps the activity on the bus only while it is
    // in the foreground and keeps the two calls balanced.
    EventBus.getDefault().register(this);
    // albumList stays null until a search response is processed, so the first resume, or a resume
    // after a failed search, loads the intent's query, while later resumes keep the results
    // already shown.
    if (albumList == null) {
      loadSearch(query);
    }
  }

  @Override public void onPause() {
    super.onPause();
    EventBus.getDefault().unregister(this);
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    getMenuInflater().inflate(R.menu.main, menu);

    // The Cast button is attached to its menu item and kept in the inherited mediaRouteMenuItem
    // field.
    mediaRouteMenuItem = CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu, R.id.media_route_menu_item);

    return true;
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    if (id == R.id.action_search) {
      // Offer the popular words as suggestions
      searchView.setHint(R.string.search);
      searchItems.clear();
      // popularWords is null until the popular-words request succeeds; until then the search view
      // opens with no suggestions.
      if (popularWords != null) {
        for (OTPopularWord popularWord : popularWords) {
          searchItems.add(new SearchItem(popularWord.word));
        }
      }
      searchView.open(true);
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  // Result of the voice search
  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == SearchView.SPEECH_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
      List<String> resultList = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
      if (resultList != null && resultList.size() > 0) {
        // Only the first recognition result is used, and empty text is ignored.
        String query = resultList.get(0);
        if (!TextUtils.isEmpty(query)) {
          searchView.setQuery(query);
        }
      }
    }
    // The superclass is called after the voice result is handled so it still receives every
    // activity result.
    super.onActivityResult(requestCode, resultCode, data);
  }

  private void loadSearch(final String searchQuery) {
    toolbar.setTitle(getString(R.string.search) + " - " + searchQuery);
    emptyView.setVisibility(View.GONE);
    // Old results are cleared and the progress bar shown before the request, so stale albums are
    // not visible while the new search runs.
    FreeTrialCardAdapter adapter = (FreeTrialCardAdapter) recyclerView.getAdapter();
    if (adapter != null) adapter.clearAlbums();
    progressBar.setVisibility(View.VISIBLE);

    ApiClients.getApiService()
        .searchTracks(searchQuery)
        .subscribeOn(Schedulers.newThread())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<OTSearchTracks>() {
          @Override public void onCompleted() {
          }

          @Override public void onError(java.lang.Throwable e) {
            Log.d(TAG, "Error : " + e.toString());
            Toast.makeText(context, R.string.request_news_error, Toast.LENGTH_LONG).show();
            progressBar.setVisibility(View.GONE);
          }

          @Override public void onNext(final OTSearchTracks response) {
            // The answer to a query that a newer one has replaced is dropped.
            if (!TextUtils.equals(searchQuery, query)) return;

            searchTracks = response;
            if (searchTracks.result) {
              List<OTTrack> tracks = searchTracks.getContents();
              List<OTAlbum> albumList = new ArrayList<OTAlbum>();
              List<OTArtist> artistList = new ArrayList<OTArtist>();
              albums = null;
              artists = null;

              albums = new OTAlbums();
              artists = new OTArtists();

              // Collect each album and artist of the found tracks once
              List<Integer> albumCodes = new ArrayList<Integer>();
              List<Integer> artistCodes = new ArrayList<Integer>();
              // Example: tracks with album codes 10, 10, 12 and artist codes 5, 7, 5 give two
              // albums (10, 12) and two artists (5, 7); each entry takes its title or name from
              // the first track seen with that code.
              for (int i = 0; i < tracks.size(); i++) {
                OTTrack track = tracks.get(i);
                if (!albumCodes.contains(track.getPcode())) {
                  albumCodes.add(track.getPcode());
                  albumList.add(new OTAlbum(track.getPcode(), track.getPtitle()));
                }
                if (!artistCodes.contains(track.getAcode())) {
                  artistCodes.add(track.getAcode());
                  artistList.add(
                      new OTArtist(track.getAcode(), track.aname, track.ayomi, track.articlesExist));
                }
              }

              albums.albums = albumList;
              albums.count = albumList.size();
              albums.result = true;

              // Setting this field also stops onResume from reloading, and it is the list that
              // onCatalogLoaded sorts and shows.
              OtotoySearchViewActivity.this.albumList = albums.getAlbums();

              artists.artists = artistList;
              artists.count = artistList.size();
              artists.result = true;

              // Albums, artists and tracks are registered with LibraryManager before the catalog
              // is loaded.
              LibraryManager.getInstance().addAlbums(OtotoySearchViewActivity.this.albumList);
              LibraryManager.getInstance().addArtists(artists.artists);

              LibraryManager.getInstance().addTracks(searchTracks.getContents());

              // The list is refreshed only when MusicProvider calls back, so the progress bar
              // stays visible until then.
              MusicProvider.getInstance()
                  .loadCatalog(albums, artists, tracks, this::onCatalogLoaded);
            } else {
              Toast.makeText(context, R.string.request_news_error, Toast.LENGTH_LONG).show();
              progressBar.setVisibility(View.GONE);
            }
          }

          // albumList here is the activity's field set in onNext, because the observer declares no
          // field of that name; it is sorted in place with FavoriteAlbumComparator.
          private void onCatalogLoaded(boolean success) {
            Collections.sort(albumList, new FavoriteAlbumComparator());
            FreeTrialCardAdapter adapter =
                (FreeTrialCardAdapter) recyclerView.getAdapter();
            // The adapter created in onCreate is normally present; this branch builds one only if
            // none is set, and then also shows the query as the search hint.
            if (adapter == null) {
              adapter = new FreeTrialCardAdapter(OtotoySearchViewActivity.this,
                  OtotoySearchViewActivity.this,
                  albumList, searchTracks, OtotoySearchViewActivity.this);
              recyclerView.setAdapter(adapter);
              searchView.setHint(query);
            } else {
              // The existing adapter is reused: its own albums list is refilled and its
              // searchTracks replaced before it is told the data changed.
              adapter.clearAlbums();
              adapter.albums.addAll(albumList);
              adapter.searchTracks = searchTracks;
              adapter.notifyDataSetChanged();
            }

            // emptyView was hidden at the start of loadSearch and is shown again only when the
            // search yielded no albums.
            if(albumList.size() == 0){
              emptyView.setVisibility(View.VISIBLE);
            }

            progressBar.setVisibility(View.GONE);
          }
        });
  }

  @Override public void onTrackClick(int position) {

  }
}
