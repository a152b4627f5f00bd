/*
 * Describes a PDF book: loadContent does no loading and only reports BookType.PDF, and CREATOR
 * rebuilds instances from the base class's parceled state.
 */
package com.baidu.shucheng.reader.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.shucheng.reader.BookType;

class PdfInformation extends AbstractBookInformation {

	@Override
	public BookType loadContent() {
		return BookType.PDF;
	}

	PdfInformation() {
	}

	private PdfInformation(Parcel in) {
		super(in);
	}

	public static final Parcelable.Creator<PdfInformation> CREATOR = new Parcelable.Creator<PdfInformation>() {

		@Override
		public PdfInformation createFromParcel(Parcel source) {
			return new PdfInformation(source);
		}

		@Override
		public PdfInformation[] newArray(int size) {
			return new PdfInformation[size];
		}

	};

}
