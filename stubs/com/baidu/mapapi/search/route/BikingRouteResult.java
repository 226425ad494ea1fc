// Stand-in for a Baidu route search answer type that the listener interface names (the SDK is not served).
package com.baidu.mapapi.search.route;

public class BikingRouteResult { }
