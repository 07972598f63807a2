package com.baidu.location;

/** Stand-in for Baidu's BDLocationListener: receives each fix of a LocationClient. */
public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
