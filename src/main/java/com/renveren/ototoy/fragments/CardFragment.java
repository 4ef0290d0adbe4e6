/*
 * Builds a placeholder page: newInstance stores a zero-based position in the arguments Bundle,
 * onCreate reads it back, and onCreateView returns a full-size FrameLayout holding one centered
 * TextView labelled with that position plus one.
 */
package com.renveren.ototoy.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class CardFragment extends Fragment {

    private int position;

    public static CardFragment newInstance(int position) {

        CardFragment fragment = new CardFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Precondition: the fragment must come from newInstance, because only there is the
        // "position" argument put into a Bundle that getArguments() returns.
        position = getArguments().getInt("position");

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );

        FrameLayout fl = new FrameLayout(getActivity());
        fl.setLayoutParams(params);

        // Turns 8 dp into whole pixels for the current display; at a density of 2.0 this gives 16
        // px.
        int margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources()
                .getDisplayMetrics());

        TextView v = new TextView(getActivity());
        // params is the same object already given to fl, so these margins sit in the layout params
        // of both views.
        params.setMargins(margin, margin, margin, margin);
        v.setLayoutParams(params);
        v.setLayoutParams(params);
        v.setGravity(Gravity.CENTER);
        // Shows a one-based label, so position 0 reads "CARD 1".
        v.setText("CARD " + (position + 1));

        fl.addView(v);

        return fl;

    }

}
