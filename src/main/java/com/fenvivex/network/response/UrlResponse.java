/*
 * Holds the url field; url() returns whatever was filled in, or null if nothing was.
 */
package com.fenvivex.network.response;

/**
 * resultObject naming a web page to show: {"url":...}.
 */
public class UrlResponse {
    private String url;

    public String url() {
        return url;
    }
}
