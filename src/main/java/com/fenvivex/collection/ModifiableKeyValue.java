/*
 * Keyed value whose key can be reassigned in place, as modifyKey does.
 */
package com.fenvivex.collection;

public interface ModifiableKeyValue<KeyType> extends KeyValue<KeyType> {
	void modifyKey(KeyType key);
}
