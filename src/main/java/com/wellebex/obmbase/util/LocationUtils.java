/*
 * Reads the last known fix from a chosen provider, the GPS provider or the network provider, and
 * keeps at most one live update listener. Lookups go through the application context's
 * LocationManager, and a missing provider or permission yields null instead of an exception. The
 * single static listener is shared by addLocationListener and unRegisterListener, so a new
 * subscription always cancels the previous one.
 */
package com.wellebex.obmbase.util;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/** Android LocationManager access: last known fixes and one listener for fresh ones. */
public class LocationUtils {
    /**
     * The currently registered wrapper, or null when none is active; only the add and unregister
     * methods change it.
     */
    private static LocationListener listener;

    public interface ILocationListener {
        void onSuccessLocation(Location location);
    }

    private static LocationManager manager(Context context) {
        return (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    @SuppressWarnings("MissingPermission")
    private static Location last(Context context, String provider) {
        try {
            // getBestProvider returns null when no enabled provider meets the criteria, and that
            // case gives null without asking the manager for a fix.
            return provider == null ? null : manager(context).getLastKnownLocation(provider);
        } catch (RuntimeException e) { // no such provider or no permission
            return null;
        }
    }

    public static Location getBestLocation(Context context, Criteria criteria) {
        return last(context, manager(context).getBestProvider(criteria, true));
    }

    public static Location getGPSLocation(Context context) {
        return last(context, LocationManager.GPS_PROVIDER);
    }

    public static Location getNetWorkLocation(Context context) {
        return last(context, LocationManager.NETWORK_PROVIDER);
    }

    /** Replaces any listener added before; fixes arrive on the main thread. */
    @SuppressWarnings("MissingPermission")
    public static void addLocationListener(Context context, String provider, final ILocationListener locationListener) {
        unRegisterListener(context);
        listener = new LocationListener() {
            @Override public void onLocationChanged(Location location) { locationListener.onSuccessLocation(location); }
            @Override public void onStatusChanged(String p, int status, Bundle extras) { }
            @Override public void onProviderEnabled(String p) { }
            @Override public void onProviderDisabled(String p) { }
        };
        try {
            // Updates come at most every 1000 ms with no minimum distance and are delivered on the
            // main looper.
            manager(context).requestLocationUpdates(provider, 1000, 0f, listener, Looper.getMainLooper());
        } catch (RuntimeException e) { // no such provider or no permission
            // Cleared so a later unRegisterListener does not try to remove a listener that was
            // never registered.
            listener = null;
        }
    }

    public static void unRegisterListener(Context context) {
        if (listener != null) {
            manager(context).removeUpdates(listener);
            listener = null;
        }
    }
}
