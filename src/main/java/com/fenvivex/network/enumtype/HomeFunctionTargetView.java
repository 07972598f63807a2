/*
 * Two home-function targets, native or web page, each carrying a display text in desc.
 */
package com.fenvivex.network.enumtype;

/**
 * Target of a home function, sent by name ("targetView":"WAP"). Only WAP acts: it opens the url.
 */
public enum HomeFunctionTargetView {
    NATIVE("本地"),
    WAP("网页");

    public final String desc;

    HomeFunctionTargetView(String desc) {
        this.desc = desc;
    }
}
