/*
 * Plain mutable holder of image display parameters with public fields. Numeric options default to
 * zero, scaling defaults to CROP, drawing defaults to the foreground layer, and circular clipping
 * is off.
 */
package com.fenvivex.image;

public class DisplayOptions {

    public float offsetX = 0;

    public float offsetY = 0;

    public int widthPx = 0;

    public int heightPx = 0;

    public float rotation = 0;

    public float alpha = 0;

    public int cornerRadius = 0;

    public int borderWidth = 0;

    public float scaleX = 0;

    public float scaleY = 0;

    public int paddingLeft = 0;

    public int paddingTop = 0;

    public int paddingRight = 0;

    public int paddingBottom = 0;

    public ScaleType scaleType = ScaleType.CROP;

    public DrawLayer layer = DrawLayer.FOREGROUND;

    public boolean circular = false;
}
