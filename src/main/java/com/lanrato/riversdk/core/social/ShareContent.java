package com.lanrato.riversdk.core.social;

import android.net.Uri;

/**
 * 当需要分享更多的信息时，请往这里后面增加字段
 */
public class ShareContent {
    /**
     * Text fields default to "" rather than null, so toString and callers never see null unless a
     * constructor is given null.
     */
    public String title = "";
    public String description = "";
    /**
     * @deprecated to set a share image, use {@link #imageUri}.
     */
    @Deprecated
    public String imageUrl = "";
    public String contentUrl = "";
    /**
     * No default, so imageUri is null unless set; toString does not include it.
     */
    public Uri imageUri;
    /**
     * -1 marks width and height as unset.
     */
    public int width = -1;
    public int height = -1;
    /**
     * Opaque extra data for a handler, excluded from toString.
     */
    public Object extra;
    /**
     * Facebook: 1 shares contentUrl as a link, 2 as an Open Graph story (the Messenger strategy); 0
     * (unset) is a link too.
     */
    public int shareType;

    public ShareContent() {
    }

    /**
     * Leaves description and imageUrl at "", and imageUri null.
     */
    public ShareContent(String title, String contentUrl) {
        this.title = title;
        this.contentUrl = contentUrl;
    }

    /**
     * Sets only the deprecated imageUrl; imageUri stays null and must be assigned separately.
     */
    public ShareContent(String title, String description, String imageUrl, String contentUrl) {
        this.title = title;
        this.description = description;
        this.imageUrl = imageUrl;
        this.contentUrl = contentUrl;
    }

    @Override
    public String toString() {
        return "ShareContent{" +
                "title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", contentUrl='" + contentUrl + '\'' +
                '}';
    }
}
