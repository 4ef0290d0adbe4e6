package com.renveren.ototoy.utils;

import java.net.URI;

/**
 * Builds the URLs of the hosts the app talks to: the API, the feature pages, album art, track
 * files, and the domain of the auth cookie.
 *
 * One setting moves all of them: the system property {@code ototoy.host}, a base URL such as
 * {@code http://127.0.0.1:8080/}. When it is set, every host becomes that base (API under
 * {@code app/}, feature pages under {@code feature/}, art under {@code art/album/}, track files
 * under {@code track/}, store pages at its root); when it is not set, the app's own hosts are used.
 */
public final class UrlUtils {

    /** The base URL from the {@code ototoy.host} property, or null. */
    private static final String HOST = System.getProperty("ototoy.host");

    public static final String API_DOMAIN = host("https://api.tunely.example/") + "app/";
    public static final String API_DOMAIN_TEST = host("https://testapi.tunely.example/") + "app/";
    public static final String FEATURE_DOMAIN = host("https://tunely.example/") + "feature/";
    public static final String FEATURE_DOMAIN_F01 = host("https://f01.tunely.example/") + "feature/";
    public static final String FILE_DOMAIN = host("https://tunely.example/");
    public static final String STORE_DOMAIN = host("https://music-store.example/");
    public static final String COOKIE_DOMAIN = HOST == null ? "tunely.example" : URI.create(HOST).getHost();

    private static String host(String defaultHost) {
        if (HOST == null) {
            return defaultHost;
        }
        return HOST.endsWith("/") ? HOST : HOST + "/";
    }

    /**
     * Jacket image of an album.
     */
    public static String buildAlbumArtUri(Integer pcode) {
        return FILE_DOMAIN + "art/album/" + pcode + ".png";
    }

    /**
     * Picture of an artist.
     */
    public static String buildArtistArtUri(Integer acode) {
        return FILE_DOMAIN + "art/artist/" + acode + ".png";
    }

    /**
     * File of a track; the request must carry the auth cookie.
     */
    public static String getDownloadUrl(String trackCode) {
        return FILE_DOMAIN + "track/" + trackCode + "/file";
    }

    /**
     * Stream of a track in the given format (".mp3" or ".flac"); the request must carry the auth
     * cookie.
     */
    public static String getStreamUrl(String trackCode, String extension) {
        return FILE_DOMAIN + "track/" + trackCode + "/stream" + extension;
    }

    /**
     * Feature page of an article.
     */
    public static String buildArticleUrl(long articleCode) {
        return FEATURE_DOMAIN + articleCode;
    }
}
