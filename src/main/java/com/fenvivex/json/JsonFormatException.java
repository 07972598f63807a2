/*
 * A checked exception for malformed JSON text or bad lookups; its constructors are
 * package-private.
 */
package com.fenvivex.json;

public class JsonFormatException extends Exception {

	JsonFormatException()
	{
		super("Json格式不合法。");
	}
	
	JsonFormatException(String msg)
	{
		super(msg);
	}
}
