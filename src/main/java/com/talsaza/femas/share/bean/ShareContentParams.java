/*
 * Plain mutable holder for share content: text, title, description and an image in one of three
 * alternative forms (Base64, URL, local path). No method checks which image form is set or that
 * only one is set, so each reader decides which field to use and what to do when several are
 * present.
 */
package com.talsaza.femas.share.bean;

public class ShareContentParams {
    private String text; //分享文本内容
    private String description; //分享内容描述
    private String imageBase64; //分享图片的Base64数据
    private String imageUrl; //分享图片的URL地址
    private String imageLocalPath; //分享的本地图片路径地址
    private String title; //分享标题

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageBase64() {
        return imageBase64;
    }

    public void setImageBase64(String imageBase64) {
        this.imageBase64 = imageBase64;
    }

    public String getImageLocalPath() {
        return imageLocalPath;
    }

    public void setImageLocalPath(String imageLocalPath) {
        this.imageLocalPath = imageLocalPath;
    }
}
