/*
 * Keeps keyed values in three structures: a HashMap for lookup by key, a TreeSet ordered by the
 * given comparator, and a TreeList that mirrors the set's order so values can be reached by index.
 * Each insert adds the value to the set first, then places it in the list just after its lower
 * neighbour in the set. This keeps list order equal to comparator order. Methods that change
 * contents are synchronized, except clear; reads are not.
 */
package com.fenvivex.collection;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.collections4.list.TreeList;

public class SortedTreeListMap<KeyType, ValueType extends ModifiableKeyValue<KeyType>> {
	private TreeList<ValueType> valueList;
	private HashMap<KeyType, ValueType> valueMap;
	private TreeSet<ValueType> valueSet;

	public SortedTreeListMap(Comparator<? super ValueType> comparator) {
		this.valueList = new TreeList<>();
		this.valueMap = new HashMap<>();
		this.valueSet = new TreeSet<>(comparator);
	}

	public SortedTreeListMap(Comparator<? super ValueType> comparator, int size) {
		this.valueList = new TreeList<>();
		this.valueMap = new HashMap<>(size);
		this.valueSet = new TreeSet<>(comparator);
	}

	/**
	 * The value must not be null, because getKey is called on it directly. An old value under the
	 * same key is first taken out of all three structures. Example: with list [a, c] and a < b <
	 * c, lower(b) is a at index 0, so b goes in at 1. When nothing is lower, indexOf(null) is -1,
	 * so the value goes in at 0.
	 */
	public synchronized void put(ValueType value) {
		if (valueMap.containsKey(value.getKey())) {
			final ValueType oldValue = valueMap.remove(value.getKey());
			valueList.remove(oldValue);
			valueSet.remove(oldValue);
		}
		valueSet.add(value);
		final ValueType lowerValue = valueSet.lower(value);
		valueList.add(valueList.indexOf(lowerValue) + 1, value);
		valueMap.put(value.getKey(), value);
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

	public boolean containsValue(ValueType value) {
		return valueMap.containsValue(value);
	}

	/**
	 * Unlike removeByIndex, this does not check the range, so an out-of-range index fails inside
	 * the list itself.
	 */
	public ValueType get(int index) {
		final ValueType value = valueList.get(index);
		return value;
	}

	public synchronized ValueType remove(KeyType key) {
		final ValueType value = valueMap.remove(key);
		if (value != null) {
			valueList.remove(value);
			valueSet.remove(value);
		}
		return value;
	}

	public synchronized ValueType removeByKey(KeyType key) {
		final ValueType value = valueMap.remove(key);
		if (value != null) {
			valueList.remove(value);
			valueSet.remove(value);
		}
		return value;
	}

	public synchronized ValueType remove(int index) {
		final ValueType value = index < valueList.size() && index >= 0 ? valueList.remove(index) : null;
		if (value != null) {
			valueMap.remove(value.getKey());
			valueSet.remove(value);
		}
		return value;
	}

	public synchronized ValueType removeByIndex(int index) {
		final ValueType value = index < valueList.size() && index >= 0 ? valueList.remove(index) : null;
		if (value != null) {
			valueMap.remove(value.getKey());
			valueSet.remove(value);
		}
		return value;
	}

	public int size() {
		return valueMap.size();
	}

	public void clear() {
		valueMap.clear();
		valueList.clear();
		valueSet.clear();
	}

	/**
	 * Rebuilds the set and the list under the new comparator from the map's values, which arrive
	 * in hash order. Each value is placed after its lower neighbour, so the finished list is still
	 * in comparator order.
	 */
	public synchronized void sort(Comparator<? super ValueType> comparator) {
		valueSet = new TreeSet<>(comparator);
		valueList.clear();
		for (final ValueType value : valueMap.values()) {
			valueSet.add(value);
			final ValueType lowerValue = valueSet.lower(value);
			valueList.add(valueList.indexOf(lowerValue) + 1, value);
		}
	}

	/**
	 * list, map and set return the live internal structures. Changes made through one of them are
	 * not mirrored into the other two.
	 */
	public List<ValueType> list() {
		return valueList;
	}

	public HashMap<KeyType, ValueType> map() {
		return valueMap;
	}

	public TreeSet<ValueType> set() {
		return valueSet;
	}

	public int indexOf(ValueType value) {
		return valueList.indexOf(value);
	}

	public int indexOf(KeyType key) {
		return valueList.indexOf(valueMap.get(key));
	}

	public int indexOfValue(ValueType value) {
		return valueList.indexOf(value);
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

	public synchronized void putAll(SortedTreeListMap<KeyType, ValueType> array) {
		for (final ValueType value : array.values()) {
			put(value);
		}
	}

	/**
	 * Rekeys both the map entry and the value itself, but leaves the list and the set untouched,
	 * so the value keeps its place.
	 */
	public synchronized boolean modifyKey(KeyType oldKey, KeyType newKey) {
		final ValueType value = valueMap.remove(oldKey);
		if (value == null) {
			return false;
		}
		value.modifyKey(newKey);
		valueMap.put(newKey, value);
		return true;
	}

	/**
	 * 修改保持有序的key
	 *
	 * @param oldKey
	 * @param callBack
	 * @return 返回其位置，如果返回-1，则操作失败
	 */
	public synchronized int modifyOrderKey(KeyType oldKey, SortedTreeListMap.ModifyCallBack<ValueType> callBack) {
		// The value must leave the set before the callback changes it, because a TreeSet finds
		// elements by comparing them. The index passed to the callback is looked up after removal,
		// so it is -1 unless the list still holds an equal value. The map entry stays under
		// oldKey.
		final ValueType value = valueMap.get(oldKey);
		if (value == null) {
			return -1;
		}
		// 先删除老的
		valueSet.remove(value);
		valueList.remove(value);
		callBack.modifyOrderKey(value, valueList.indexOf(value));
		// 再加入新的
		valueSet.add(value);
		// Reinserted by the same lower-neighbour rule as put, so the returned index reflects the
		// new ordering.
		final ValueType lowerValue = valueSet.lower(value);
		valueList.add(valueList.indexOf(lowerValue) + 1, value);
		// 最后返回index
		return valueList.indexOf(value);
	}

	public static interface ModifyCallBack<T> {
		void modifyOrderKey(T item, int index);
	}

}
