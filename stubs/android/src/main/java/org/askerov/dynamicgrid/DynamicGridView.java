/*
 * Stand-in for the DynamicGrid library's org.askerov.dynamicgrid.DynamicGridView (no registry serves it): a GridView
 * whose items the user reorders by dragging. With edit mode enabled, a long press on an item starts edit mode and
 * picks the item up; moving the finger over another item moves the picked one there in the BaseDynamicGridAdapter;
 * lifting the finger drops it. In edit mode the cells wobble if setWobbleInEditMode(true); the picked cell is dimmed.
 */
package org.askerov.dynamicgrid;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.HashMap;
import java.util.Map;

public class DynamicGridView extends GridView {
	private boolean editModeEnabled = true;
	private boolean wobbleInEditMode = true;
	private boolean editMode;
	private long draggedItemId = INVALID_ROW_ID;
	private final Map<View, ObjectAnimator> wobbles = new HashMap<View, ObjectAnimator>();

	public DynamicGridView(Context context) {
		super(context);
		init();
	}

	public DynamicGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DynamicGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (!editModeEnabled) {
					return false;
				}
				startEditMode();
				draggedItemId = id;
				getParent().requestDisallowInterceptTouchEvent(true);
				updateCells();
				return true;
			}
		});
	}

	public void setEditModeEnabled(boolean enabled) {
		editModeEnabled = enabled;
		if (!enabled) {
			editMode = false;
			draggedItemId = INVALID_ROW_ID;
			updateCells();
		}
	}

	public void setWobbleInEditMode(boolean wobble) {
		wobbleInEditMode = wobble;
		updateCells();
	}

	public void startEditMode() {
		if (editModeEnabled) {
			editMode = true;
			updateCells();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (draggedItemId != INVALID_ROW_ID) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				int target = pointToPosition((int) event.getX(), (int) event.getY());
				int from = positionOf(draggedItemId);
				if (target != INVALID_POSITION && from != INVALID_POSITION && target != from) {
					((BaseDynamicGridAdapter) getAdapter()).reorderItems(from, target);
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				draggedItemId = INVALID_ROW_ID;
				updateCells();
				break;
			default:
				return true;
			}
		}
		return super.onTouchEvent(event);
	}

	private int positionOf(long itemId) {
		for (int i = 0; i < getCount(); i++) {
			if (getItemIdAtPosition(i) == itemId) {
				return i;
			}
		}
		return INVALID_POSITION;
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		updateCells();
	}

	/** Wobbles the shown cells while in edit mode (if asked to) and dims the dragged one. */
	private void updateCells() {
		Map<View, ObjectAnimator> shown = new HashMap<View, ObjectAnimator>();
		for (int i = 0; i < getChildCount(); i++) {
			View cell = getChildAt(i);
			cell.setAlpha(draggedItemId != INVALID_ROW_ID
					&& getItemIdAtPosition(getFirstVisiblePosition() + i) == draggedItemId ? 0.5f : 1f);
			ObjectAnimator wobble = wobbles.remove(cell);
			if (editMode && wobbleInEditMode) {
				if (wobble == null) {
					wobble = ObjectAnimator.ofFloat(cell, View.ROTATION, -2f, 2f);
					wobble.setDuration(120 + 20 * (i % 3));
					wobble.setRepeatMode(ValueAnimator.REVERSE);
					wobble.setRepeatCount(ValueAnimator.INFINITE);
					wobble.start();
				}
				shown.put(cell, wobble);
			} else if (wobble != null) {
				wobble.cancel();
				cell.setRotation(0f);
			}
		}
		for (Map.Entry<View, ObjectAnimator> gone : wobbles.entrySet()) {
			gone.getValue().cancel();
			gone.getKey().setRotation(0f);
		}
		wobbles.clear();
		wobbles.putAll(shown);
	}
}
