/*
 * Serializable holder for one share request: the target platforms, an image given as a remote URL,
 * Base64 text, local path or decoded Bitmap, plain text, and a link with its title and
 * description. SharePlugin fills it from JSON with Gson. For link sharing, the plugin then
 * replaces the Base64 image with a Bitmap before passing the bean to the share API.
 */
package com.talsaza.femas.share.bean;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.List;

public class ShareBean implements Serializable {
    /**
     * Entries may come from JSON as constant names or as index strings through the SharePlatform
     * deserializer, and the list is null when the JSON omits it.
     */
    private List<SharePlatform> platformList;
    private String imgUrl;
    /**
     * SharePlugin nulls this after decoding it into imgBitmap, so it is never non-empty at the
     * same time as a decoded bitmap from that path.
     */
    private String imgBase64;
    private String text;
    private String url;
    private String imgLocalPath;
    /**
     * Filled by SharePlugin from imgBase64 for link sharing and used as the link cover image.
     */
    private Bitmap imgBitmap;
    private String urlTitle;
    private String urlDescription;

    public String getImgBase64() {
        return imgBase64;
    }

    public void setImgBase64(String imgBase64) {
        this.imgBase64 = imgBase64;
    }

    public Bitmap getImgBitmap() {
        return imgBitmap;
    }

    public void setImgBitmap(Bitmap imgBitmap) {
        this.imgBitmap = imgBitmap;
    }

    public String getImgLocalPath() {
        return imgLocalPath;
    }

    public void setImgLocalPath(String imgLocalPath) {
        this.imgLocalPath = imgLocalPath;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public List<SharePlatform> getPlatformList() {
        return platformList;
    }

    public void setPlatformList(List<SharePlatform> platformList) {
        this.platformList = platformList;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrlDescription() {
        return urlDescription;
    }

    public void setUrlDescription(String urlDescription) {
        this.urlDescription = urlDescription;
    }

    public String getUrlTitle() {
        return urlTitle;
    }

    public void setUrlTitle(String urlTitle) {
        this.urlTitle = urlTitle;
    }
}
