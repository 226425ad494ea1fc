// Stand-in for the Baidu route search (a server, not served): a driving search answers, on the
// main thread, one route whose length is the great-circle distance between the two points (metres)
// and whose duration assumes 40 km/h. A missing end answers no route.
package com.baidu.mapapi.search.route;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;

public class RoutePlanSearch {
    private OnGetRoutePlanResultListener listener;
    private boolean destroyed;

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    public boolean drivingSearch(DrivingRoutePlanOption option) {
        final DrivingRouteResult result;
        if (option.from == null || option.to == null) {
            result = new DrivingRouteResult(null);
        } else {
            float[] metres = new float[1];
            Location.distanceBetween(option.from.location.latitude, option.from.location.longitude,
                    option.to.location.latitude, option.to.location.longitude, metres);
            int distance = Math.round(metres[0]);
            result = new DrivingRouteResult(Collections.singletonList(new RouteLine(distance, distance * 9 / 100)));
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetDrivingRouteResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
    }
}
