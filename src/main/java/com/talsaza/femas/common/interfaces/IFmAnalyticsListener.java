/*
 * Sink for named analytics events, each carrying a map of attributes; CountlyAnalytics is one
 * implementation.
 */
package com.talsaza.femas.common.interfaces;

import android.content.Context;

import java.util.Map;

public interface IFmAnalyticsListener {

    void recordEvent(Context context, String eventKey, Map<String, Object> event);
}
