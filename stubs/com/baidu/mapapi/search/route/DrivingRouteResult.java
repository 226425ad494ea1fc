// Stand-in for the Baidu route search's driving answer (the SDK is not served).
package com.baidu.mapapi.search.route;

import java.util.List;

public class DrivingRouteResult {
    private final List<RouteLine> lines;

    DrivingRouteResult(List<RouteLine> lines) {
        this.lines = lines;
    }

    /** Null when no route was found. */
    public List<RouteLine> getRouteLines() { return lines; }
}
