package com.fenvivex.json;

/**
 * Supplies a drawable resource id to show as an image.
 */
public interface ImageResourceProvider {

    /**
     * Get the int describing the resource id
     *
     * @return drawable resource id
     */

    int toImage();

}
