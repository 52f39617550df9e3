package com.melnebex.util.collection;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * ArrayList that grows when set or add is given an index past its size. The
 * gap up to that index is filled with nulls, and a later add at an index
 * holding null fills that slot instead of shifting the elements after it, so
 * adding at indexes in descending order into an empty list builds it in
 * ascending order.
 */
public class DynamicArray extends ArrayList implements Serializable {

	/**
	 * Set the element at index, growing the list if index is past its size.
	 * @return the element previously at index, null if the list grew
	 */
	public Object set(int index, Object element) {
		growTo(index);
		if (index == size()) {
			add(element);
			return null;
		}
		return super.set(index, element);
	}

	/**
	 * Add the element at index, growing the list if index is past its size.
	 * If the slot at index holds null the element takes its place; otherwise
	 * the element is inserted there.
	 */
	public void add(int index, Object element) {
		if (index < size() && get(index) == null) {
			super.set(index, element);
			return;
		}
		growTo(index);
		super.add(index, element);
	}

	/**
	 * Pad with nulls until the size is at least index.
	 */
	private void growTo(int index) {
		while (size() < index) {
			add(null);
		}
	}
}
