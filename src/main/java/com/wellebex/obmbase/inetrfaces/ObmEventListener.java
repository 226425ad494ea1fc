package com.wellebex.obmbase.inetrfaces;

import org.json.JSONObject;

/** The host app's listener for the page's login, logout and business events. */
public interface ObmEventListener {
    void loginListener(JSONObject jsonObject);

    void logoutListener(JSONObject jsonObject);

    void businessListener(JSONObject jsonObject);
}
