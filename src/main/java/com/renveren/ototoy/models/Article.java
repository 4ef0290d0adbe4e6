package com.renveren.ototoy.models;

/**
 * A feature page as read from its HTML by ApiClients.ArticleHtmlConverter.
 */
public class Article {
    public String title;
    public String description;
    public String imageUrl;
    public String url;

    public Article(String title, String description, String imageUrl, String url) {
        this.title = title;
        this.description = description;
        this.imageUrl = imageUrl;
        this.url = url;
    }
}
