/*
 * Declares an empty public class with no fields or methods.
 */
package com.fenvivex.player;

public class Placeholder {
}
