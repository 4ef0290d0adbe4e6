/*
 * Builds the app's Retrofit clients once, when the class is first loaded, and exposes ApiService
 * proxies for them. Four JSON clients point at the API domain or its test domain and decode bodies
 * with LoganSquare. Two feature clients point at feature domains and only turn HTML pages into
 * Article objects through ArticleHtmlConverter. All six share the application's OkHttpClient, so
 * its settings apply to every call. Callers take a service from a public getter, call an
 * ApiService method and subscribe to the Observable it returns, which performs the request.
 */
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

import com.github.aurae.retrofit2.LoganSquareConverterFactory;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HEAD;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;

/**
 * Holds only static state, built during class initialisation in field order: each initializer
 * reads fields declared above it, so the declarations must keep this order.
 */
public final class ApiClients {

    /**
     * Base URLs come from UrlUtils, and Retrofit requires each one to end in a slash; otherwise
     * building the Retrofit instance throws.
     */
    private static final String API_DOMAIN = UrlUtils.API_DOMAIN;
    private static final String API_DOMAIN_TEST = UrlUtils.API_DOMAIN_TEST;
    private static final String FEATURE_DOMAIN = UrlUtils.FEATURE_DOMAIN;
    private static final String FEATURE_DOMAIN_F01 = UrlUtils.FEATURE_DOMAIN_F01;

    /* HTTP CLIENT */

    private static final OkHttpClient httpClient =
            OTOTOYApplication.getInstance().getHttpClient();

    /**
     * The JSON client for the API domain, in which LoganSquare decodes response bodies into the
     * model classes and the RxJava adapter wraps each call in an Observable. Initialising this
     * class also calls OTOTOYApplication.getInstance() for the shared client, so the first use of
     * any member depends on that instance already being set up.
     */
    private static final Retrofit apiRetrofit =
            new Retrofit.Builder().baseUrl(API_DOMAIN).client(httpClient).addConverterFactory(LoganSquareConverterFactory.create()).addCallAdapterFactory(RxJavaCallAdapterFactory.create()).build();
    /**
     * Same configuration as apiRetrofit, but based on the test domain.
     */
    private static final Retrofit testApiRetrofit =
            new Retrofit.Builder().baseUrl(API_DOMAIN_TEST).client(httpClient).addConverterFactory(LoganSquareConverterFactory.create()).addCallAdapterFactory(RxJavaCallAdapterFactory.create()).build();
    /**
     * Built with exactly the settings of apiRetrofit, so apiServiceAlt sends requests to the same
     * base URL with the same converter.
     */
    private static final Retrofit apiRetrofitAlt =
            new Retrofit.Builder().baseUrl(API_DOMAIN).client(httpClient).addConverterFactory(LoganSquareConverterFactory.create()).addCallAdapterFactory(RxJavaCallAdapterFactory.create()).build();
    /**
     * Same configuration as testApiRetrofit.
     */
    private static final Retrofit testApiRetrofitAlt =
            new Retrofit.Builder().baseUrl(API_DOMAIN_TEST).client(httpClient).addConverterFactory(LoganSquareConverterFactory.create()).addCallAdapterFactory(RxJavaCallAdapterFactory.create()).build();
    /**
     * Registers only the HTML converter factory, so only methods returning Observable<Article> can
     * be converted here. For any other return type the factory answers null, Retrofit finds no
     * other converter to try, and that method is rejected when invoked.
     */
    private static final Retrofit featureRetrofit =
            new Retrofit.Builder().baseUrl(FEATURE_DOMAIN).client(httpClient).addConverterFactory(ArticleHtmlConverter.FACTORY).addCallAdapterFactory(RxJavaCallAdapterFactory.create()).build();
    /**
     * Same HTML setup, against the second feature domain.
     */
    private static final Retrofit featureRetrofitF01 =
            new Retrofit.Builder().baseUrl(FEATURE_DOMAIN_F01).client(httpClient).addConverterFactory(ArticleHtmlConverter.FACTORY).addCallAdapterFactory(RxJavaCallAdapterFactory.create()).build();

    /* SERVICES */

    private static final ApiService apiService =
            apiRetrofit.create(ApiService.class);
    /**
     * Each create() call returns a proxy that shares its Retrofit instance's client, converter and
     * call adapter, and the static field keeps it for as long as the class stays loaded.
     */
    private static final ApiService testApiService =
            testApiRetrofit.create(ApiService.class);
    private static final ApiService apiServiceAlt =
            apiRetrofitAlt.create(ApiService.class);
    private static final ApiService testApiServiceAlt =
            testApiRetrofitAlt.create(ApiService.class);
    /**
     * On this service, getArticle puts its code into the path relative to FEATURE_DOMAIN. Retrofit
     * percent-encodes a slash inside that code instead of treating it as a nested path.
     */
    private static final ApiService featureService =
            featureRetrofit.create(ApiService.class);
    private static final ApiService featureServiceF01 =
            featureRetrofitF01.create(ApiService.class);

    /* ACCESSORS */

    public static ApiService getApiService() {
        // Returns the same proxy on every call, so callers need not cache it.
        return apiService;
    }

    public static ApiService getFeatureService() {
        // The only getter for an HTML-converting service, so getArticle is the only method that
        // works through it.
        return featureService;
    }

    public static ApiService getAlternateApiService() {
        // Returns the proxy built on apiRetrofitAlt, whose base URL and converter match those of
        // getApiService().
        return apiServiceAlt;
    }

    /* INSIDES */

    public interface ApiService {

        /**
         * Get the user's auth token.
         */
        @POST("auth/")
        @FormUrlEncoded
        Observable<OTAuth> login(@Field("email") String email, @Field("password") String password);

        /**
         * Get the user's auth token from a one-time hash.
         */
        @FormUrlEncoded
        @POST("auth/login")
        Observable<OTAuthOneTimeHash> loginWithOneTimeHash(@Field("one_time_hash") String oneTimeHash);

        /**
         * Merge two accounts, keeping the first one.
         */
        @POST("auth/merge/{keepingCode}/{vanishingCode}")
        @FormUrlEncoded
        Observable<OTAuthMerge> mergeAuth(@Path("keepingCode") String keepingCode, @Path("vanishingCode") String vanishingCode, @Field("token_keeping") String tokenKeeping, @Field("token_vanishing") String tokenVanishing);

        /**
         * Register a new account.
         */
        @POST("signup/")
        @FormUrlEncoded
        Observable<OTAuth> signup(@Field("email") String email, @Field("password") String password);

        /**
         * Register this device's token.
         */
        @POST("device/register")
        @FormUrlEncoded
        Observable<OTAuth> registerDevice(@Field("type") String type, @Field("token") String token, @Field("language") String language);

        /**
         * Get the user's account details.
         */
        @GET("info/aboutUser/")
        Observable<OTAboutUser> getAboutUser();

        /**
         * Get the breaking articles.
         */
        @GET("info/breakingArticle/")
        Observable<OTBreakingArticles> getBreakingArticles();

        /**
         * Get the popular search words.
         */
        @GET("info/popularWords")
        Observable<OTPopularWords> getPopularWords();

        /**
         * Get the most recent news.
         */
        @GET("news/recent")
        Observable<OTNews> getRecentNews();

        /**
         * Get the last download info.
         */
        @GET("info/lastDownload/")
        Observable<OTLastDownload> getLastDownload();

        /**
         * Get an article by code.
         */
        @GET("{article_code}")
        Observable<Article> getArticle(@Path("article_code") String code);

        /**
         * List articles by type.
         */
        @GET("list/articles/{type}/{code}")
        Observable<OTArticles> listArticles(@Path("type") String type, @Path("code") Integer code);

        /**
         * Search tracks by query.
         */
        @GET("find/{query}")
        Observable<OTSearchTracks> searchTracks(@Path("query") String query);

        /**
         * List all new releases.
         */
        @GET("list/tracks/new_releases")
        Observable<OTTracks> listNewReleases();

        /**
         * List ranking tracks by type.
         */
        @GET("list/tracks/ranking/{type}")
        Observable<OTTracks> listRankingTracks(@Path("type") String type);

        /**
         * List recently purchased tracks.
         */
        @GET("list/tracks/recent_purchase/")
        Observable<OTTracks> listRecentPurchaseTracks();

        /**
         * List all clipped (favorite) tracks.
         */
        @GET("list/tracks/clipped/")
        Observable<OTTracks> listClippedTracks();

        /**
         * Purchase tracks.
         */
        @POST("track/{codes}/purchase")
        Observable<OTAuth> purchaseTrack(@Path("codes") String codes);

        /**
         * Get attachment content.
         */
        @GET("attachments/{code}")
        Observable<OTAttachments> getAttachments(@Path("code") Integer code);

        /**
         * Delete a purchased track.
         */
        @HEAD("track/{code}")
        Observable<Void> deleteTrack(@Path("code") String code);

        /**
         * List artists.
         */
        @GET("list/artists/{free}/")
        Observable<OTArtists> listArtists(@Path("free") String free);

        /**
         * List albums.
         */
        @GET("list/albums/{free}/")
        Observable<OTAlbums> listAlbums(@Path("free") String free);

        /**
         * Add tracks to the clipped list.
         */
        @GET("track/{codes}/clip")
        Observable<OTAuth> clipTrack(@Path("codes") String codes);

        /**
         * Remove tracks from the clipped list.
         */
        @GET("track/{codes}/unclip")
        Observable<OTAuth> unclipTrack(@Path("codes") String codes);

        /**
         * List tracks.
         */
        @GET("list/tracks/{free}/")
        Observable<OTTracks> listTracks(@Path("free") String free);

        /**
         * List all tracks in artist by artist id.
         */
        @GET("list/tracks/in_artist/{code}")
        Observable<OTTracks> listTracksInArtist(@Path("code") Integer code);

        /**
         * List all tracks in album by album id.
         */
        @GET("list/tracks/in_album/{code}")
        Observable<OTTracks> listTracksInAlbum(@Path("code") Integer code);

        /**
         * Send a feedback report.
         */
        @POST("feedback/send/")
        @FormUrlEncoded
        Observable<OTAuth> sendFeedback(@Field("type") String type, @Field("body") String body);

        /**
         * Purchase a hi-res license.
         */
        @POST("licenses/purchase/hires")
        @FormUrlEncoded
        Observable<OTPurchaseResult> purchaseHires(@Field("price") String price, @Field("currency") String currency, @Field("platform") String platform, @Field("receipt_data") String receiptData);

        /**
         * Reset debug license
         */
        @POST("licenses/reset_debug/hires")
        Observable<OTAuth> resetDebugLicense();

        /**
         * Ping license
         */
        @GET("licenses/ping")
        Observable<OTAuth> pingLicense();

        /**
         * Report played tracks.
         */
        @FormUrlEncoded
        @POST("tracks/played")
        Observable<OTAuth> markTracksPlayed(@Field("tracks") String codes);
    }

    /**
     * Parses feature HTML pages into {@link Article} models.
     */
    static final class ArticleHtmlConverter implements Converter<ResponseBody, Article> {

        /**
         * Retrofit asks each registered factory in turn for a response converter. This one claims
         * only the exact type Article, which is what Retrofit passes here once the RxJava adapter
         * has unwrapped Observable<Article>.
         */
        static final Converter.Factory FACTORY = new Converter.Factory() {
            @Override
            public Converter<ResponseBody, ?> responseBodyConverter(final Type type, final Annotation[] annotations, final Retrofit retrofit) {
                if (type == Article.class) {
                    return new ArticleHtmlConverter();
                }
                // Null tells Retrofit that this factory cannot handle the type, so Retrofit moves
                // on to the next factory.
                return null;
            }
        };

        /**
         * Builds an Article from page metadata. Every field falls back to an empty string, so the
         * result never holds null.
         */
        @Override
        public Article convert(ResponseBody responseBody) throws IOException {
            // string() reads the whole body into memory and consumes it. An IOException thrown
            // here reaches the subscriber as an error.
            String html = responseBody.string();

            Document doc = Jsoup.parse(html, "");
            String description = "";
            // Elements.attr returns the content of the first og:url element that has it, or an
            // empty string when there is none. The value serves both as the Article link and as
            // the base for resolving images.
            String linkUrl = doc.getElementsByAttributeValue("property", "og:url").attr("content");
            String imageUrl = "";

            // prefer og:image, otherwise use the last <img> whose src resolves
            Elements ogImageMetas = doc.getElementsByAttributeValue("property",
                    "og:image");
            // hasAttr is true when any og:image element carries content. In that case the img
            // fallback is skipped even if resolving fails, which leaves imageUrl empty.
            if (ogImageMetas.hasAttr("content")) {
                String ogImage = resolveUrl(ogImageMetas.attr("content"), linkUrl);
                if (ogImage != null) {
                    imageUrl = ogImage;
                }
            } else {
                // Each resolvable src overwrites imageUrl, so the last such img in document order
                // wins.
                for (Element imgElement : doc.getElementsByTag("img")) {
                    String src = imgElement.attr("src");
                    final String image = resolveUrl(src, linkUrl);
                    if (image != null) {
                        imageUrl = image;
                    }
                }
            }

            Elements titleElements = doc.getElementsByTag("title");
            Elements descriptionMetas;
            // Only the first title element counts, and with none the title stays empty.
            Element titleElement = titleElements.isEmpty() ? null : titleElements.get(0);
            String title = "";
            if (titleElement != null) {
                // the title's text, whitespace normalised
                title = titleElement.text();
            }

            descriptionMetas = doc.getElementsByAttributeValue("property",
                    "og:description");
            // og:description wins. The lookup falls back to elements whose property attribute
            // equals description only when no og:description element has content.
            if (descriptionMetas.hasAttr("content")) {
                description = descriptionMetas.attr("content");
            } else {
                descriptionMetas = doc.getElementsByAttributeValue("property",
                        "description");
                if (descriptionMetas.hasAttr("content")) {
                    description = descriptionMetas.attr("content");
                }
            }

            // Argument order is title, description, image, link.
            return new Article(title, description, imageUrl, linkUrl);
        }

        /**
         * Returns absolute http or https sources untouched and resolves anything else against the
         * article URL. Null means resolution failed.
         */
        private static String resolveUrl(String imgSrc, String articleUrl) {
            // indexOf(...) == 0 is a case-sensitive prefix test, so only lower-case schemes take
            // this shortcut.
            if (imgSrc.indexOf("http://") == 0 || imgSrc.indexOf("https://") == 0) {
                return imgSrc;
            }

            try {
                // Throws URISyntaxException when articleUrl is not a valid URI.
                URI article = new URI(articleUrl);
                // Example: against an article URL with path /feature/12/index.html, img/a.jpg
                // resolves to /feature/12/img/a.jpg on the same host, while /img/a.jpg keeps its
                // path. A malformed src makes resolve throw IllegalArgumentException.
                URI resolved = article.resolve(imgSrc);
                return resolved.toString();
            } catch (URISyntaxException | IllegalArgumentException e) {
                // Both callers ignore null, so imageUrl keeps its previous value.
                return null;
            }
        }
    }
}
