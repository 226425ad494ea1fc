/*
 * Carries the routing data of a tapped notification: the page type, the page uri, and the options
 * and params strings handed to that page, plus a message type and a click flag.
 */
package com.talsaza.femas.push.bean;

import java.io.Serializable;

public class FmNotifyExtraMessage implements Serializable {
    private String msgType;
    /**
     * -1 means no type was given. FmNotifyActivity fills it from the intent only while it is still
     * -1, and page configs are matched against it.
     */
    private int type = -1;
    private String uri;
    private String options;
    private String params;
    private boolean isClick;

    public String getMsgType() {
        return msgType;
    }

    public String getOptions() {
        return options;
    }

    public String getParams() {
        return params;
    }

    public int getType() {
        return type;
    }

    public String getUri() {
        return uri;
    }

    public boolean isClick() {
        return isClick;
    }

    public void setClick(boolean click) {
        isClick = click;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public void setOptions(String options) {
        this.options = options;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }
}
