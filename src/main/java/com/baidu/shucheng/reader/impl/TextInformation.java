/*
 * Treats a plain text file as a single chapter whose path is the cover URL, paginated from saved
 * offsets. getSettings loads these offsets lazily from the FavoriteListItem rows for this file,
 * taking the third column of each row. It then passes them to OffsetPageSource together with the
 * saved offset.
 */
package com.baidu.shucheng.reader.impl;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.shucheng.reader.BookInformation;
import com.baidu.shucheng.reader.BookType;
import com.baidu.shucheng.reader.chapter.ChapterInfo;
import com.baidu.shucheng.reader.chapter.LocalChapter;
import com.baidu.shucheng.reader.error.ChapterCountException;
import com.baidu.shucheng.reader.page.OffsetPageSource;
import com.baidu.shucheng.reader.page.PageSource;
import com.baidu.shucheng91.common.data.FavoriteListItem;
import com.baidu.shucheng91.util.Utils;

import com.nd.android.pandareaderlib.util.Logger;

class TextInformation extends AbstractBookInformation {

	/**
	 * Row count of the offset query. While it is zero, loadOffsets queries again.
	 */
	private int count;

	private long[] offsets;

	private void loadOffsets() {

		if (count != 0) {
			return;
		}

		FavoriteListItem book = new FavoriteListItem();
		book.attach(getContext());

		Cursor cursor = null;

		// Any exception is logged and swallowed, leaving offsets possibly null or partly filled.
		// The cursor and the list are closed in finally either way.
		try {
			cursor = book.query(this.getCoverUrl(), null);
			count = cursor.getCount();
			offsets = new long[count];

			if (cursor.moveToFirst()) {
				int index = 0;
				do {
					// Column index 2 is the third column of each row.
					offsets[index] = cursor.getLong(2);
					++index;
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			Logger.log(e);
		} finally {
			Utils.closeCursor(cursor);
			book.close();
		}
	}

	@Override
	public ChapterInfo getChapter(int chapterIndex) {
		// Only index 0 exists, and any other index throws ChapterCountException with a count of 1.
		if (chapterIndex != 0) {
			throw new ChapterCountException(getBookName(), getBookPath(), 1,
					chapterIndex);
		}

		return new LocalChapter(this, 0, getCoverUrl());
	}

	@Override
	public PageSource getSettings() {
		loadOffsets();
		return new OffsetPageSource(this, getCoverUrl(), offsets, getProgress()
				.getOffset());
	}

	@Override
	public void setListener(BookInformation.Listener listener) {
		// The whole file is reported as its single chapter.
		listener.onPageChanged(this.getChapter(0));
	}

	@Override
	public BookType loadContent() {
		return BookType.TEXT;
	}

	TextInformation() {
	}

	private TextInformation(Parcel in) {
		super(in);
	}

	public static final Parcelable.Creator<TextInformation> CREATOR = new Parcelable.Creator<TextInformation>() {

		@Override
		public TextInformation createFromParcel(Parcel source) {
			return new TextInformation(source);
		}

		@Override
		public TextInformation[] newArray(int size) {
			return new TextInformation[size];
		}

	};

}
