/*
 * Maps a notification type to the page URI opened for it when the notification gives no uri
 * itself.
 */
package com.talsaza.femas.push.bean;

import java.io.Serializable;

public class PageConfig implements Serializable {
    private int type;
    private String pageUri;

    public String getPageUri() {
        return pageUri;
    }

    public int getType() {
        return type;
    }
}
