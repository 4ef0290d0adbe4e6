/*
 * Opens the card's action-menu overflow when the overflow button is tapped.
 */
package com.renveren.ototoy.adapters;

import android.view.View;

final class OverflowClickListener implements View.OnClickListener {
    final AlbumListAdapter.AlbumViewHolder viewHolder;

    OverflowClickListener(AlbumListAdapter.AlbumViewHolder viewHolder) {
        this.viewHolder = viewHolder;
    }

    @Override
    public void onClick(View view) {
        this.viewHolder.actionMenu.showOverflowMenu();
    }
}
