/*
 * A checked conversion failure that only code in this package can construct.
 */
package com.fenvivex.json;

/**
 * JSON绑定异常，在将JSON绑定到实体对象时，若因所给的字串不符合JSON规范而导致的绑定失败，则会抛出此异常。
 */
public class JsonMappingException extends Exception 
{
	JsonMappingException(String msg) 
	{
		super(msg);
	}
}
