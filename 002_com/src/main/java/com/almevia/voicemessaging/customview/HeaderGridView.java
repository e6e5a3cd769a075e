/*
 * Only the header views and the adapter handed to setAdapter are kept; the grid is given an inner
 * adapter that puts the header cells in front of the real items. Every position call on that inner
 * adapter first compares the position with the header cell count. A position in front is answered
 * from the shared header list. Any other position is passed on to the wrapped adapter minus that
 * count. The column count is read again on each call.
 */
package com.almevia.voicemessaging.customview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * A GridView with header views above its items. Each header takes one whole row: the header in
 * the row's first column, empty cells as tall as it in the others. So adapter positions shift by
 * the number of columns for each header. Headers are added before setAdapter.
 */
public class HeaderGridView extends GridView {

	private final ArrayList<View> headerViews = new ArrayList<View>();

	public HeaderGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addHeaderView(View view) {
		headerViews.add(view);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The wrap is chosen here, once: when no header has been added yet, or the adapter is
		// null, the grid gets the adapter itself, and headers added later never show.
		super.setAdapter(headerViews.isEmpty() || adapter == null ? adapter : new HeaderAdapter(adapter));
	}

	private int getColumnCount() {
		// getNumColumns can report less than one, so it is clamped to 1, which keeps the division
		// and modulo in getView away from zero.
		return Math.max(getNumColumns(), 1);
	}

	private class HeaderAdapter implements ListAdapter {
		private final ListAdapter adapter;

		HeaderAdapter(ListAdapter adapter) {
			this.adapter = adapter;
		}

		private int getHeaderCellCount() {
			// Example: 2 headers in 3 columns give 6 header cells, so wrapped position 0 is grid
			// position 6.
			return headerViews.size() * getColumnCount();
		}

		@Override
		public int getCount() {
			return getHeaderCellCount() + adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return position < getHeaderCellCount() ? null : adapter.getItem(position - getHeaderCellCount());
		}

		@Override
		public long getItemId(int position) {
			return position < getHeaderCellCount() ? -1 : adapter.getItemId(position - getHeaderCellCount());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position >= getHeaderCellCount()) {
				return adapter.getView(position - getHeaderCellCount(), convertView, parent);
			}
			// Example with 3 columns: position 4 is in header row 4 / 3 = 1, and since 4 % 3 = 1
			// it gets a filler; position 3 gets header 1 itself.
			View header = headerViews.get(position / getColumnCount());
			if (position % getColumnCount() == 0) {
				return header;
			}
			// A new filler is built on each call and convertView is ignored. Its height is copied
			// from the header's layout params, or 0 when it has none.
			View filler = new View(getContext());
			ViewGroup.LayoutParams params = header.getLayoutParams();
			filler.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, params != null ? params.height : 0));
			return filler;
		}

		@Override
		public int getItemViewType(int position) {
			// Header and filler cells report ITEM_VIEW_TYPE_IGNORE, so the grid does not recycle
			// them and never hands them to the wrapped adapter as convertView.
			return position < getHeaderCellCount() ? AdapterView.ITEM_VIEW_TYPE_IGNORE : adapter.getItemViewType(position - getHeaderCellCount());
		}

		@Override
		public int getViewTypeCount() {
			// No extra view type is needed, since header cells are reported as ignored.
			return adapter.getViewTypeCount();
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public boolean isEmpty() {
			return getCount() == 0;
		}

		@Override
		public boolean areAllItemsEnabled() {
			// Header cells are disabled through isEnabled, so not every item is enabled.
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return position >= getHeaderCellCount() && adapter.isEnabled(position - getHeaderCellCount());
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			// Observers go to the wrapped adapter, so its data changes refresh the grid.
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}
	}
}
