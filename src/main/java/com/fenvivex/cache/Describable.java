/*
 * Contract for objects that report a text description through getDesc.
 */
package com.fenvivex.cache;

public interface Describable {
    public String getDesc();
}
