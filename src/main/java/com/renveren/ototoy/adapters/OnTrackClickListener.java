/*
 * Receives a clicked row's adapter position, where 0 is the album header.
 */
package com.renveren.ototoy.adapters;

public interface OnTrackClickListener {
    void onTrackClick(int position);
}
