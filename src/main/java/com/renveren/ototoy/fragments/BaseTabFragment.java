/*
 * Abstract base for fragments that host tabs, holding the ViewPager and TabLayout that a subclass
 * such as MyLibraryFragment assigns and links together.
 */
package com.renveren.ototoy.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

public abstract class BaseTabFragment extends Fragment {
    public static final String TAG = "a";
    /**
     * Public so that code outside the fragment can switch pages; MyLibraryFragment sets it in
     * onViewCreated.
     */
    public ViewPager viewPager;
    protected TabLayout tabLayout;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
