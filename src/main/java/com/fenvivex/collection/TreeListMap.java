/*
 * Pairs an ordered list with a HashMap by key, as ArrayMap does, but the list is a
 * commons-collections TreeList, whose tree makes inserts and removals at an index cheaper than
 * shifting an array. Values must be ModifiableKeyValue so that modifyKey can rekey them in place.
 * Removals, setAtLast, putAll and modifyKey are synchronized; put, sort and clear are not.
 */
package com.fenvivex.collection;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Set;

import org.apache.commons.collections4.list.TreeList;

public class TreeListMap<KeyType, ValueType extends ModifiableKeyValue<KeyType>> {
	private TreeList<ValueType>					valueList;
	private HashMap<KeyType, ValueType>			valueMap;

	public TreeListMap() {
		this.valueList = new TreeList<>();
		this.valueMap = new HashMap<>();
	}

	public TreeListMap(int size) {
		this.valueList = new TreeList<>();
		this.valueMap = new HashMap<>(size);
	}

	/**
	 * An existing key keeps its list position and a new key is appended. Null is refused with
	 * false, so the list never holds null.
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
	 * The index must be within 0..size-1. Any old value for the key is removed before the insert,
	 * so later positions have already shifted.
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

	public synchronized ValueType remove(KeyType key) {
		final ValueType value = valueMap.remove(key);
		if (value != null)
			valueList.remove(value);
		return value;
	}

	public synchronized ValueType removeByKey(KeyType key) {
		final ValueType value = valueMap.remove(key);
		if (value != null)
			valueList.remove(value);
		return value;
	}

	public synchronized ValueType removeByIndex(int index) {
		final ValueType value = index < valueList.size() && index >= 0 ? valueList.remove(index) : null;
		if (value != null)
			valueMap.remove(value.getKey());
		return value;
	}

	public synchronized ValueType remove(int index) {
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
	 * Reorders only the list; Collections.sort works on the TreeList through the List interface.
	 */
	public void sort(Comparator<? super ValueType> comparator) {
		if (comparator == null)
			return;
		Collections.sort(valueList, comparator);
	}

	public TreeList<ValueType> list() {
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
	 * An absent key maps to null, and since the list holds no null, the result is -1.
	 */
	public int indexOf(KeyType key) {
		return valueList.indexOf(valueMap.get(key));
	}

	public int indexOfKey(KeyType key) {
		return valueList.indexOf(valueMap.get(key));
	}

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
	 * Moves the value for an existing key to the end, or appends a new one.
	 */
	public synchronized boolean setAtLast(ValueType value) {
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
	 * Reads the source ArrayMap's values in hash order, so its list order is not carried over.
	 * Keys already present here keep their position.
	 */
	public synchronized void putAll(ArrayMap<KeyType, ValueType> array) {
		if (array == null)
			return;
		for (final ValueType value : array.values())
			put(value);
	}

	/**
	 * Stores the value under the key it reports after modifyKey. Its list position does not
	 * change.
	 */
	public synchronized boolean modifyKey(KeyType oldKey, KeyType newKey) {
		final ValueType value = valueMap.remove(oldKey);
		if (value == null)
			return false;
		value.modifyKey(newKey);
		valueMap.put(value.getKey(), value);
		return true;
	}

}
