/*
 * Share targets, each with a display label and a numeric index from 0 to 5. FemasShareDialog keys
 * its label and icon tables by the index. The Gson hook reads a platform from either its constant
 * name or its index as a string.
 */
package com.talsaza.femas.share.bean;

import com.talsaza.femas.common.util.gson.GsonDeserializer;
import com.google.gson.JsonElement;

public enum SharePlatform implements GsonDeserializer<SharePlatform> {
    QQ("QQ", 0),
    QQ_ZONE("QQ空间", 1),
    WEIXIN("微信", 2),
    WEIXIN_PYQ("朋友圈", 3),
    WEIBO("微博", 4),
    SAVE_PIC("保存图片", 5);

    private final String name;
    private final int index;

    SharePlatform(String name, int index) {
        this.name = name;
        this.index = index;
    }

    /**
     * Linear scan over all constants; an index with no match, for example 6, returns null.
     */
    public static SharePlatform getByIndex(int index) {
        for (SharePlatform platform : SharePlatform.values()) {
            if (platform.index == index) {
                return platform;
            }
        }
        return null;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Returns the display label such as "QQ空间", not the constant name that name() gives,
     * "QQ_ZONE".
     */
    public String getName() {
        return name;
    }

    /**
     * Matches the element's string form against both spellings, so "WEIXIN", "2" and a JSON number
     * 2 all yield WEIXIN. A null element or any unlisted value yields null rather than throwing.
     */
    @Override
    public SharePlatform deserialize(JsonElement jsonElement) {
        if (jsonElement == null) {
            return null;
        }
        String value = jsonElement.getAsString();
        switch (value) {
            case "QQ":
            case "0":
                return QQ;
            case "QQ_ZONE":
            case "1":
                return QQ_ZONE;
            case "WEIXIN":
            case "2":
                return WEIXIN;
            case "WEIXIN_PYQ":
            case "3":
                return WEIXIN_PYQ;
            case "WEIBO":
            case "4":
                return WEIBO;
            case "SAVE_PIC":
            case "5":
                return SAVE_PIC;
            default:
                return null;
        }
    }
}
