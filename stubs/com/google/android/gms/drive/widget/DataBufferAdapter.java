// Stand-in for Google Play services (com.google.android.gms.drive.widget.DataBufferAdapter): a list
// adapter over the data buffers appended to it.
package com.google.android.gms.drive.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.google.android.gms.common.data.DataBuffer;

import java.util.ArrayList;
import java.util.List;

public class DataBufferAdapter<T> extends BaseAdapter {
	private final Context context;
	private final int resource;
	private final List<DataBuffer<T>> buffers = new ArrayList<DataBuffer<T>>();

	public DataBufferAdapter(Context context, int resource) {
		this.context = context;
		this.resource = resource;
	}

	public void append(DataBuffer<T> buffer) {
		buffers.add(buffer);
		notifyDataSetChanged();
	}

	public void clear() {
		buffers.clear();
		notifyDataSetChanged();
	}

	public Context getContext() {
		return context;
	}

	@Override
	public int getCount() {
		int count = 0;
		for (DataBuffer<T> buffer : buffers)
			count += buffer.getCount();
		return count;
	}

	@Override
	public T getItem(int position) {
		for (DataBuffer<T> buffer : buffers) {
			if (position < buffer.getCount())
				return buffer.get(position);
			position -= buffer.getCount();
		}
		throw new IndexOutOfBoundsException("position " + position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The view is returned unfilled, while Play services' adapter, like ArrayAdapter, sets the
		// item's text in it.
		return convertView != null ? convertView : View.inflate(context, resource, null);
	}
}
