/*
 * List-backed DataStorage. Single adds skip elements that are already present by equals. Attribute
 * lookups read a public field by name through reflection and return the first match.
 */
package com.aldevia.mesh.bluetooth.bean;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public abstract class DataStorageImpl<E> implements DataStorage<E> {
	protected List<E> data;

	public DataStorageImpl() {
		data = new ArrayList<>();
	}

	@Override
	public void add(E e) {
		// Duplicates by equals are skipped; for example, AlarmEntity equality goes by meshId, so a
		// second alarm with meshId 5 is not added.
		if (!contains(e)) {
			data.add(e);
		}
	}

	@Override
	public void add(E e, int location) {
		// An out-of-range location throws only when the element is new; a duplicate returns before
		// the insert.
		if (!contains(e)) {
			data.add(location, e);
		}
	}

	@Override
	public void add(List<E> e) {
		// Adds every element, with no duplicate check.
		data.addAll(e);
	}

	@Override
	public boolean contains(E e) {
		return data.contains(e);
	}

	@Override
	public boolean contains(String attributeName, Object attributeValue) {
		boolean found = false;

		for (E e : data) {
			try {
				// getField finds only public fields, inherited ones included; for example,
				// contains("meshId", 5) matches an AlarmEntity with meshId 5, because the int 5 is
				// boxed to an Integer and compared by equals.
				Field field = e.getClass().getField(attributeName);
				Object value = field.get(e);

				// Elements whose field holds null are skipped.
				if (value != null && value.equals(attributeValue)) {
					found = true;
					break;
				}
			} catch (NoSuchFieldException | IllegalAccessException | IllegalArgumentException e1) {
				// elements without an accessible public field are skipped
			}

		}

		return found;
	}

	@Override
	public E get(String attributeName, Object attributeValue) {
		E found = null;

		for (E e : data) {
			try {
				Field field = e.getClass().getField(attributeName);
				Object value = field.get(e);

				if (value != null && value.equals(attributeValue)) {
					found = e;
					break;
				}
			} catch (NoSuchFieldException | IllegalAccessException | IllegalArgumentException e1) {
				// elements without an accessible public field are skipped
			}

		}

		return found;
	}

	@Override
	public List<E> get() {
		// Returns the backing list itself, so changes made through it change this storage.
		return data;
	}

	@Override
	public E get(int location) {
		// Unlike remove(int), an out-of-range index throws here.
		return data.get(location);
	}

	@Override
	public void remove(int location) {
		if (location >= 0 && location < data.size()) {
			data.remove(location);
		}
	}

	@Override
	public void remove(E e) {
		data.remove(e);
	}

	@Override
	public int size() {
		return data.size();
	}

	@Override
	public boolean isEmpty() {
		return data.isEmpty();
	}

	@Override
	public void clear() {
		data.clear();
	}
}
