/*
 * Sends face API requests with OkHttp, and init must run first, because send uses the client that
 * init creates and the base URL that init reads. initAccessTokenWithAkSk stores the token from
 * each answer, and policeVerify later adds that stored token to its query. Each public method
 * builds a request body and passes it, with a parser, to send. send resolves the path against the
 * base URL and queues the call. The parser's result or its FaceException then goes through deliver
 * to the listener.
 */
package com.wellebex.obmbaidu;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.wellebex.obmbaidu.exception.FaceException;
import com.wellebex.obmbaidu.model.AccessToken;
import com.wellebex.obmbaidu.model.LivenessVsIdcardResult;
import com.wellebex.obmbaidu.utils.OnResultListener;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSource;
import okio.Okio;

/**
 * Face API client: an access token from the API key and secret, then the check of a face photo
 * against the ID photo of a name and ID number. The server is the manifest setting URL_SETTING.
 * Every request answers its listener exactly once, on the main thread.
 */
public class APIService {
    public static final String URL_SETTING = "com.wellebex.obmbaidu.FACE_API_URL";
    private static final MediaType JSON_TYPE = MediaType.get("application/json; charset=utf-8");
    private static APIService instance;
    /**
     * Bound to the main looper, so every listener call is posted to the main thread, whichever
     * thread finished the request.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OkHttpClient client;
    private String baseUrl;
    /**
     * Overwritten by every token answer, refused ones included, because optString gives an empty
     * string when access_token is missing.
     */
    private String accessToken = "";

    /**
     * Turns the answer's JSON into the listener's result; throwing FaceException sends that error
     * to onError instead.
     */
    private interface Parser<T> {
        T parse(JSONObject json) throws FaceException;
    }

    public static synchronized APIService getInstance() {
        if (instance == null) {
            instance = new APIService();
        }
        return instance;
    }

    public void init(Context context) {
        // The client is created once and reused by later init calls, while baseUrl is read again
        // on every call.
        if (client == null) {
            client = new OkHttpClient();
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the app declares no meta-data; a null baseUrl makes every
            // later send fail with the "not configured" error and send nothing.
            baseUrl = info.metaData == null ? null : info.metaData.getString(URL_SETTING);
        } catch (PackageManager.NameNotFoundException e) {
            baseUrl = null;
        }
    }

    /** A refused token comes back as a result with an empty token and the server's JSON. */
    public void initAccessTokenWithAkSk(OnResultListener<AccessToken> listener, String ak, String sk) {
        RequestBody body = new FormBody.Builder()
                .add("grant_type", "client_credentials")
                .add("client_id", ak)
                .add("client_secret", sk)
                .build();
        // The token request goes without the access_token query parameter.
        send("oauth/2.0/token", false, body, listener, json -> {
            accessToken = json.optString("access_token");
            return new AccessToken(accessToken, json.toString());
        });
    }

    /** Scores the photo against the ID photo (0-100); an answer without a result gives null. */
    public void policeVerify(String name, String idNumber, String imagePath,
                             OnResultListener<LivenessVsIdcardResult> listener) {
        RequestBody body;
        // The whole image file is read into memory and Base64-encoded without line breaks;
        // try-with-resources closes the file.
        try (BufferedSource source = Okio.buffer(Okio.source(new File(imagePath)))) {
            JSONObject params = new JSONObject();
            params.put("image", Base64.encodeToString(source.readByteArray(), Base64.NO_WRAP));
            params.put("image_type", "BASE64");
            params.put("id_card_number", idNumber);
            params.put("name", name);
            body = RequestBody.create(params.toString(), JSON_TYPE);
        } catch (Exception e) {
            deliver(listener, null, new FaceException("读取图片失败:" + e.getMessage()));
            return;
        }
        send("rest/2.0/face/v3/person/verify", true, body, listener, json -> {
            // optInt gives 0 when error_code is absent, so an answer without that field counts as
            // success.
            if (json.optInt("error_code") != 0) {
                throw new FaceException(json.optString("error_msg") + "(" + json.optInt("error_code") + ")");
            }
            JSONObject result = json.optJSONObject("result");
            if (result == null) {
                return null;
            }
            LivenessVsIdcardResult answer = new LivenessVsIdcardResult();
            // optDouble gives NaN when the result has no score.
            answer.setScore(result.optDouble("score"));
            return answer;
        });
    }

    private <T> void send(String path, boolean withToken, RequestBody body, final OnResultListener<T> listener,
                          final Parser<T> parser) {
        // HttpUrl.parse returns null for text that is not an http or https URL, so a malformed
        // setting is handled like a missing one.
        HttpUrl url = baseUrl == null ? null : HttpUrl.parse(baseUrl);
        if (url == null) {
            deliver(listener, null, new FaceException("人脸服务地址未配置"));
            return;
        }
        // The path is split on '/' and its segments are appended after the base URL's own path.
        HttpUrl.Builder builder = url.newBuilder().addPathSegments(path);
        if (withToken) {
            builder.addQueryParameter("access_token", accessToken);
        }
        url = builder.build();
        // enqueue runs the callbacks on an OkHttp thread; both callbacks end in deliver, so the
        // listener is called once.
        client.newCall(new Request.Builder().url(url).post(body).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(listener, null, new FaceException("网络请求失败:" + e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                T result = null;
                FaceException error = null;
                try {
                    // The HTTP status is not checked, so an error status with a JSON body is still
                    // handed to the parser.
                    result = parser.parse(new JSONObject(response.body().string()));
                } catch (FaceException e) {
                    error = e;
                } catch (Exception e) {
                    // A body that is not JSON, or a read that fails, becomes an error that names
                    // the HTTP status code.
                    error = new FaceException("服务应答无法解析:" + response.code());
                } finally {
                    // Closing in finally releases the connection even when parsing throws.
                    response.close();
                }
                deliver(listener, result, error);
            }
        });
    }

    private <T> void deliver(final OnResultListener<T> listener, final T result, final FaceException error) {
        mainHandler.post(() -> {
            // The error wins; a null result with no error, as from a verify answer without a
            // result, still goes to onResult.
            if (error != null) {
                listener.onError(error);
            } else {
                listener.onResult(result);
            }
        });
    }
}
