/*
 * Empty class with no fields or methods; it does nothing.
 */
package com.fenvivex.segment;

public class PagerSegment {

}
