/*
 * Wraps the caller's adapter in HeaderAdapter to put header rows ahead of the items. Positions
 * below headerRows.size() × columns map to headers, and the rest shift down to the items' adapter.
 * Each header sits in a FullWidthRow that measures to the grid's inner width, and every other cell
 * of a header row is an EmptyCell. Adding a header or changing the column count notifies the
 * wrapper's observers so the grid lays itself out again. Changes in the items' adapter pass
 * through the same observable.
 */
package com.almevia.voicemessaging.customview;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * A GridView with header rows above its items. Each header spans the grid's full width and takes
 * one whole row, i.e. as many adapter positions as there are columns: with 3 columns and one
 * header, the first item is at position 3. The cells beside a header are empty and invisible.
 * Headers may be added before or after setAdapter.
 */
public class HeaderGridView extends GridView {

    /**
     * Each entry is a FullWidthRow holding one added header, in the order added. Row i covers
     * positions i × columns up to i × columns + columns − 1.
     */
    private final ArrayList<View> headerRows = new ArrayList<View>();
    /**
     * No initializer: GridView's constructor sets it through setNumColumns before this class's
     * field initializers would run.
     */
    private int requestedNumColumns;
    /**
     * Null until setAdapter gets a non-null adapter, and null again after setAdapter(null).
     */
    private HeaderAdapter headerAdapter;

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addHeaderView(View view) {
        // The header is wrapped so it can be measured across the whole grid. A view that already
        // has a parent makes addView throw.
        FullWidthRow row = new FullWidthRow(getContext());
        row.addView(view);
        headerRows.add(row);
        if (headerAdapter != null) {
            // Tells the grid the count changed, for headers added after setAdapter.
            headerAdapter.notifyChanged();
        }
    }

    @Override
    public void setNumColumns(int numColumns) {
        // Kept for getColumnCount, which counts the header positions with it.
        requestedNumColumns = numColumns;
        super.setNumColumns(numColumns);
        if (headerAdapter != null) {
            headerAdapter.notifyChanged();
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The grid only ever sees the wrapper, so getAdapter returns the HeaderAdapter, not the
        // adapter passed in.
        headerAdapter = adapter == null ? null : new HeaderAdapter(adapter);
        super.setAdapter(headerAdapter);
    }

    /**
     * Header positions need a fixed column count. It uses the requested count if positive, else
     * what GridView reports, else 1. AUTO_FIT (−1) falls through, and 1 keeps at least one
     * position per header.
     */
    private int getColumnCount() {
        if (requestedNumColumns > 0) {
            return requestedNumColumns;
        }
        int numColumns = getNumColumns();
        return numColumns > 0 ? numColumns : 1;
    }

    /**
     * Holds a header and measures it to the grid's inner width, whatever the column width.
     */
    private class FullWidthRow extends FrameLayout {
        FullWidthRow(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // This is the grid's width minus its padding. Before the grid is measured it is 0 or
            // less, and the row then keeps the spec it was given.
            int gridWidth = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft() - HeaderGridView.this.getPaddingRight();
            if (gridWidth > 0) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(gridWidth, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * An empty cell beside a header, as tall as the header so the row keeps its height.
     */
    private static class EmptyCell extends View {
        private final View header;

        EmptyCell(Context context, View header) {
            super(context);
            this.header = header;
            setVisibility(INVISIBLE);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The width comes from the cell's spec and the height from the header in the same row.
            // Before the header is measured that height is 0.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), header.getMeasuredHeight());
        }
    }

    /**
     * The items' adapter with the header rows in front.
     */
    private class HeaderAdapter implements ListAdapter {
        private final ListAdapter adapter;
        private final DataSetObservable observable = new DataSetObservable();

        HeaderAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            // Forwards the items' adapter changes to the grid's observers, so data changes still
            // reach the grid through the wrapper.
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    observable.notifyChanged();
                }

                @Override
                public void onInvalidated() {
                    observable.notifyInvalidated();
                }
            });
        }

        void notifyChanged() {
            observable.notifyChanged();
        }

        /**
         * Example: 2 headers and 3 columns take positions 0 to 5, and position 6 is item 0.
         */
        private int getHeaderPositions() {
            return headerRows.size() * getColumnCount();
        }

        @Override
        public int getCount() {
            return getHeaderPositions() + adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            int headerPositions = getHeaderPositions();
            // Header positions have no item: this returns null, and getItemId returns −1.
            return position < headerPositions ? null : adapter.getItem(position - headerPositions);
        }

        @Override
        public long getItemId(int position) {
            int headerPositions = getHeaderPositions();
            return position < headerPositions ? -1 : adapter.getItemId(position - headerPositions);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int headerPositions = getHeaderPositions();
            if (position >= headerPositions) {
                return adapter.getView(position - headerPositions, convertView, parent);
            }
            // position / columns picks the header's row, and the first column gets the header
            // itself. Example with 3 columns: position 4 is row 1, column 1, so it gets an
            // EmptyCell.
            View header = headerRows.get(position / getColumnCount());
            if (position % getColumnCount() == 0) {
                return header;
            }
            // A new EmptyCell each time, because convertView is not used for header cells.
            return new EmptyCell(parent.getContext(), header);
        }

        @Override
        public int getItemViewType(int position) {
            int headerPositions = getHeaderPositions();
            // Header cells are never recycled into item cells.
            return position < headerPositions ? IGNORE_ITEM_VIEW_TYPE : adapter.getItemViewType(position - headerPositions);
        }

        @Override
        public int getViewTypeCount() {
            // Header cells use IGNORE_ITEM_VIEW_TYPE, which needs no type of its own, so the count
            // is the items' adapter's count.
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return getCount() == 0;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Header positions are disabled, so this is false as soon as one header exists.
            return headerRows.isEmpty() && adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            int headerPositions = getHeaderPositions();
            // Header cells can't be clicked or selected.
            return position >= headerPositions && adapter.isEnabled(position - headerPositions);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            observable.registerObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            observable.unregisterObserver(observer);
        }
    }
}
