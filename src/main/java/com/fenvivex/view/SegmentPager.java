/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.fenvivex.view;

public class SegmentPager {
}
