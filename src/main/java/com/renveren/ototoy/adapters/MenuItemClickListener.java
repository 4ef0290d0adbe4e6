/*
 * Handles the action-menu items of an album card. It maps the item ids assigned in
 * AlbumListAdapter.onBindViewHolder to actions: opening the album article, adding the album's
 * tracks to the library, toggling the album's clip, opening a purchase page in a custom tab,
 * opening the album view or opening the artist view. Library and clip changes require a signed-in,
 * non-anonymous account; otherwise a toast asks the user to sign up. Navigation is mostly done by
 * posting events on the default EventBus, with one case starting ArticleViewActivity directly.
 */
package com.renveren.ototoy.adapters;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.ActionMenuView;
import android.view.MenuItem;
import android.widget.Toast;

import com.renveren.ototoy.OTOTOYApplication;
import com.renveren.ototoy.R;
import com.renveren.ototoy.data.LibraryManager;
import com.renveren.ototoy.events.AlbumOpenEvent;
import com.renveren.ototoy.events.ArtistSelection;
import com.renveren.ototoy.events.OpenCustomTabEvent;
import com.renveren.ototoy.models.Account;
import com.renveren.ototoy.models.OTAlbum;
import com.renveren.ototoy.models.OTArtist;
import com.renveren.ototoy.models.OTTrack;
import com.renveren.ototoy.models.OTTracks;
import com.renveren.ototoy.ui.ArticleViewActivity;
import com.renveren.ototoy.utils.MediaUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

final class MenuItemClickListener implements ActionMenuView.OnMenuItemClickListener {
    final AlbumListAdapter.AlbumViewHolder viewHolder;
    final OTAlbum album;
    /**
     * The album's first track, used only to look up the artist for id 9.
     */
    final OTTrack track;

    MenuItemClickListener(AlbumListAdapter.AlbumViewHolder viewHolder, OTAlbum album, OTTrack track) {
        this.viewHolder = viewHolder;
        this.album = album;
        this.track = track;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case 1: // アルバム詳細
                Bundle article = new Bundle();
                // The album code and the article-type ordinal are wrapped in a bundle under the
                // "showArticle" extra.
                article.putInt("code", this.viewHolder.album.getCode());
                article.putInt("article_type", ArticleViewActivity.ArticleType.Album.ordinal());
                Intent articleIntent = new Intent(OTOTOYApplication.getContext(), ArticleViewActivity.class);
                articleIntent.putExtra("showArticle", article);
                // NEW_TASK is needed because the activity is started from the application context
                // rather than an activity.
                articleIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                OTOTOYApplication.getContext().startActivity(articleIntent);
                break;
            case 2: // マイライブラリ追加
                if (Account.getInstance().authed && !Account.getInstance().anonymous){
                    // The tracks added are the holder's current list, which was filtered from the
                    // weekly free cache.
                    LibraryManager.getInstance().addTracksToLibrary(this.viewHolder.trackList);
                } else {
                    Toast.makeText(OTOTOYApplication.getContext(), R.string.requireSignUpAddLibrary, Toast.LENGTH_LONG).show();
                }
                break;
            case 3: // クリップ追加・解除
                if (Account.getInstance().authed && !Account.getInstance().anonymous){
                    // The current clip state decides the direction, so repeated taps alternate
                    // between adding and removing the clip.
                    if (LibraryManager.getInstance().isClipped(this.viewHolder.album.getCode())) {
                        LibraryManager.getInstance().title = "weeklyFree";
                        LibraryManager.getInstance().removeTracksFromClip(this.viewHolder.album.getCode());
                    } else {
                        LibraryManager.getInstance().title = "weeklyFree";
                        LibraryManager.getInstance().addTracksToClip(this.viewHolder.album.getCode());
                    }
                } else {
                    Toast.makeText(OTOTOYApplication.getContext(), R.string.requireSignUpAddClip, Toast.LENGTH_LONG).show();
                }
                break;
            case 5: // このアルバムを買う
                // The URL comes from MediaUtils.getArtistPageUrl applied to the album code, and it
                // is posted for a custom tab.
                String buyAlbumString = MediaUtils.getArtistPageUrl(this.viewHolder.album.getCode());
                Uri uri = Uri.parse(buyAlbumString);
                EventBus.getDefault().post(new OpenCustomTabEvent(uri));
                break;
            case 8: // アルバムを見る
                // Tracks here come from LibraryManager's own track set, not the weekly free cache
                // used to build the card, and are wrapped in a new OTTracks sized to the list.
                List<OTTrack> tracks = LibraryManager.getInstance().tracks.getTracksByPcode(this.viewHolder.album.getCode());
                OTTracks albumTracks = new OTTracks(tracks.size(), tracks);
                String artistNameByProduct = LibraryManager.getInstance().getArtistNameByProduct(this.viewHolder.album.getCode());
                EventBus.getDefault().post(new AlbumOpenEvent(album, albumTracks, artistNameByProduct, false, "library"));
                break;
            case 9: // アーティストを見る
                OTArtist choiceArtist = LibraryManager.getInstance().getArtist(this.track.getAcode());
                EventBus.getDefault().post(new ArtistSelection(choiceArtist, false));
                break;
            default:
                break;
        }
        // false is returned for every item, including those it handled.
        return false;
    }
}
