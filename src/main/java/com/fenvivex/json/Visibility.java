/*
 * Three of the values match a view's visibility states, while NULL has no view counterpart.
 */
package com.fenvivex.json;

/**
 * Visibility given to a view by a VisibilityRule. NULL leaves the view's visibility unchanged.
 */
public enum Visibility {
    NULL, VISIBLE, INVISIBLE, GONE
}
