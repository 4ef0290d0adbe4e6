package com.renveren.ototoy.images;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.renveren.ototoy.models.OTTrack;
import com.renveren.ototoy.utils.UrlUtils;

/**
 * Loads jackets, artist pictures and web images into views through Glide.
 */
public final class ImageLoader {

    /**
     * Jacket of the album with this product code.
     */
    public static void loadAlbumJacket(ImageView view, Integer pcode) {
        loadUrl(view, UrlUtils.buildAlbumArtUri(pcode));
    }

    /**
     * Picture of the artist with this code.
     */
    public static void loadArtistPicture(ImageView view, Integer artistCode) {
        loadUrl(view, UrlUtils.buildArtistArtUri(artistCode));
    }

    /**
     * Jacket of the track's album, sized to the view. No track clears the view.
     */
    public static void loadTrackJacket(ImageView view, OTTrack track) {
        loadUrl(view, track == null ? null : UrlUtils.buildAlbumArtUri(track.getPcode()));
    }

    /**
     * Jacket of the track's album at its original size. No track clears the view.
     */
    public static void loadTrackJacketFull(ImageView view, OTTrack track) {
        Glide.with(view).load(track == null ? null : UrlUtils.buildAlbumArtUri(track.getPcode())).apply(new RequestOptions().override(Target.SIZE_ORIGINAL)).into(view);
    }

    public static void loadUrl(ImageView view, String url) {
        Glide.with(view).load(url).into(view);
    }

    /**
     * An image on another site, e.g. an article's picture.
     */
    public static void loadExternalUrl(ImageView view, String url) {
        loadUrl(view, url);
    }
}
