/*
 * Immutable key/value pair whose value may be any Object, so a number such as the offset set by
 * NetworkRequest.setStart keeps its type.
 */
package com.fenvivex.network.param;

import java.io.Serializable;

/**
 * One request param; HttpUtils writes it into the JSON body or as a multipart text part.
 */
public class NameValuePair implements Serializable {
    private final String key;
    private final Object value;

    public NameValuePair(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }
}
