/*
 * Stores a tab id plus scroll position and offset, and moves them through a Parcel as three ints;
 * the string constants name keys for saving them. CREATOR calls the Parcel constructor, which
 * reads the ints in the same order writeToParcel wrote them.
 */
package com.almevia.voicemessaging.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TabInfo implements Parcelable {
	public final static String TAB_INFO = "tab.info";
	public final static String SCROLLING_POSITION = "scrolling.position";
	public final static String SCROLLING_OFFSET = "scrolling.offset";
	public final static String TAB_ID = "tab.id";

	private int tabID;
	private int scrollingPosition;
	private int scrollingOffset;

	/**
	 * Unparceling finds this field by its exact name, CREATOR, so it must stay public, static and
	 * so named.
	 */
	public static final Parcelable.Creator<TabInfo> CREATOR = new Parcelable.Creator<TabInfo>() {
        public TabInfo[] newArray(int size) {
            return new TabInfo[size];
        }

		public TabInfo createFromParcel(Parcel in) {
			return new TabInfo(in);
		}
    };

	public TabInfo(int _tabID, int _scrollingPosition, int _scrollingOffset) {
		tabID = _tabID;
		scrollingPosition = _scrollingPosition;
		scrollingOffset = _scrollingOffset;
	}

	public TabInfo(Parcel parcel) {
		readFromParcel(parcel);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int arg1) {
		// Writes tabID, position and offset in that order; readFromParcel reads them back by
		// position, so both must change together.
		out.writeInt(getTabID());
		out.writeInt(getScrollingPosition());
		out.writeInt(getScrollingOffset());
	}

	public void readFromParcel(Parcel parcel) {
		setTabID(parcel.readInt());
		setScrollingPosition(parcel.readInt());
		setScrollingOffset(parcel.readInt());
	}

	public int getTabID() {
		return tabID;
	}

	public void setTabID(int tabID) {
		this.tabID = tabID;
	}

	public int getScrollingPosition() {
		return scrollingPosition;
	}

	public void setScrollingPosition(int scrollingPosition) {
		this.scrollingPosition = scrollingPosition;
	}

	public int getScrollingOffset() {
		return scrollingOffset;
	}

	public void setScrollingOffset(int scrollingOffset) {
		this.scrollingOffset = scrollingOffset;
	}
}
