/*
 * Unchecked exception carrying a message, constructible only within this package.
 */
package com.fenvivex.segment;

public class DisappearException extends RuntimeException {
	DisappearException(String message) {
		super(message);
	}
}
