// Stand-in for the CFMMC account-opening SDK's entry lookup (the SDK is not served): asks the server
// at the given URL for the broker's entry and hands the fields of its JSON answer (as text) over.
package com.cfmmc.app.cfmmckh.common;

import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ManagerUtil {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    /** GET {url}?brokerId=..; the callback runs on a background thread. */
    public static void getCfmmcUrl(String url, String brokerId, HttpCallback callback) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            callback.fail("bad url: " + url);
            return;
        }
        Request request = new Request.Builder()
                .url(httpUrl.newBuilder().addQueryParameter("brokerId", brokerId).build()).build();
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.fail(e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) {
                Map<String, Object> map = new HashMap<>();
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        callback.fail("HTTP " + r.code());
                        return;
                    }
                    JSONObject json = new JSONObject(r.body().string());
                    for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                        String key = it.next();
                        map.put(key, json.isNull(key) ? null : String.valueOf(json.get(key)));
                    }
                } catch (Exception e) {
                    callback.fail(e.toString());
                    return;
                }
                callback.success(map);
            }
        });
    }
}
