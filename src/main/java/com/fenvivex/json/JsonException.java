package com.fenvivex.json;

/**
 * A checked exception that carries only a message.
 */
public class JsonException extends Exception{
	
	public JsonException(String message)
	{
		super(message);
	}
	
}
