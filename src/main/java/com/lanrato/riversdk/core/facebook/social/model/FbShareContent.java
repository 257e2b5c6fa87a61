package com.lanrato.riversdk.core.facebook.social.model;

/**
 * What a game shares through the Facebook social presenter: title, text, picture URL and link.
 */
public class FbShareContent {
    /**
     * Immutable: every field is set once by the constructor, and any of them may be null.
     */
    private final String title;
    private final String content;
    private final String imageUrl;
    private final String link;

    public FbShareContent(String title, String content, String imageUrl, String link) {
        this.title = title;
        this.content = content;
        this.imageUrl = imageUrl;
        this.link = link;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLink() {
        return link;
    }

    @Override
    public String toString() {
        // A null field prints as 'null', just like the text "null".
        return "FbShareContent{title='" + title + "', content='" + content + "', imageUrl='" + imageUrl
                + "', link='" + link + "'}";
    }
}
