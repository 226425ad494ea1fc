// Stand-in for the Baidu route search's walking answer (the SDK is not served; the stand-in
// search never answers a walking request, as none is made).
package com.baidu.mapapi.search.route;

import java.util.List;

public class WalkingRouteResult {
    public List<RouteLine> getRouteLines() { return null; }
}
