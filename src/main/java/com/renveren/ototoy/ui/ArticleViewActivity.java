/*
 * Lists the articles of one album or one artist and opens a chosen article in a Chrome Custom Tab.
 * onCreate reads an ArticleType ordinal and a code from the "showArticle" bundle, takes the
 * toolbar title from LibraryManager, and starts loadArticles. That RxJava request runs on a new
 * thread and delivers on the main thread. The response's LinkedHashMap of article id to title
 * fills the ArticleAdapter, and its first id is pre-warmed through CustomTabsHelper. A click walks
 * the same map in insertion order to find the id and title at the clicked position. The
 * custom-tabs connection is bound on resume and unbound on stop.
 */
package com.renveren.ototoy.ui;

import analytics.core.tracking.client.EventTracker;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.renveren.ototoy.AnalyticsHelper;
import com.renveren.ototoy.OTOTOYApplication;
import com.renveren.ototoy.R;
import com.renveren.ototoy.adapters.ArticleAdapter;
import com.renveren.ototoy.adapters.OnTrackClickListener;
import com.renveren.ototoy.customtabs.CustomTabsHelper;
import com.renveren.ototoy.customtabs.UriEventPoster;
import com.renveren.ototoy.data.LibraryManager;
import com.renveren.ototoy.models.OTArticles;
import com.renveren.ototoy.utils.ApiClients;
import com.renveren.ototoy.utils.UrlUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.cast.framework.CastButtonFactory;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Acts as CustomTabsHelper's marker: set in onCreate and cleared in onDestroy.
 */
public class ArticleViewActivity extends SlidingPanelActivity implements OnTrackClickListener, CustomTabsHelper.Marker {

	public static final String TAG = "ArticleViewActivity";
	private RecyclerView contentRecycler;
	private CustomTabsHelper customTabsHelper;
	/**
	 * The album or artist code from the bundle. It is 0 when the key is missing.
	 */
	private Integer code;
	private String title;
	public OTArticles articlesResponse;
	/**
	 * Null until a successful response arrives. Keys are article ids that must parse as long;
	 * values are titles. Iteration order is what maps a row position to an article.
	 */
	public LinkedHashMap<String, String> articleLinks;
	private Boolean loaded = false;
	private Context context = OTOTOYApplication.getContext();
	private boolean isRefreshing = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_articleview);
 		Bundle bundle = getIntent().getBundleExtra("showArticle");
        // The bundle carries the enum ordinal: 0 gives Album and 1 gives Artist, a missing key
        // reads as 0 (Album), and any other value throws ArrayIndexOutOfBoundsException.
        ArticleType articleType = ArticleType.values()[bundle.getInt("article_type")];
        code = bundle.getInt("code");

		// Every type other than Album takes the artist branch.
		if (articleType.equals(ArticleType.Album)) {
			title = LibraryManager.getInstance().getAlbumName(code);
			// The request starts before the views below exist. Its result is delivered through the
			// main-thread scheduler, which queues it behind this onCreate, so contentRecycler and
			// customTabsHelper are set by the time onNext runs.
			loadArticles("album", code);
		} else {
            title = LibraryManager.getInstance().getArtistNameByProduct(code);
			loadArticles("artist", code);
		}

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(title);
		setSupportActionBar(toolbar);
		if(getSupportActionBar() != null){
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		}

		contentRecycler = (RecyclerView) findViewById(R.id.content);
		GridLayoutManager layoutManager = new GridLayoutManager(context, 1);
		contentRecycler.setLayoutManager(layoutManager);

		// articleLinks is normally still null here. onNext later refills this adapter's items in
		// place rather than replacing it.
		ArticleAdapter adapter = new ArticleAdapter(this, articleLinks, this);
		contentRecycler.setAdapter(adapter);
		customTabsHelper = new CustomTabsHelper();
		customTabsHelper.marker = this;

		ready = true;
		bindViews();
		ButterKnife.bind(this);
	}

	
	@Override
	public void onResume() {
		super.onResume();
		EventBus.getDefault().register(this);
		// Bound on resume and unbound in onStop. getSession and mayLaunch go through this
		// connection.
		customTabsHelper.bind(this);
		Tracker tracker = AnalyticsHelper.getInstance().getTracker(AnalyticsHelper.TrackerType.APP);
		tracker.set("&cd", getString(R.string.analyticsScreenNameArticleView));
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	public void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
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
		customTabsHelper.unbind(this);
	}

	@Override
	public void onDestroy() {
		// Drops the helper's reference back to this activity once the activity is gone.
		customTabsHelper.marker = null;
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		getMenuInflater().inflate(R.menu.nosearch, menu);
		mediaRouteMenuItem = CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu, R.id.media_route_menu_item);
		return true;
	}

	@Override
	public final void onTrackClick(int position) {
		// If position is past the end of the map, url stays empty and an empty Uri is passed to
		// the tab.
		String url = "" , title = "";
		int current = 0;
		for (Map.Entry<String, String> entry : articleLinks.entrySet()) {
			// Post-increment compares the index before counting this entry, so position 0 matches
			// the first entry and position 2 the third.
			if (current++ == position) {
				// A key that does not parse as a long throws NumberFormatException here.
				url = UrlUtils.buildArticleUrl(Long.parseLong(entry.getKey()));
				title = entry.getValue();
				break;
			}
		}
		final Uri uri = Uri.parse(url);
		Tracker tracker = AnalyticsHelper.getInstance().getTracker(AnalyticsHelper.TrackerType.APP);
		tracker.set("&cd", getString(R.string.analyticsScreenNameArticleView));
		tracker.send(new HitBuilders.EventBuilder()
				.setCategory(getResources().getString(R.string.analyticsEventCategoryLibrary))
				.setAction(getResources().getString(R.string.analyticsEventActionViewArticle))
				.setLabel(title)
				.build());
		// Builds the tab on the helper's session with a share item, a hiding URL bar, the header
		// colour and a back-arrow close icon. A UriEventPoster is passed along with it.
		CustomTabsHelper.open(this,
                new CustomTabsIntent.Builder(customTabsHelper.getSession()).addDefaultShareMenuItem().enableUrlBarHiding()
						.setToolbarColor(ContextCompat.getColor(context, R.color.ototoy_web_header_bg))
				        .setCloseButtonIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_arrow_back_white_24dp))
                        .build(),
				uri,
				new UriEventPoster());
	}

    private void loadArticles(String articleType, Integer code){
        // The first argument is "album" or "artist", as chosen in onCreate.
        ApiClients.getApiService().listArticles(articleType, code)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<OTArticles>() {
                    @Override
                    public final void onNext(OTArticles response) {
                        articlesResponse = response;
                        // A response with result false is treated like a network error: the user
                        // sees a toast and "loadFailed" is posted.
                        if (articlesResponse.result) {
                            articleLinks = articlesResponse.articles;
                            final ArticleAdapter adapter = (ArticleAdapter) contentRecycler.getAdapter();
                            // onCreate has already set an adapter, so this branch only runs when
                            // none is attached.
                            if (adapter == null) {
                                final ArticleAdapter newAdapter = new ArticleAdapter(ArticleViewActivity.this,
                                        articleLinks, ArticleViewActivity.this);
                                contentRecycler.setAdapter(newAdapter);
                            } else {
                                // The adapter's own map is emptied and then refilled from the
                                // response, so its rows follow the response's insertion order.
                                adapter.items.clear();
                                adapter.notifyDataSetChanged();
								adapter.items.putAll(articleLinks);
                                adapter.notifyDataSetChanged();
                            }

                            // Pre-warm the custom tab with the first article, if any
                            Iterator<Map.Entry<String, String>> iterator = articleLinks.entrySet().iterator();
                            // With no articles, an empty Uri is passed to mayLaunch.
                            Uri uri = Uri.parse(iterator.hasNext()
                                    ? UrlUtils.buildArticleUrl(Long.parseLong(iterator.next().getKey())) : "");
                            customTabsHelper.mayLaunch(uri);
                        } else {
                            Toast.makeText(context, R.string.request_news_error, Toast.LENGTH_LONG).show();
                            // Posts a bare String, so only bus subscribers that accept String
                            // receive it.
                            EventBus.getDefault().post("loadFailed");
                        }
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        new StringBuilder("Error : ").append(e.toString());
                        // A failed request is told as a refused one is.
                        Toast.makeText(context, R.string.request_news_error, Toast.LENGTH_LONG).show();
                        EventBus.getDefault().post("loadFailed");
                    }
                });
    }

    /**
     * Only the ordinal travels in the bundle, so reordering these constants changes what an
     * existing "article_type" value means.
     */
    public enum ArticleType{
        Album,
        Artist
    }
}
