// Stand-in for the AMap location SDK: hands "lbs" requests on to Android's LocationManager (network, and gps when enabled).
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationManagerProxy {
    private final LocationManager locationManager;
    private final Map<AMapLocationListener, LocationListener> listeners = new HashMap<>();
    private boolean gpsEnable = true;

    private LocationManagerProxy(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context);
    }

    public void setGpsEnable(boolean enable) {
        gpsEnable = enable;
    }

    private List<String> providers(boolean passive) {
        List<String> all = locationManager.getAllProviders();
        List<String> result = new ArrayList<>();
        for (String p : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER, LocationManager.PASSIVE_PROVIDER}) {
            if (all.contains(p) && (gpsEnable || !LocationManager.GPS_PROVIDER.equals(p))
                    && (passive || !LocationManager.PASSIVE_PROVIDER.equals(p))) {
                result.add(p);
            }
        }
        return result;
    }

    /**
     * The provider argument is ignored in this stub: it returns the last fix of the first of
     * network, gps and passive that has one.
     */
    public AMapLocation getLastKnownLocation(String provider) {
        for (String p : providers(true)) {
            Location location = locationManager.getLastKnownLocation(p);
            if (location != null) {
                return new AMapLocation(location);
            }
        }
        return null;
    }

    public void requestLocationData(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
        LocationListener forward = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(new AMapLocation(location));
            }

            @Override
            public void onStatusChanged(String p, int status, Bundle extras) {
                listener.onStatusChanged(p, status, extras);
            }

            @Override
            public void onProviderEnabled(String p) {
                listener.onProviderEnabled(p);
            }

            @Override
            public void onProviderDisabled(String p) {
                listener.onProviderDisabled(p);
            }
        };
        removeUpdates(listener);
        listeners.put(listener, forward);
        for (String p : providers(false)) {
            if (minTime < 0) {
                locationManager.requestSingleUpdate(p, forward, Looper.getMainLooper());
            } else {
                locationManager.requestLocationUpdates(p, minTime, minDistance, forward, Looper.getMainLooper());
            }
        }
    }

    public void removeUpdates(AMapLocationListener listener) {
        LocationListener forward = listeners.remove(listener);
        if (forward != null) {
            locationManager.removeUpdates(forward);
        }
    }

    public void destroy() {
        for (LocationListener forward : listeners.values()) {
            locationManager.removeUpdates(forward);
        }
        listeners.clear();
    }
}
