/*
 * Holds one device-info result. ip, mac and the collected info are fixed at construction, while
 * key version, code and type are set afterwards. code stays 0 until setCode is called. It is
 * Serializable, so it can be put into an Intent or a Bundle.
 */
package com.talsaza.femas.deep.bean;

import java.io.Serializable;

/** DEEP (look-through supervision) data; the field names are the JSON keys the page reads. */
public class DeepSupervise implements Serializable {

    private final String ip;
    private final String mac;
    private final String collectInfo;
    private String keyVersion;
    private int code;
    private String type;

    public DeepSupervise(String ip, String mac, String collectInfo) {
        this.ip = ip;
        this.mac = mac;
        this.collectInfo = collectInfo;
    }

    public String getCollectInfo() {
        return collectInfo;
    }

    public String getKeyVersion() {
        return keyVersion;
    }

    public void setKeyVersion(String keyVersion) {
        this.keyVersion = keyVersion;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
