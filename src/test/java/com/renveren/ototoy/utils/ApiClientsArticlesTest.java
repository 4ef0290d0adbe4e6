/*
 * Checks the app's article calls through ApiClients against the server started in
 * ApiClientsTestBase: news, the article list, the breaking article and a feature page read as an
 * Article. It also runs two cases without the server, a LoganSquare round trip of a null article
 * text and an HTML page whose image path holds a space. Each call is made blocking with
 * toBlocking().single(), which waits for the one emitted value and rethrows any error. URLs are
 * compared with server.getBaseUrl(), so the expected links follow whatever address the server got.
 */
package com.renveren.ototoy.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bluelinelabs.logansquare.LoganSquare;
import com.renveren.ototoy.models.Article;
import com.renveren.ototoy.models.OTArticles;
import com.renveren.ototoy.models.OTBreakingArticles;
import com.renveren.ototoy.models.OTNews;

import org.junit.Test;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

public class ApiClientsArticlesTest extends ApiClientsTestBase {

    @Test
    public void newsArticlesAndBreakingArticle() {
        OTNews news = api().getRecentNews().toBlocking().single();
        OTArticles articles = api().listArticles("album", 101).toBlocking().single();
        OTBreakingArticles breaking = api().getBreakingArticles().toBlocking().single();

        assertEquals(3, news.contents.size());
        assertEquals(server.getBaseUrl() + "feature/2019031501", news.contents.get(0).url);
        assertEquals(Integer.valueOf(1), articles.count);
        assertEquals("An interview about the making of Night Signals.", articles.articles.get("2019030101"));
        assertEquals(Long.valueOf(2019032001L), breaking.breakingArticle.articleId);
        assertEquals(Integer.valueOf(104), breaking.breakingArticle.albumCode);
    }

    @Test
    public void featurePageBecomesAnArticle() {
        // getFeatureService is a client apart from api(); the Article it gives must carry an image
        // URL resolved against the server's base URL.
        Article article = ApiClients.getFeatureService().getArticle("2019030101").toBlocking().single();

        assertEquals("Blue Lantern: Night Signals", article.title);
        assertEquals("An interview about the making of Night Signals.", article.description);
        assertEquals(server.getBaseUrl() + "art/album/101.png", article.imageUrl);
        assertEquals(server.getBaseUrl() + "feature/2019030101", article.url);
    }

    @Test
    public void anArticleWithoutTextWritesBackAsNull() throws IOException {
        // Key "1" holds a JSON null and key "2" a string, so the parsed map must keep a key whose
        // value is null.
        OTArticles articles = LoganSquare.parse("{\"articles\":{\"1\":null,\"2\":\"text\"}}", OTArticles.class);

        // Serializing and parsing again checks that the null entry is written out rather than
        // dropped; containsKey tells a missing key from a null value, which get alone cannot.
        OTArticles again = LoganSquare.parse(LoganSquare.serialize(articles), OTArticles.class);

        assertTrue(again.articles.containsKey("1"));
        assertNull(again.articles.get("1"));
        assertEquals("text", again.articles.get("2"));
    }

    @Test
    public void aPageWhoseImageNameHasASpaceStillBecomesAnArticle() throws IOException {
        String html = "<html><head><title>Night</title><meta property=\"og:url\" content=\"http://example.com/feature/1\">"
                + "</head><body><img src=\"art/night cover.png\"></body></html>";

        // The converter runs on an in-memory body with no server; the space in the image path must
        // not make it throw, and only the title and og:url values are checked.
        Article article = new ApiClients.ArticleHtmlConverter().convert(ResponseBody.create(MediaType.parse("text/html"), html));

        assertEquals("Night", article.title);
        assertEquals("http://example.com/feature/1", article.url);
    }
}
