/*
 * Shows recent news articles in a RecyclerView with dividers, a fast scroller and pull-to-refresh,
 * and opens a tapped article in a custom tab. Unlike the other tabs, it fetches its own data:
 * onViewCreated calls loadNews, which runs getRecentNews through RxJava on a new thread and
 * handles the answer on the main thread. A true result replaces the news list and, after a delay
 * scaled by tab position, installs or refills the adapter. A failed request or false result shows
 * a toast and stops the spinner. Pull-to-refresh reloads only when the network is connected, and
 * the fragment only posts on EventBus, never registering.
 */
package com.renveren.ototoy.fragments;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.renveren.ototoy.OTOTOYApplication;
import com.renveren.ototoy.R;
import com.renveren.ototoy.adapters.DividerItemDecoration;
import com.renveren.ototoy.adapters.NewsListAdapter;
import com.renveren.ototoy.adapters.OnTrackClickListener;
import com.renveren.ototoy.customtabs.CustomTabsPackageResolver;
import com.renveren.ototoy.models.OTNews;
import com.renveren.ototoy.models.OTNewsContent;
import com.renveren.ototoy.utils.ApiClients;
import com.renveren.ototoy.utils.MediaUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import analytics.core.tracking.client.EventTracker;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import xyz.danoz.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;

public class NewsFragment extends Fragment implements OnTrackClickListener {
	private Context context = OTOTOYApplication.getContext();
	private static final String TAG = NewsFragment.class.getSimpleName();

	private RecyclerView recyclerView;
	/**
	 * The last article list received, null until the first result. onTrackClick indexes it by row,
	 * and it is the same list handed to the adapter.
	 */
	private List<OTNewsContent> news;
	private SwipeRefreshLayout refreshLayout;
	private LayoutInflater inflater;
	/**
	 * Set after the first true result. The two branches of onNext do the same update and differ
	 * only in setting this flag.
	 */
	private Boolean newsLoaded = false;
	private int position;

	/**
	 * Creates a new instance with the given tab position as an argument.
	 *
	 * @param position
	 */
	public static NewsFragment newInstance(int position) {
		NewsFragment f = new NewsFragment();
		// Supply the position as an argument.
		Bundle args = new Bundle();
		args.putInt("position", position);
		f.setArguments(args);

		return f;
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read in onCreate, so the stagger delay is known before any view exists or any load
		// starts.
		this.position = getArguments().getInt("position");
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_newsall, container, false);
		this.inflater = inflater;
		refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
		refreshLayout.setOnRefreshListener(
				() -> refreshNews()
		);
		refreshLayout.setColorSchemeResources(R.color.refresh_color_scheme_1_1, R.color.refresh_color_scheme_1_2, R.color.refresh_color_scheme_1_3, R.color.refresh_color_scheme_1_4);

		recyclerView = (RecyclerView) rootView.findViewById(R.id.news_recycle);
		LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL,
				false); // Set the layout manager
		recyclerView.setLayoutManager(layoutManager);
		VerticalRecyclerViewFastScroller fastScroller = (VerticalRecyclerViewFastScroller) rootView.findViewById(R.id.fast_scroller);

		// Connect the recycler to the scroller (to let the scroller scroll the list)
		fastScroller.setRecyclerView(recyclerView);

		// Connect the scroller to the recycler (to let the recycler scroll the scroller's handle)
		recyclerView.addOnScrollListener(fastScroller.getOnScrollListener());

		return rootView;
	}

	@Override
	public void onViewCreated(View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		recyclerView.addItemDecoration(new DividerItemDecoration(getActivity()));
		// specify an adapter
		recyclerView.setAdapter(new NewsListAdapter(getActivity(), news, this));

		// Runs on every view creation, so coming back to a tab whose view was destroyed requests
		// the news again.
		loadNews();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override public void onPause() {
		super.onPause();
	}

	private void loadNews() {
		// subscribeOn puts the request on a new thread. observeOn delivers onNext and onError on
		// the main thread, where views may be touched and toasts shown.
		ApiClients.getApiService().getRecentNews()
				.subscribeOn(Schedulers.newThread())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<OTNews>() {
					@Override
					public final void onCompleted() {
					}

					@Override
					public final void onError(final Throwable e) {
						// A failed request posts no "loadFailed" on the bus, unlike a false result
						// in onNext.
						Toast.makeText(context, R.string.request_news_error, Toast.LENGTH_LONG).show();
						refreshLayout.setRefreshing(false);
					}

					@Override
					public final void onNext(final OTNews ototoy_news) {
						// On a false result, as on a failed request, the user sees a toast and the
						// spinner stops; the string "loadFailed" is posted on the bus for other
						// subscribers.
						if (ototoy_news.result) {
							if (!newsLoaded) {
								news = ototoy_news.contents;
								// The attached adapter is captured now and passed to the delayed
								// update; with position 1, that update runs 200 ms later.
								NewsListAdapter adapter = (NewsListAdapter) recyclerView.getAdapter();
								// Stagger the update by tab position
								new Handler().postDelayed(
										() -> updateAdapter(adapter, news),
										position * 200);
								refreshLayout.setRefreshing(false);
								newsLoaded = true;
							} else {
								news = ototoy_news.contents;
								NewsListAdapter adapter = (NewsListAdapter) recyclerView.getAdapter();
								new Handler().postDelayed(
										() -> updateAdapter(adapter, news),
										position * 200);
								refreshLayout.setRefreshing(false);
							}
						} else {
							Toast.makeText(context, R.string.request_news_error, Toast.LENGTH_LONG).show();
							refreshLayout.setRefreshing(false);
							// Send LoadFailed Event
							EventBus.getDefault().post("loadFailed");
						}
					}
				});
	}

	private void updateAdapter(NewsListAdapter adapter, List<OTNewsContent> newsList) {
		if (null == adapter) {
			NewsListAdapter newAdapter
					= new NewsListAdapter(getActivity(), newsList, this);
			recyclerView.setAdapter(newAdapter);
		} else {
			// The adapter's own list is cleared and refilled by copying newsList's items, so the
			// adapter keeps its list object instead of sharing the fetched one.
			adapter.newsList.clear();
			adapter.notifyDataSetChanged();
			adapter.newsList.addAll(newsList);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public final void onTrackClick(int position) {
		// Open the article in a custom tab
		Uri loadUrl = Uri.parse(news.get(position).url);
		CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
				.addDefaultShareMenuItem()
				.enableUrlBarHiding()
				.setToolbarColor(ContextCompat.getColor(context, R.color.ototoy_web_header_bg))
				.setCloseButtonIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_arrow_back_white_24dp))
	.build();
		// Pins the intent to the package CustomTabsPackageResolver picks, so launchUrl opens the
		// article there.
		String packageName = CustomTabsPackageResolver.resolvePackage(getActivity());
		customTabsIntent.intent.setPackage(packageName);
		customTabsIntent.launchUrl(getActivity(), loadUrl);

		// Logs only the event name, with no parameters.
		EventTracker.getInstance().logEvent("open_news_article", null);
	}

	private void refreshNews() {
		// With no connection, no request is made, so no callback would stop the spinner; it is
		// stopped here instead.
		if (MediaUtils.isNetworkConnected()) {
			loadNews();
		} else {
			Toast.makeText(context, R.string.error_network, Toast.LENGTH_LONG).show();
			refreshLayout.setRefreshing(false);
		}
	}
}
