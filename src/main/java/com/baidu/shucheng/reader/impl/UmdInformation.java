/*
 * Reads a UMD book as a single chapter backed by a text file in temp/ named after the book.
 * loadContent loads the file with UmdReader, parses its header, publishes the header through
 * UMDContents.setHeader, and maps the parsed type to TEXT or COMIC. On first use, getSettings
 * copies the chapter offsets from UMDContents.chapterOffsets into longs for OffsetPageSource.
 */
package com.baidu.shucheng.reader.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.shucheng.reader.BookInformation;
import com.baidu.shucheng.reader.BookType;
import com.baidu.shucheng.reader.chapter.ChapterInfo;
import com.baidu.shucheng.reader.chapter.LocalChapter;
import com.baidu.shucheng.reader.error.ChapterCountException;
import com.baidu.shucheng.reader.error.ReaderMessageException;
import com.baidu.shucheng.reader.page.OffsetPageSource;
import com.baidu.shucheng.reader.page.PageSource;
import com.baidu.shucheng91.bookread.umd.UMDContents;
import com.nd.android.pandareaderlib.util.storage.StorageUtils;

import base.reader.engine.core.format.umd.UmdHeader;
import base.reader.engine.core.format.umd.UmdParser;
import base.reader.engine.core.format.umd.UmdReader;
import com.nd.android.pandareader.R;

class UmdInformation extends AbstractBookInformation {

	/**
	 * Number of chapter offsets copied so far. Zero makes loadOffsets try again.
	 */
	private int count;

	private long[] offsets;

	private void loadOffsets() {

		// If chapterOffsets is still null, offsets stays null and the next call retries.
		if (count != 0) {
			return;
		}

		int[] s = UMDContents.chapterOffsets;
		if (null != s) {
			count = s.length;
			offsets = new long[count];
			for (int i = 0; i < count; i++) {
				// Each int offset is widened to long.
				offsets[i] = s[i];
			}
		}
	}

	@Override
	public ChapterInfo getChapter(int chapterIndex) {
		if (chapterIndex != 0) {
			throw new ChapterCountException(getBookName(), getBookPath(), 1,
					chapterIndex);
		}

		return new LocalChapter(this, 0, this.getTempTextPath());
	}

	@Override
	public PageSource getSettings() {
		loadOffsets();
		return new OffsetPageSource(this, this.getTempTextPath(), offsets,
				getProgress().getOffset());
	}

	@Override
	public BookType loadContent() throws ReaderMessageException {
		UmdReader umdReader = new UmdReader(getCoverUrl());
		// The reader is closed in finally even when load fails, and a failure is wrapped with the
		// cover URL and its cause.
		try {
			umdReader.load();
		} catch (Exception e) {
			throw new ReaderMessageException(getContext().getString(
					R.string.book_open_failed), getCoverUrl(), e);
		} finally {
			umdReader.close();
		}

		UmdHeader umdHeader = new UmdHeader();
		int type = UmdParser.parse(getCoverUrl(), umdHeader);
		UMDContents.setHeader(umdHeader);

		// Parse result 1 gives TEXT and 2 gives COMIC, while any other result fails to open the
		// book.
		switch (type) {
			case 1:
				return BookType.TEXT;

			case 2:
				return BookType.COMIC;

			default:
				throw new ReaderMessageException(getContext().getString(
						R.string.book_open_failed), getCoverUrl());
		}
	}

	@Override
	public void setListener(BookInformation.Listener listener) {
		listener.onPageChanged(this.getChapter(0));
	}

	UmdInformation() {
	}

	private String getTempTextPath() {
		// For example, book name "x" gives temp/x.txt under the storage root, which getChapter and
		// getSettings both use.
		return StorageUtils.getAbsolutePath("temp/" + this.getBookName() + ".txt");
	}

	private UmdInformation(Parcel in) {
		super(in);
	}

	public static final Parcelable.Creator<UmdInformation> CREATOR = new Parcelable.Creator<UmdInformation>() {

		@Override
		public UmdInformation createFromParcel(Parcel source) {
			return new UmdInformation(source);
		}

		@Override
		public UmdInformation[] newArray(int size) {
			return new UmdInformation[size];
		}

	};

}
