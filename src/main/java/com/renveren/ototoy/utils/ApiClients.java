package com.renveren.ototoy.utils;

import com.renveren.ototoy.OTOTOYApplication;
import com.renveren.ototoy.models.Article;
import com.renveren.ototoy.models.OTAboutUser;
import com.renveren.ototoy.models.OTAlbums;
import com.renveren.ototoy.models.OTArticles;
import com.renveren.ototoy.models.OTArtists;
import com.renveren.ototoy.models.OTAttachments;
import com.renveren.ototoy.models.OTAuth;
import com.renveren.ototoy.models.OTAuthMerge;
import com.renveren.ototoy.models.OTAuthOneTimeHash;
import com.renveren.ototoy.models.OTBreakingArticles;
import com.renveren.ototoy.models.OTLastDownload;
import com.renveren.ototoy.models.OTNews;
import com.renveren.ototoy.models.OTPopularWords;
import com.renveren.ototoy.models.OTPurchaseResult;
import com.renveren.ototoy.models.OTSearchTracks;
import com.renveren.ototoy.models.OTTracks;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.net.URI;
import java.net.URISyntaxException;

import okhttp3.ae;
import okhttp3.y;

import org.jsoup.nodes.h$1;

import retrofit2.a.c_2;
import retrofit2.a.e;
import retrofit2.a.f;
import retrofit2.a.g;
import retrofit2.a.o;
import retrofit2.a.s;
import retrofit2.m;

import rx.f_2;

public final class ApiClients {

    private static final String API_DOMAIN = "https://api.tunely.example/app/";
    private static final String API_DOMAIN_TEST = "https://testapi.tunely.example/app/";
    private static final String FEATURE_DOMAIN = "https://tunely.example/feature/";
    private static final String FEATURE_DOMAIN_F01 = "https://f01.tunely.example/feature/";

    /* HTTP CLIENT */

    private static final y httpClient =
            OTOTOYApplication.getInstance().getHttpClient();

    private static final m apiRetrofit =
            new m.a_2().a(API_DOMAIN).a(httpClient).a(new com.github.a.a.a_2()).a(new retrofit2.adapter.rxjava.h()).a();
    private static final m testApiRetrofit =
            new m.a_2().a(API_DOMAIN_TEST).a(httpClient).a(new com.github.a.a.a_2()).a(new retrofit2.adapter.rxjava.h()).a();
    private static final m apiRetrofitAlt =
            new m.a_2().a(API_DOMAIN).a(httpClient).a(new com.github.a.a.a_2()).a(new retrofit2.adapter.rxjava.h()).a();
    private static final m testApiRetrofitAlt =
            new m.a_2().a(API_DOMAIN_TEST).a(httpClient).a(new com.github.a.a.a_2()).a(new retrofit2.adapter.rxjava.h()).a();
    private static final m featureRetrofit =
            new m.a_2().a(FEATURE_DOMAIN).a(httpClient).a(ArticleHtmlConverter.FACTORY).a(new retrofit2.adapter.rxjava.h()).a();
    private static final m featureRetrofitF01 =
            new m.a_2().a(FEATURE_DOMAIN_F01).a(httpClient).a(ArticleHtmlConverter.FACTORY).a(new retrofit2.adapter.rxjava.h()).a();

    /* SERVICES */

    private static final ApiService apiService =
            apiRetrofit.a(ApiService.class);
    private static final ApiService testApiService =
            testApiRetrofit.a(ApiService.class);
    private static final ApiService apiServiceAlt =
            apiRetrofitAlt.a(ApiService.class);
    private static final ApiService testApiServiceAlt =
            testApiRetrofitAlt.a(ApiService.class);
    private static final ApiService featureService =
            featureRetrofit.a(ApiService.class);
    private static final ApiService featureServiceF01 =
            featureRetrofitF01.a(ApiService.class);

    /* ACCESSORS */

    public static ApiService getApiService() {
        return apiService;
    }

    public static ApiService getFeatureService() {
        return featureService;
    }

    public static ApiService getAlternateApiService() {
        return apiServiceAlt;
    }

    /* INSIDES */

    public interface ApiService {

        /**
         * Get the user's auth token.
         */
        @o(a = "auth/")
        @e
        f_2<OTAuth> login(@c_2(a = "email") String email, @c_2(a = "password") String password);

        /**
         * Get the user's auth token from a one-time hash.
         */
        @e
        @o(a = "auth/login")
        f_2<OTAuthOneTimeHash> loginWithOneTimeHash(@c_2(a = "one_time_hash") String oneTimeHash);

        /**
         * Merge two accounts, keeping the first one.
         */
        @o(a = "auth/merge/{keepingCode}/{vanishingCode}")
        @e
        f_2<OTAuthMerge> mergeAuth(@s(a = "keepingCode") String keepingCode, @s(a = "vanishingCode") String vanishingCode, @c_2(a = "token_keeping") String tokenKeeping, @c_2(a = "token_vanishing") String tokenVanishing);

        /**
         * Register a new account.
         */
        @o(a = "signup/")
        @e
        f_2<OTAuth> signup(@c_2(a = "email") String email, @c_2(a = "password") String password);

        /**
         * Register this device's token.
         */
        @o(a = "device/register")
        @e
        f_2<OTAuth> registerDevice(@c_2(a = "type") String type, @c_2(a = "token") String token, @c_2(a = "language") String language);

        /**
         * Get the user's account details.
         */
        @f(a = "info/aboutUser/")
        f_2<OTAboutUser> getAboutUser();

        /**
         * Get the breaking articles.
         */
        @f(a = "info/breakingArticle/")
        f_2<OTBreakingArticles> getBreakingArticles();

        /**
         * Get the popular search words.
         */
        @f(a = "info/popularWords")
        f_2<OTPopularWords> getPopularWords();

        /**
         * Get the most recent news.
         */
        @f(a = "news/recent")
        f_2<OTNews> getRecentNews();

        /**
         * Get the last download info.
         */
        @f(a = "info/lastDownload/")
        f_2<OTLastDownload> getLastDownload();

        /**
         * Get an article by code.
         */
        @f(a = "{article_code}")
        f_2<Article> getArticle(@s(a = "article_code") String code);

        /**
         * List articles by type.
         */
        @f(a = "list/articles/{type}/{code}")
        f_2<OTArticles> listArticles(@s(a = "type") String type, @s(a = "code") Integer code);

        /**
         * Search tracks by query.
         */
        @f(a = "find/{query}")
        f_2<OTSearchTracks> searchTracks(@s(a = "query") String query);

        /**
         * List all new releases.
         */
        @f(a = "list/tracks/new_releases")
        f_2<OTTracks> listNewReleases();

        /**
         * List ranking tracks by type.
         */
        @f(a = "list/tracks/ranking/{type}")
        f_2<OTTracks> listRankingTracks(@s(a = "type") String type);

        /**
         * List recently purchased tracks.
         */
        @f(a = "list/tracks/recent_purchase/")
        f_2<OTTracks> listRecentPurchaseTracks();

        /**
         * List all clipped (favorite) tracks.
         */
        @f(a = "list/tracks/clipped/")
        f_2<OTTracks> listClippedTracks();

        /**
         * Purchase tracks.
         */
        @o(a = "track/{codes}/purchase")
        f_2<OTAuth> purchaseTrack(@s(a = "codes") String codes);

        /**
         * Get attachment content.
         */
        @f(a = "attachments/{code}")
        f_2<OTAttachments> getAttachments(@s(a = "code") Integer code);

        /**
         * Delete a purchased track.
         */
        @g(a = "track/{code}")
        f_2<Void> deleteTrack(@s(a = "code") String code);

        /**
         * List artists.
         */
        @f(a = "list/artists/{free}/")
        f_2<OTArtists> listArtists(@s(a = "free") String free);

        /**
         * List albums.
         */
        @f(a = "list/albums/{free}/")
        f_2<OTAlbums> listAlbums(@s(a = "free") String free);

        /**
         * Add tracks to the clipped list.
         */
        @f(a = "track/{codes}/clip")
        f_2<OTAuth> clipTrack(@s(a = "codes") String codes);

        /**
         * Remove tracks from the clipped list.
         */
        @f(a = "track/{codes}/unclip")
        f_2<OTAuth> unclipTrack(@s(a = "codes") String codes);

        /**
         * List tracks.
         */
        @f(a = "list/tracks/{free}/")
        f_2<OTTracks> listTracks(@s(a = "free") String free);

        /**
         * List all tracks in artist by artist id.
         */
        @f(a = "list/tracks/in_artist/{code}")
        f_2<OTTracks> listTracksInArtist(@s(a = "code") Integer code);

        /**
         * List all tracks in album by album id.
         */
        @f(a = "list/tracks/in_album/{code}")
        f_2<OTTracks> listTracksInAlbum(@s(a = "code") Integer code);

        /**
         * Send a feedback report.
         */
        @o(a = "feedback/send/")
        @e
        f_2<OTAuth> sendFeedback(@c_2(a = "type") String type, @c_2(a = "body") String body);

        /**
         * Purchase a hi-res license.
         */
        @o(a = "licenses/purchase/hires")
        @e
        f_2<OTPurchaseResult> purchaseHires(@c_2(a = "price") String price, @c_2(a = "currency") String currency, @c_2(a = "platform") String platform, @c_2(a = "receipt_data") String receiptData);

        /**
         * Reset debug license
         */
        @o(a = "licenses/reset_debug/hires")
        f_2<OTAuth> resetDebugLicense();

        /**
         * Ping license
         */
        @f(a = "licenses/ping")
        f_2<OTAuth> pingLicense();

        /**
         * Report played tracks.
         */
        @e
        @o(a = "tracks/played")
        f_2<OTAuth> markTracksPlayed(@c_2(a = "tracks") String codes);
    }

    /**
     * Parses feature HTML pages into {@link Article} models.
     */
    static final class ArticleHtmlConverter implements retrofit2.e {

        static final retrofit2.e.a_2 FACTORY = new retrofit2.e.a_2() {
            @Override
            public retrofit2.e<ae, ?> a(final Type type, final Annotation[] annotations) {
                if (type == Article.class) {
                    return new ArticleHtmlConverter();
                }
                return null;
            }
        };

        @Override
        public Object a(Object value) {
            ae responseBody = (ae) value;
            String html = responseBody.e();

            org.jsoup.nodes.f doc = new org.jsoup.b.b_2().a(html, "", org.jsoup.b.e.b());
            String description = "";
            String linkUrl = doc.b("property", "og:url").a("content");
            String largestImage = "";

            // prefer og:image, otherwise use the last <img> whose src resolves
            org.jsoup.select.b_2 ogImageLinks = doc.b("property",
                    "og:image");
            if (ogImageLinks.b("content")) {
                String ogImage = resolveUrl(ogImageLinks.a("content"), linkUrl);
                if (ogImage != null) {
                    largestImage = ogImage;
                }
            } else {
                for (org.jsoup.nodes.h imgElement : doc.a("img")) {
                    String src = imgElement.b("src");
                    final String image = resolveUrl(src, linkUrl);
                    if (image != null) {
                        largestImage = image;
                    }
                }
            }

            org.jsoup.select.b_2 titleLinks = doc.a("title");
            org.jsoup.select.b_2 descriptionLinks;
            org.jsoup.nodes.h titleLink = titleLinks.isEmpty() ? null : titleLinks.get(0);
            org.jsoup.nodes.h titleElement = titleLink;
            String title = "";
            if (titleElement != null) {
                // collect the title's text and normalise its whitespace
                StringBuilder accum = new StringBuilder();
                new org.jsoup.select.d(new h$1(titleElement, accum)).a(titleElement);
                String raw = accum.toString().trim();
                title = org.jsoup.a.a_2.b(raw).trim();
            }

            descriptionLinks = doc.b("property",
                    "og:description");
            if (descriptionLinks.b("content")) {
                description = descriptionLinks.a("content");
            } else {
                descriptionLinks = doc.b("property",
                        "description");
                if (descriptionLinks.b("content")) {
                    description = descriptionLinks.a("content");
                }
            }

            return new Article(title, description, largestImage, linkUrl);
        }

        private static String resolveUrl(String imgSrc, String articleUrl) {
            if (imgSrc.indexOf("http://") == 0 || imgSrc.indexOf("https://") == 0) {
                return imgSrc;
            }

            try {
                URI article = new URI(articleUrl);
                URI resolved = article.resolve(imgSrc);
                return resolved.toString();
            } catch (URISyntaxException e) {
                return null;
            }
        }
    }
}
