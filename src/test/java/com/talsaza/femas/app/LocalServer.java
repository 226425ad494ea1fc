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
    /**
     * An empty list, so by default no ad is saved.
     */
    public String adJson = "{\"data\":[]}";
    /**
     * Two links, weights 0 and 4, the second also with a query host.
     */
    public String linkJson = "{\"config_url\":[\"cfg\"],\"link\":[{\"weight\":0,\"ip_push\":\"push-a\"},"
            + "{\"weight\":4,\"ip_push\":\"push-b\",\"ip_query\":\"query-b\"}]}";
    /**
     * 0 by default, so the reply is not delayed.
     */
    public long linkDelayMillis;
    private MockWebServer server;

    public LocalServer start() throws IOException {
        Dispatcher dispatcher = new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                // startsWith lets a query string after the path still match.
                if (path.startsWith(AD_PATH)) return new MockResponse().setBody(adJson);
                if (path.startsWith("/link/config/")) return new MockResponse().setBody(linkJson)
                        .setHeadersDelay(linkDelayMillis, java.util.concurrent.TimeUnit.MILLISECONDS);
                if (path.startsWith("/ad.png")) return new MockResponse().setBody(png());
                return new MockResponse().setResponseCode(404);
            }
        };
        // The port is the manifest's; another run on this machine may hold it for a while.
        for (int attempt = 0; ; attempt++) {
            try {
                server = new MockWebServer();
                server.setDispatcher(dispatcher);
                server.start(InetAddress.getByName("127.0.0.1"), 18080);
                return this;
            } catch (java.net.BindException e) {
                // Up to 600 waits of 100 ms, about a minute, before the bind error is thrown.
                if (attempt == 600) throw e;
                try {
                    Thread.sleep(100);
                } catch (InterruptedException interrupted) {
                    // An interrupt ends the retries with the bind error.
                    throw e;
                }
            }
        }
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    static Buffer png() {
        // An 8 by 8 red bitmap compressed to PNG, so the ad URL serves a real image.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return new Buffer().write(out.toByteArray());
    }
}
