/*
 * Stand-in for the DynamicGrid library's org.askerov.dynamicgrid.BaseDynamicGridAdapter (no registry serves it):
 * the adapter of a DynamicGridView. It keeps its own copy of the items, in the order the user drags them into, and
 * gives each item a stable id; the subclass supplies getView. The grid's columns come from the DynamicGridView.
 */
package org.askerov.dynamicgrid;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseDynamicGridAdapter extends BaseAdapter {
	private final List<Object> items = new ArrayList<Object>();
	private final Map<Object, Long> ids = new IdentityHashMap<Object, Long>();
	private long nextId;

	protected BaseDynamicGridAdapter(Context context, List<?> items, int columnCount) {
		for (Object item : items) {
			this.items.add(item);
			ids.put(item, nextId++);
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return ids.get(items.get(position));
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	public List<Object> getItems() {
		return items;
	}

	public void remove(Object item) {
		int position = items.indexOf(item);
		if (position >= 0) {
			ids.remove(items.remove(position));
			notifyDataSetChanged();
		}
	}

	/** Moves the item at from to position to; the items between shift by one. */
	void reorderItems(int from, int to) {
		items.add(to, items.remove(from));
		notifyDataSetChanged();
	}
}
