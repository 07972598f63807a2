package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

/** Stand-in for Baidu's GeoCodeResult (address to point); the stand-in GeoCoder only searches the other way. */
public class GeoCodeResult extends SearchResult {
}
