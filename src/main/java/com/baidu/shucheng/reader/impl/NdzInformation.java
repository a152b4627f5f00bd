/*
 * Presents an NDZ archive as a book whose chapters are the archive's entries, each selected
 * through NdzFiles and read from a text file under temp/. The archive is opened lazily into the
 * transient contents field by openContents and then reused. loadContent fills chapterNames and
 * fixes up the progress chapter name, and setReadingPosition also loads the names on demand.
 * Chapter indices are zero-based while archive entries are numbered from 1, so every entry lookup
 * adds one.
 */
package com.baidu.shucheng.reader.impl;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.baidu.pandareader.engine.bean.BookProgress;
import com.baidu.shucheng.reader.BookInformation;
import com.baidu.shucheng.reader.BookType;
import com.baidu.shucheng.reader.chapter.ChapterInfo;
import com.baidu.shucheng.reader.chapter.LocalChapter;
import com.baidu.shucheng.reader.error.ChapterCountException;
import com.baidu.shucheng.reader.error.ReaderMessageException;
import com.baidu.shucheng.reader.page.ChapterPageSource;
import com.baidu.shucheng.reader.page.PageSource;
import com.baidu.shucheng91.bookread.ndz.NDZContents;
import com.baidu.shucheng91.bookread.ndz.NdzArchive;
import com.baidu.shucheng91.bookread.ndz.NdzFiles;
import com.nd.android.pandareader.R;
import com.nd.android.pandareaderlib.util.storage.StorageUtils;

import java.util.ArrayList;

class NdzInformation extends AbstractBookInformation {

	private static final String STRING_CHAPTER_LIST_EXTRA = "chaptersList";

	/**
	 * Transient, so a parceled copy reopens the archive on first use.
	 */
	private transient NdzArchive contents;

	/**
	 * Entry names in archive order. The list stays null until loadChapterNames succeeds and is
	 * passed on as an intent extra.
	 */
	private ArrayList<String> chapterNames;
	
	/**
	 * An empty saved name is replaced by the entry at the progress chapter index, which requires
	 * chapterNames to be loaded. A non-empty name gets ".zip" appended when missing, so "chapter3"
	 * becomes "chapter3.zip".
	 */
	private void normalizeChapterName() {
		BookProgress progress = getProgress();
		String chapterName = progress.getChapterName();
		if (TextUtils.isEmpty(chapterName)) {
			chapterName = this.chapterNames.get(progress.getChapterIndex());
		} else if (!chapterName.endsWith(".zip")) {
			chapterName += ".zip";
		}
		progress.setChapterName(chapterName);
	}

	private boolean openContents() {
		// A failed open resets contents to null, so the next call tries again instead of reusing
		// an unopened archive.
		if (this.contents == null) {
			this.contents = new NdzArchive(this.getCoverUrl());
			if (!this.contents.open()) {
				this.contents = null;
				return false;
			}
		}
		return true;
	}
	
	private void loadChapterNames() throws ReaderMessageException {
		NdzFiles.select(this.getCoverUrl(), null);
		if (!openContents()) {
			throw new ReaderMessageException(getContext().getString(
					R.string.book_open_failed), getCoverUrl());
		}
		
		int count = this.contents.getCount();
		// An archive reporting no entries is treated the same as one that failed to open.
		if (count <= 0) {
			throw new ReaderMessageException(getContext().getString(
					R.string.book_open_failed), getCoverUrl());
		}
		
		this.chapterNames = new ArrayList<String>();
		// archive entries are numbered from 1
		for (int index = 0; index < count; index++) {
			chapterNames.add(this.contents.getEntryName(index + 1));
		}
	}

	private String getTempTextPath(String entryName) {
		// For example, entry "a.zip" maps to temp/a.txt under the storage root. Note that replace
		// changes every ".zip" occurrence, not only the suffix.
		return StorageUtils.getAbsolutePath("temp/" + entryName.replace(".zip", ".txt"));
	}
	
	@Override
	public ChapterInfo getChapter(int chapterIndex) {
		if (!openContents()) {
			return null;
		}
		// The range is checked against the live archive count. Out-of-range indices throw, while
		// null is returned only when the archive cannot be opened.
		if (chapterIndex < 0 || contents.getCount() <= chapterIndex) {
			throw new ChapterCountException(this.getBookName(),
					getBookPath(), contents.getCount(), chapterIndex);
		}

		String entryName = contents.getEntryName(chapterIndex + 1);
		// The entry is selected in NdzFiles before the chapter is built around its temp text path.
		NdzFiles.select(this.getCoverUrl(), entryName);

		return new LocalChapter(this, chapterIndex,
				getTempTextPath(entryName));
	}

	@Override
	public PageSource getSettings() {
		if (!openContents()) {
			return null;
		}
		
		return new ChapterPageSource(this, this.contents.getCount(),
				getProgress().getChapterIndex(), getProgress().getOffset());
	}

	@Override
	public void setListener(BookInformation.Listener listener) {
		if (!openContents()) {
			return;
		}
		
		int counts = this.contents.getCount();
		for (int index = 0; index < counts; ++index) {
			listener.onPageChanged(getChapter(index));
		}
	}

	@Override
	public BookType loadContent() throws ReaderMessageException {
		// Order matters here: the names must be loaded before normalizeChapterName, which may
		// index into them.
		this.loadChapterNames();

		this.normalizeChapterName();
		
		String name = this.getProgress().getChapterName();
		NdzFiles.select(this.getCoverUrl(), name);
		return BookType.TEXT;
	}

	@Override
	public void setReadingPosition(int index, long page, int offset) {
		super.setReadingPosition(index, page, offset);
		
		// Errors while loading the names are printed and swallowed, and normalization then runs
		// only if the names exist.
		if (this.chapterNames == null) {
			try {
				this.loadChapterNames();
			} catch (ReaderMessageException e) {
				e.printStackTrace();
			}
		}
		
		if (this.chapterNames != null) {
			this.normalizeChapterName();
		}
	}

	@Override
	public void initFromIntent(Intent intent) {
		super.initFromIntent(intent);
		// chapterNames is still null here if neither loadContent nor setReadingPosition has loaded
		// it.
		intent.putExtra(STRING_CHAPTER_LIST_EXTRA, chapterNames);
		intent.putExtra("chapterName", getProgress().getChapterName());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		NDZContents.release();
	}

	NdzInformation() {
	}

	private NdzInformation(Parcel in) {
		super(in);
	}

	public static final Parcelable.Creator<NdzInformation> CREATOR = new Parcelable.Creator<NdzInformation>() {

		@Override
		public NdzInformation createFromParcel(Parcel source) {
			return new NdzInformation(source);
		}

		@Override
		public NdzInformation[] newArray(int size) {
			return new NdzInformation[size];
		}

	};

}
