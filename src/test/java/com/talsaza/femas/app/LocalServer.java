package com.talsaza.femas.app;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;

import android.graphics.Bitmap;
import android.graphics.Color;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/** The business server of the manifest settings, on 127.0.0.1:18080: ads, link config, an image. */
public class LocalServer {
    public static final String BASE = "http://127.0.0.1:18080/";
    public static final String AD_PATH = "/department/service/key/advertisementService/getAll";
    public String adJson = "{\"data\":[]}";
    public String linkJson = "{\"config_url\":[\"cfg\"],\"link\":[{\"weight\":0,\"ip_push\":\"push-a\"},"
            + "{\"weight\":4,\"ip_push\":\"push-b\",\"ip_query\":\"query-b\"}]}";
    public final MockWebServer server = new MockWebServer();

    public LocalServer start() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                if (path.startsWith(AD_PATH)) return new MockResponse().setBody(adJson);
                if (path.startsWith("/link/config/")) return new MockResponse().setBody(linkJson);
                if (path.startsWith("/ad.png")) return new MockResponse().setBody(png());
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 18080);
        return this;
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    static Buffer png() {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return new Buffer().write(out.toByteArray());
    }
}
