package com.baidu.mapapi.map;

/** Stand-in for Baidu's MyLocationData: the user's position for the map's location layer, which the stand-in map doesn't draw. */
public class MyLocationData {

    public static class Builder {
        /**
         * These setters drop their values and build() returns an empty object, unlike Baidu's
         * builder, whose MyLocationData carries latitude, longitude and accuracy.
         */
        public Builder latitude(double v) { return this; }

        public Builder longitude(double v) { return this; }

        public Builder accuracy(float v) { return this; }

        public MyLocationData build() { return new MyLocationData(); }
    }
}
