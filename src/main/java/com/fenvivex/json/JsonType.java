/*
 * The node kinds; a node's kind decides which of its fields hold data.
 */
package com.fenvivex.json;

public enum JsonType
{
	BASIC,OBJECT,ARRAY,NULL;
}
