/*
 * Hosts the library screen: a TabLayout over a ViewPager with four pages whose content depends on
 * whether the Account is anonymous. onCreateView finds the tabs, and onViewCreated builds a
 * LibraryPagerAdapter on the child fragment manager, keeps every page alive offscreen and links
 * the tabs to the pager. Each time the adapter creates a page, it also sets the analytics screen
 * name and logs an event for that tab. While the fragment is resumed, a sticky OTAppLinkEvent
 * moves the pager back to the first page.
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
import com.renveren.ototoy.events.OTAppLinkEvent;
import com.renveren.ototoy.models.Account;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import analytics.core.tracking.client.EventTracker;

public class MyLibraryFragment extends BaseTabFragment {
    public static final String TAG = "f";
    private LibraryPagerAdapter pagerAdapter;

    public MyLibraryFragment() {
    }

    public static MyLibraryFragment newInstance() {
        MyLibraryFragment fragment = new MyLibraryFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance survives configuration changes, but onCreateView and onViewCreated still
        // run again, so tabLayout and viewPager are reassigned to the new views each time.
        setRetainInstance(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Any OTAppLinkEvent, including one posted before this fragment resumed, jumps back to the first
     * tab.
     */
    @Subscribe(sticky = true)
    public void appLink(OTAppLinkEvent appLinkEvent) {
        // viewPager is set in onViewCreated, which runs before onResume registers this subscriber,
        // so it exists whenever this handler is called.
        viewPager.setCurrentItem(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mylibrary, container, false);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ViewConfiguration.get(activity);

        tabLayout = (TabLayout) view.findViewById(R.id.tabs);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // tabLayout was already found in onCreateView, which setupWithViewPager below relies on.
        viewPager = (ViewPager) view.findViewById(R.id.pager);

        pagerAdapter = new LibraryPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        final int pageCount = pagerAdapter.getCount();

        // With the limit equal to the page count of 4, every page is created up front and none is
        // destroyed while the pager lives.
        viewPager.setOffscreenPageLimit(pageCount);

        // The tab labels come from getPageTitle, and selecting a tab moves the pager.
        tabLayout.setupWithViewPager(viewPager);
        super.onViewCreated(view, savedInstanceState);
    }


    /**
     * CLASSES
     */

    public final class LibraryPagerAdapter extends FragmentPagerAdapter {

        /**
         * These four titles fix the page count, so valid positions are 0 to 3. getString needs an
         * attached fragment, which holds because the adapter is built in onViewCreated.
         */
        private final String[] titles = {getString(R.string.title_section_recent_parchase), getString(R.string.title_section1), getString(R.string.title_section2), getString(R.string.title_section3)};

        public LibraryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            // Any position outside 0 to 3 goes past the end of the titles array.
            return titles[position];
        }

        @Override
        public final int getCount() {
            return titles.length;
        }

        @Override
        public final Fragment getItem(int position) {

            // A default page that every branch of the switch reassigns.
            Fragment fragment = CardFragment.newInstance(position);
            Tracker customTracker = AnalyticsHelper.getInstance().getTracker(AnalyticsHelper.TrackerType.APP);

            switch (position) {
                case 0:
                    // An anonymous account gets a CardFragment on every tab, while any other
                    // account gets the real list for that tab.
                    if (Account.getInstance().anonymous) {
                        fragment = CardFragment.newInstance(position);
                    } else {
                        fragment = RecentPurchasesFragment.newInstance(position);
                    }
                    // "&cd" is the Google Analytics screen-name field. The send after the switch
                    // reports a screen view under that name.
                    customTracker.set("&cd", getString(R.string.analyticsScreenNameTabRecentPurchase));
                    EventTracker.getInstance().logEvent("open_recent", null);
                    break;
                case 1:
                    if (Account.getInstance().anonymous) {
                        fragment = CardFragment.newInstance(position);
                    } else {
                        fragment = LibraryArtistsFragment.newInstance(position);
                    }
                    customTracker.set("&cd", getString(R.string.analyticsScreenNameTabArtist));
                    EventTracker.getInstance().logEvent("open_artists", null);
                    break;
                case 2:
                    if (Account.getInstance().anonymous) {
                        fragment = CardFragment.newInstance(position);
                    } else {
                        fragment = LibraryTracksFragment.newInstance(position);
                    }
                    customTracker.set("&cd", getString(R.string.analyticsScreenNameTabTrack));
                    EventTracker.getInstance().logEvent("open_tracks", null);
                    break;
                case 3:
                    if (Account.getInstance().anonymous) {
                        fragment = CardFragment.newInstance(position);
                    } else {
                        fragment = LibraryAlbumsFragment.newInstance(position);
                    }
                    customTracker.set("&cd", getString(R.string.analyticsScreenNameTabAlbum));
                    EventTracker.getInstance().logEvent("open_albums", null);
                    break;
                default:
                    // With getCount returning 4 this branch is never reached. It sets no screen
                    // name, but a screen view is still sent after the switch.
                    fragment = CardFragment.newInstance(position);
                    break;
            }

            // One screen view is sent for each page the adapter creates.
            customTracker.send(new HitBuilders.ScreenViewBuilder().build());
            return fragment;
        }

    }


}
