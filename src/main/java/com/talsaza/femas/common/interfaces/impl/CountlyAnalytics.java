/*
 * Forwards analytics events to the Countly SDK's shared instance.
 */
package com.talsaza.femas.common.interfaces.impl;

import android.content.Context;

import com.talsaza.femas.common.interfaces.IFmAnalyticsListener;

import java.util.Map;

import ly.count.android.sdk.Countly;

/**
 * Records analytics events with Countly (initialised by FemasBaseApi).
 */
public class CountlyAnalytics implements IFmAnalyticsListener {

    @Override
    public void recordEvent(Context context, String eventKey, Map<String, Object> event) {
        // The context is ignored; the event key and attribute map go through unchanged, so Countly
        // must already be set up when this runs.
        Countly.sharedInstance().events().recordEvent(eventKey, event);
    }
}
