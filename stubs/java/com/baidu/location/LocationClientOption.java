package com.baidu.location;

/** Stand-in for Baidu's LocationClientOption: the options the LocationClient stand-in acts on. */
public class LocationClientOption {

    public static final int GpsFirst = 1;
    public static final int NetWorkFirst = 2;

    boolean openGps;
    boolean needAddress;
    int priority = NetWorkFirst;
    int scanSpan;

    public void setOpenGps(boolean open) { openGps = open; }

    /** Only "all" asks for the address (country … street) with each fix. */
    public void setAddrType(String type) { needAddress = "all".equals(type); }

    public void setPriority(int p) { priority = p; }

    /** Repeats the fix every span ms while started; below 1000 gives one fix per start. */
    public void setScanSpan(int span) { scanSpan = span; }

    /** Without effect here: the fix is read from LocationManager, not from a Baidu service. */
    public void setServiceName(String name) { }

    /** Without effect here: no fix is cached by the stand-in. */
    public void disableCache(boolean disable) { }

    /** Without effect here: coordinates are passed on as LocationManager gives them. */
    public void setCoorType(String type) { }
}
