// Stand-in for Google Play services (com.google.android.gms.common.data.DataBuffer): a list of rows.
package com.google.android.gms.common.data;

import java.util.Iterator;
import java.util.List;

public class DataBuffer<T> implements Iterable<T> {
	private final List<T> rows;

	protected DataBuffer(List<T> rows) {
		this.rows = rows;
	}

	public int getCount() {
		return rows.size();
	}

	public T get(int position) {
		return rows.get(position);
	}

	@Override
	public Iterator<T> iterator() {
		return rows.iterator();
	}

	/**
	 * Empty here, while Play services frees the buffer's data.
	 */
	public void close() {
	}
}
