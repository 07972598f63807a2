/*
 * Contract for values that report the key they are stored under.
 */
package com.fenvivex.collection;

public interface KeyValue<KeyType> {
	/**
	 * 获取主键
	 */
	public KeyType getKey();
}
