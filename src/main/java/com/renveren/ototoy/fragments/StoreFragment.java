/*
 * Hosts the store's tab strip. onCreateView inflates the layout and makes the TabLayout
 * scrollable, and onViewCreated attaches a TabPagerAdapter, built on the child fragment manager,
 * to the ViewPager and links the tabs to it. tabLayout and viewPager are inherited fields, and
 * both are assigned here before super.onViewCreated runs. For each page it creates, the adapter's
 * getItem builds the tab fragment, sets an analytics screen name, logs an event and sends a screen
 * view.
 */
package com.renveren.ototoy.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.renveren.ototoy.AnalyticsHelper;
import com.renveren.ototoy.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import analytics.core.tracking.client.EventTracker;

public class StoreFragment extends BaseTabFragment {

    public static final String TAG = "l";

    private TabPagerAdapter pagerAdapter;

    public StoreFragment() {
    }

    public static StoreFragment newInstance() {
        StoreFragment fragment = new StoreFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keep this Fragment between configuration changes.
        setRetainInstance(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {

        View parent = inflater.inflate(R.layout.fragment_mylibrary, container, false);

        AppCompatActivity app = (AppCompatActivity) getActivity();
        ViewConfiguration.get(app);

        //明示的にMODE_SCROLLABLEを指定
        tabLayout = (TabLayout) parent.findViewById(R.id.tabs);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        return parent;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        viewPager = (ViewPager) view.findViewById(R.id.pager);

        // The child fragment manager ties the tab fragments to this fragment rather than to the
        // activity.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        final int count = pagerAdapter.getCount();
        // The offscreen limit equals the tab count of 5, so every page is kept once built and the
        // analytics in getItem fire when a page is created, not on each visit.
        viewPager.setOffscreenPageLimit(count);
        tabLayout.setupWithViewPager(viewPager);

        super.onViewCreated(view, savedInstanceState);

    }

    /*
    * Tab PagerAdapter
    */
    public final class TabPagerAdapter extends FragmentPagerAdapter {

        /**
         * The titles are resolved with getString when the adapter is built, which needs the
         * fragment attached. Their order sets the tab order, and their five entries set getCount.
         */
        private final String[] titles = {
                getString(R.string.tab_title_now_free),
                getString(R.string.tab_title_now_news),
                getString(R.string.tab_title_now_new_release),
                getString(R.string.tab_title_now_best_selling),
                getString(R.string.tab_title_now_best_selling_ep)
        };

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // position must be from 0 to 4, or the array access throws.
            return titles[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {

            CardFragment.newInstance(position);

            // One shared tracker: the "&cd" value set below stays on it until another set call
            // replaces it.
            Tracker tracker = AnalyticsHelper.getInstance().getTracker(AnalyticsHelper.TrackerType.APP);

            Fragment fragment;

            // With 5 pages, position % 5 equals position. For example, position 3 gives
            // RankingAlbumsFragment.newInstance(3), whose refill delay is then 600 ms.
            switch (position % 5) {

                case 0:

                    // The pager position is passed in and becomes each tab's "position" argument.
                    fragment = FreeAllFragment.newInstance(position);
                    // "&cd" sets the screen name on the shared tracker, and the screen view sent
                    // after the switch carries it. Cases 3 and 4 share one screen name and differ
                    // only in their analytics event.
                    tracker.set("&cd", getString(R.string.analyticsScreenNameTabFree));
                    EventTracker.getInstance().logEvent("open_free_tracks", null);
                    break;

                case 1:

                    fragment = NewsFragment.newInstance(position);
                    tracker.set("&cd", getString(R.string.analyticsScreenNameTabNews));
                    EventTracker.getInstance().logEvent("open_news_list", null);
                    break;

                case 2:

                    fragment = NewReleasesFragment.newInstance(position);
                    tracker.set("&cd", getString(R.string.analyticsScreenNameTabNewRelease));
                    EventTracker.getInstance().logEvent("open_new_release", null);
                    break;

                case 3:

                    fragment = RankingAlbumsFragment.newInstance(position);
                    tracker.set("&cd", getString(R.string.analyticsScreenNameTabRanking));
                    EventTracker.getInstance().logEvent("open_ranking_album", null);
                    break;

                case 4:

                    fragment = RankingEpsFragment.newInstance(position);
                    tracker.set("&cd", getString(R.string.analyticsScreenNameTabRanking));
                    EventTracker.getInstance().logEvent("open_ranking_ep", null);
                    break;

                default:

                    fragment = CardFragment.newInstance(position);
                    break;

            }

            // Sends one screen view for each page created, carrying the screen name set in the
            // case above.
            tracker.send(new HitBuilders.ScreenViewBuilder().build());

            return fragment;

        }

    }

}
