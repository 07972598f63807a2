package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Baidu's LocationClient: start() delivers, on the main looper, the last known location of Android's
 * LocationManager (GPS and network providers, in the option's priority; GPS only with setOpenGps(true)), with the
 * address from android.location.Geocoder (SDKInitializer.getGeocoder) when the option asks for it. Without a fix
 * the listeners get an empty BDLocation. With a scan span of 1000 ms or more the fix repeats until stop().
 */
public class LocationClient {

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable fix = new Runnable() {
        @Override
        public void run() {
            if (!started) return;
            BDLocation location = locate();
            for (BDLocationListener l : new ArrayList<>(listeners)) l.onReceiveLocation(location);
            if (option.scanSpan >= 1000) handler.postDelayed(this, option.scanSpan);
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        started = true;
        handler.removeCallbacks(fix);
        handler.post(fix);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(fix);
    }

    private BDLocation locate() {
        BDLocation result = new BDLocation();
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = new ArrayList<>();
        if (option.openGps) providers.add(LocationManager.GPS_PROVIDER);
        providers.add(option.priority == LocationClientOption.GpsFirst ? providers.size() : 0, LocationManager.NETWORK_PROVIDER);
        Location fix = null;
        // Only cached fixes are read and no update is ever requested, so a device that hasn't
        // located lately gets the empty BDLocation on every tick, whereas Baidu's client actively
        // locates through its own service.
        for (int i = 0; i < providers.size() && fix == null; i++) fix = lm.getLastKnownLocation(providers.get(i));
        if (fix == null) return result;
        result.latitude = fix.getLatitude();
        result.longitude = fix.getLongitude();
        result.radius = fix.getAccuracy();
        if (option.needAddress && Geocoder.isPresent()) {
            try {
                List<Address> list = SDKInitializer.getGeocoder(context).getFromLocation(result.latitude, result.longitude, 1);
                if (list != null && !list.isEmpty()) {
                    Address a = list.get(0);
                    result.country = a.getCountryName();
                    result.province = a.getAdminArea();
                    result.city = a.getLocality();
                    result.district = a.getSubLocality();
                    result.street = a.getThoroughfare();
                }
            } catch (IOException e) {
                // no address: the fix goes out with coordinates only
            }
        }
        return result;
    }
}
