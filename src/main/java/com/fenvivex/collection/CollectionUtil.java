/*
 * Helpers that build a collection, or add to one, from varargs, build an ArrayMap from keyed
 * items, and test whether an array holds a value.
 */
package com.fenvivex.collection;

import com.fenvivex.util.Logger;

import java.util.Collection;

public class CollectionUtil {
	/**
	 * 生成指定的集合
	 */
	@SuppressWarnings("unchecked") public static <ItemType, CollectionClassType extends Collection<?>, CollectionType extends Collection<ItemType>> CollectionType toCollection(Class<CollectionClassType> classType, ItemType... values) {
		// Creates the collection through its no-argument constructor, then fills it with the
		// overload below. The result is null if creation fails or if filling fails.
		Collection<ItemType> result = null;
		try {
			result = (CollectionType)classType.newInstance();
			result = toCollection(result, values);
		} catch (InstantiationException e) {
			// instantiation failed: null is returned
		} catch (IllegalAccessException e) {
			// instantiation failed: null is returned
		}
		return (CollectionType)result;
	}

	/**
	 * 集合添加元素
	 */
	@SuppressWarnings("unchecked") public static <ItemType, CollectionType extends Collection<ItemType>> CollectionType toCollection(CollectionType result, ItemType... values) {
		if (values == null)
			return result;
		// Items are added in argument order. If add throws one of the caught exceptions, it is
		// logged and null is returned, but items added before it stay in the collection.
		try {
			for (ItemType val : values) {
				result.add(val);
			}
			return result;
		} catch (IllegalArgumentException e) {
			Logger.printStackTrace(e);
		} catch (SecurityException e) {
			Logger.printStackTrace(e);
		} catch (NullPointerException e) {
			Logger.printStackTrace(e);
		}
		return null;
	}

	/**
	 * 生成ArrayMap
	 */
	@SuppressWarnings("unchecked") public static <KeyType, ItemType extends KeyValue<KeyType>> ArrayMap<KeyType, ItemType> toArrayMap(ItemType... values) {
		ArrayMap<KeyType, ItemType> result = new ArrayMap<>();
		if (values == null)
			return result;
		// A later item whose key was already seen replaces the earlier one at its position. Null
		// items are skipped, because put refuses them.
		for (ItemType val : values) {
			result.put(val);
		}
		return result;
	}

	public static <T> boolean contains(T[] array, T value) {
		if (array == null) {
			throw new NullPointerException("你丫的数组是null怎么检查？！");
		}

		// Compares each element with value using equals. A null array throws before any
		// comparison.
		int len = array.length;
		for (int i = 0; i < len; i++) {
			if (array[i].equals(value)) {
				return true;
			}
		}
		return false;
	}
}
