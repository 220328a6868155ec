/*
 * Contract for an ordered collection: add, look up by element, index or a named attribute value,
 * remove, size and clear.
 */
package com.aldevia.mesh.bluetooth.bean;

import java.util.List;

public interface DataStorage<E> {

	void add(E e);

	void add(E e, int location);

	void add(List<E> e);

	boolean contains(E e);

	boolean contains(String key, Object value);

	E get(String key, Object value);

	List<E> get();

	E get(int location);

	void remove(int location);

	void remove(E e);

	int size();

	boolean isEmpty();

	void clear();

}
