// Stand-in for JShare's share content (the JShare SDK is not served). Share types: 1 text, 2 image,
// 3 web page.
package cn.jiguang.share.android.api;

import android.graphics.Bitmap;

public class ShareParams {

    String title;
    String text;
    String url;
    String imagePath;
    String imageUrl;
    Bitmap imageData;
    int shareType;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setImageData(Bitmap imageData) {
        this.imageData = imageData;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
