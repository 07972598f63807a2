/*
 * Keeps values that carry their own key in an ArrayList, which gives the order, and a HashMap,
 * which gives lookup by key. Every method that adds or removes a value updates both, so the two
 * hold the same values. The put overloads and setAtLast refuse null, so the list never holds null.
 */
package com.fenvivex.collection;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Set;

public class ArrayMap<KeyType, ValueType extends KeyValue<KeyType>> implements Serializable {

	private ArrayList<ValueType> valueList;
	private HashMap<KeyType, ValueType> valueMap;

	public ArrayMap() {
		this.valueList = new ArrayList<>();
		this.valueMap = new HashMap<>();
	}

	public ArrayMap(int size) {
		this.valueList = new ArrayList<>(size);
		this.valueMap = new HashMap<>(size);
	}

	/**
	 * An existing key keeps its old list position: with [A(k1), B(k2), C], putting B2 with key k2
	 * finds index 1, removes B and inserts B2 at 1, giving [A, B2, C]. A new key is appended to
	 * the end.
	 */
	public boolean put(ValueType value) {
		if (value == null)
			return false;
		if (valueMap.containsKey(value.getKey())) {
			final ValueType oldValue = valueMap.remove(value.getKey());
			final int index = valueList.indexOf(oldValue);
			valueList.remove(oldValue);
			valueList.add(index, value);
		} else
			valueList.add(value);
		valueMap.put(value.getKey(), value);
		return true;
	}

	/**
	 * The index must lie in 0..size-1, so this cannot append past the end. Any old value for the
	 * key is removed first, so later positions shift before the insert: with [A, B(k2), C],
	 * put(B2, 2) gives [A, C, B2].
	 */
	public boolean put(ValueType value, int index) {
		if (value == null || index < 0 || index >= valueList.size())
			return false;
		if (valueMap.containsKey(value.getKey())) {
			final ValueType oldValue = valueMap.remove(value.getKey());
			valueList.remove(oldValue);
		}
		valueList.add(index, value);
		valueMap.put(value.getKey(), value);
		return true;
	}

	public ValueType get(KeyType key) {
		final ValueType value = valueMap.get(key);
		return value;
	}

	public ValueType getByKey(KeyType key) {
		final ValueType value = valueMap.get(key);
		return value;
	}

	public boolean containsKey(KeyType key) {
		return valueMap.containsKey(key);
	}

	public boolean contains(ValueType value) {
		return valueList.contains(value);
	}

	public ValueType get(int index) {
		final ValueType value = index < valueList.size() && index >= 0 ? valueList.get(index) : null;
		return value;
	}

	public ValueType remove(KeyType key) {
		final ValueType value = valueMap.remove(key);
		if (value != null)
			valueList.remove(value);
		return value;
	}

	public ValueType removeByKey(KeyType key) {
		final ValueType value = valueMap.remove(key);
		if (value != null)
			valueList.remove(value);
		return value;
	}

	public ValueType remove(int index) {
		final ValueType value = index < valueList.size() && index >= 0 ? valueList.remove(index) : null;
		if (value != null)
			valueMap.remove(value.getKey());
		return value;
	}

	public ValueType removeByIndex(int index) {
		final ValueType value = index < valueList.size() && index >= 0 ? valueList.remove(index) : null;
		if (value != null)
			valueMap.remove(value.getKey());
		return value;
	}

	public int size() {
		return valueMap.size();
	}

	public void clear() {
		valueMap.clear();
		valueList.clear();
	}

	/**
	 * Reorders only the list and leaves the map as it is. A null comparator leaves the order
	 * unchanged.
	 */
	public void sort(Comparator<? super ValueType> comparator) {
		if (comparator == null)
			return;
		Collections.sort(valueList, comparator);
	}

	/**
	 * Returns the internal list itself, so changes made through it are not mirrored into the map.
	 */
	public ArrayList<ValueType> list() {
		return valueList;
	}

	public HashMap<KeyType, ValueType> map() {
		return valueMap;
	}

	public int indexOf(ValueType value) {
		return value == null ? -1 : valueList.indexOf(value);
	}

	public int indexOfValue(ValueType value) {
		return value == null ? -1 : valueList.indexOf(value);
	}

	/**
	 * A missing key gives null from the map, and since the list holds no null, the result is -1.
	 */
	public int indexOf(KeyType key) {
		return valueList.indexOf(valueMap.get(key));
	}

	public int indexOfKey(KeyType key) {
		return valueList.indexOf(valueMap.get(key));
	}

	/**
	 * keySet and values come from the HashMap, so they iterate in hash order, not list order.
	 */
	public Set<KeyType> keySet() {
		return valueMap.keySet();
	}

	public Collection<ValueType> values() {
		return valueMap.values();
	}

	public boolean isEmpty() {
		return valueList.isEmpty();
	}

	/**
	 * Moves the value for an existing key to the end, or appends a new one: with [A(k1), B, C],
	 * setAtLast(A2 with k1) gives [B, C, A2].
	 */
	public boolean setAtLast(ValueType value) {
		if (value == null)
			return false;
		final ValueType oldValue = valueMap.remove(value.getKey());
		if (oldValue != null) {
			valueList.remove(oldValue);
		}
		valueMap.put(value.getKey(), value);
		valueList.add(value);
		return true;
	}

	/**
	 * Iterates a copy of the source list. Entries are added in the source's order, and putting a
	 * map into itself does not change the list being iterated.
	 */
	public void putAll(ArrayMap<KeyType, ValueType> array) {
		if (array == null)
			return;
		for (ValueType value : new ArrayList<>(array.list()))
			put(value);
	}

}
