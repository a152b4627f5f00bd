/*
 * Rebuilds SavedState objects from a Parcel during state restore, passing byte 0 to SavedState's
 * parcel constructor.
 */
package com.nd.android.pandareader.view.tabbar;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator of {@link SavedState}.
 */
class SavedStateCreator implements Parcelable.Creator<SavedState> {

	@Override
	public SavedState createFromParcel(Parcel in) {
		return new SavedState(in, (byte) 0);
	}

	@Override
	public SavedState[] newArray(int size) {
		return new SavedState[size];
	}
}
