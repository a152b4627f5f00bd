/*
 * Carries a view's selected index through Android state saving: writeToParcel writes the int after
 * the parent state, and the private parcel constructor reads it back in that same order.
 */
package com.nd.android.pandareader.view.tabbar;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

class SavedState extends View.BaseSavedState{

	int selectedIndex;
	
	SavedState(Parcelable aSuperState) {
		super(aSuperState);
	}

	SavedState(Parcel aIn, byte unused) {
		this(aIn);
	}

	private SavedState(Parcel aIn){
		super(aIn);
		selectedIndex = aIn.readInt();
	}

	public static final Parcelable.Creator<SavedState> CREATOR =  new SavedStateCreator();

	@Override
	public void writeToParcel(Parcel dst, int flags) {
		super.writeToParcel(dst, flags);
		dst.writeInt(selectedIndex);
	}
	
}
