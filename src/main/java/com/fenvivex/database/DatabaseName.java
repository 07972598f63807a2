/*
 * Declares an enum that has no constants.
 */
package com.fenvivex.database;

public enum DatabaseName {

	;
}
