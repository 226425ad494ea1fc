package com.wellebex.obmbaidu.model;

/** The token answer of the face API: the token (empty when refused) and the raw JSON. */
public class AccessToken {
    private final String accessToken;
    private final String json;

    public AccessToken(String accessToken, String json) {
        this.accessToken = accessToken;
        this.json = json;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getJson() {
        return json;
    }
}
