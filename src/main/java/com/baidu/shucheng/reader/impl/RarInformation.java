/*
 * Turns a compressed archive into a book whose chapters are its text, HTML and image entries.
 * loadContent opens the archive through CompressFileFactory and keeps only these entries as
 * CompressItem records (original entry index plus path). It then sorts them by name, repairs the
 * saved progress, finds the current entry's position and type, and closes that archive on exit.
 * getChapter later reopens the file as a RarArchive, keeps it in the archive field until
 * onDestroy, and extracts each requested entry. Chapter numbers are positions in items, while the
 * progress carries the original archive index, and indexOfEntry and setReadingPosition translate
 * between the two.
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
import com.baidu.shucheng.reader.chapter.TypedChapter;
import com.baidu.shucheng.reader.error.ChapterCountException;
import com.baidu.shucheng.reader.error.ReaderMessageException;
import com.baidu.shucheng.reader.page.PageSource;
import com.baidu.shucheng.reader.page.TextPageSource;
import com.baidu.shucheng.reader.utils.CompressItem;
import com.baidu.shucheng91.browser.compressfile.CompressFileFactory;
import com.baidu.shucheng91.browser.compressfile.CompressFile;
import com.baidu.shucheng91.browser.compressfile.RarArchive;
import com.baidu.shucheng91.file.sort.NameComparator;
import com.baidu.shucheng91.util.Utils;
import com.nd.android.pandareaderlib.util.storage.StorageUtils;
import com.baidu.pandareader.engine.util.ScreenUtils;
import com.nd.android.pandareader.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class RarInformation extends AbstractBookInformation {

	/**
	 * Set only when the factory returns a RarArchive. Any other result leaves it null, and
	 * getChapter then returns null.
	 */
	private RarArchive archive;

	/**
	 * Position in items of the current entry, or -1 when the saved chapter name matched no entry.
	 */
	private int position;

	private BookType type;

	/**
	 * Every file name in the archive, sorted by name and sent as the fileList extra. Unlike items,
	 * this list is unfiltered.
	 */
	private ArrayList<String> fileNames;

	/**
	 * Built in parallel with items during loadContent: the entry paths, and the original indices
	 * as strings.
	 */
	private ArrayList<String> filePaths = new ArrayList<String>();
	private ArrayList<String> entryIds = new ArrayList<String>();

	/**
	 * Only readable or image entries, in name order, each keeping its original archive index.
	 */
	private List<CompressItem> items = new ArrayList<CompressItem>();

	private boolean isReadableEntry(String path) {
		// Text or HTML, judged by the file type lists in resources.
		return Utils.matchFileType(path,
				R.array.file_types_text)
				|| Utils.matchFileType(path,
						R.array.file_types_html);
	}

	private boolean isImageEntry(String path) {
		return Utils.matchFileType(path, R.array.file_types_image);
	}

	@Override
	public ChapterInfo getChapter(int chapterIndex) {
		this.openArchive();
		if (archive == null) {
			return null;
		}

		if (chapterIndex < 0 || items.size() <= chapterIndex) {
			throw new ChapterCountException(getBookName(), getBookPath(),
					items.size(), chapterIndex);
		}
		final String path = items.get(chapterIndex).getPath();
		// The entry is extracted to a path derived from the archive and entry paths. Text or HTML
		// becomes a LocalChapter, and anything else becomes an IMAGE TypedChapter.
		String outPath = RarArchive.entryPath(getCoverUrl(), path);
		archive.extract(path, outPath, false);
		ChapterInfo chapterInfo;
		if (isReadableEntry(outPath)) {
			chapterInfo = new LocalChapter(this, items.get(chapterIndex).getIndex(),
					outPath, path);
		} else {
			chapterInfo = new TypedChapter(this, items.get(chapterIndex).getIndex(),
					outPath, BookType.IMAGE);
		}
		return chapterInfo;
	}

	@Override
	public PageSource getSettings() {
		// The progress stores the original archive index, so indexOfEntry converts it to a list
		// position, falling back to 0.
		return new TextPageSource(this, items.size(),
				indexOfEntry(getProgress().getChapterIndex()), getProgress().getOffset());
	}

	@Override
	public void setListener(BookInformation.Listener listener) {
		// getChapter extracts every entry, but only chapters whose type is TEXT are passed to the
		// listener.
		for (int i = 0; i < items.size(); i++) {
			ChapterInfo info = this.getChapter(i);
			if (null != info && info.getType() == BookType.TEXT) {
				listener.onPageChanged(info);
			}
		}
	}

	@Override
	public BookType loadContent() throws ReaderMessageException {
		// The lists are reset so that a repeated load does not append duplicates.
		filePaths = new ArrayList<String>();
		entryIds = new ArrayList<String>();

		// This local archive shadows the field and is closed in finally, while the field is opened
		// separately by openArchive.
		CompressFile archive = null;

		try {
			archive = CompressFileFactory.open(getCoverUrl());
			if (null == archive) {
				throw new ReaderMessageException(getContext().getString(
						R.string.archive_open_failed), getCoverUrl());
			}

			fileNames = archive.getFileNames();
			ArrayList<String> paths = archive.getFilePaths();
			if (null == fileNames || null == paths) {
				throw new ReaderMessageException("没有可读内容", getCoverUrl());
			}
			// If the comparator throws IllegalArgumentException, the error is printed and loading
			// continues with the list in whatever order it holds.
			try {
				Collections.sort(fileNames, new NameComparator(getContext()));
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}

			items = new ArrayList<CompressItem>();
			String path;
			// i is the index in the unsorted path list, recorded before sorting so each item keeps
			// its original archive index after reordering.
			for (int i = 0; i < paths.size(); i++) {
				path = paths.get(i);
				if (isReadableEntry(path) || isImageEntry(path)) {
					items.add(new CompressItem(i, path));
				}
			}

			if (items.isEmpty()) {
				throw new ReaderMessageException("没有可读内容", getCoverUrl());
			}

			try {
				Collections.sort(items, new NameComparator(getContext()));
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}

			BookProgress progress = getProgress();
			// A saved index past the filtered list resets to 0; for example, 7 with 5 items
			// becomes 0.
			if (progress.getChapterIndex() >= items.size()) {
				progress.setChapterIndex(0);
			}

			// Without a saved name, the chapter index is read as a list position, then replaced by
			// that item's archive index, and the item's path becomes the name. For example,
			// position 2 holding index 9 and path "b/c.txt" gives index 9 and name "b/c.txt".
			if (TextUtils.isEmpty(progress.getChapterName())) {
				CompressItem item = items.get(progress.getChapterIndex());
				progress.setChapterIndex(item.getIndex());
				progress.setChapterName(item.getPath());
			}

			path = progress.getChapterName();

			type = BookType.TEXT;
			position = -1;

			String entryPath;
			for (int i = 0; i < items.size(); i++) {
				entryPath = items.get(i).getPath();
				filePaths.add(entryPath);
				entryIds.add(Integer.toString(items.get(i).getIndex()));
				// match the separator style of the saved chapter name
				if (!path.contains("\\")) {
					entryPath = entryPath.replaceAll("\\\\", "/");
				}
				if (entryPath.equals(path)) {
					position = i;
					if (isImageEntry(entryPath)) {
						type = BookType.IMAGE;
						// An image entry is extracted only when its copy under /temp/ is missing,
						// and an extraction failure becomes a ReaderMessageException that carries
						// the cause.
						final String temp = StorageUtils
								.getAbsolutePath("/temp/" + path);
						if (TextUtils.isEmpty(temp) || !new File(temp).exists()) {
							try {
								archive.extract(path, true);
							} catch (Exception e) {
								throw new ReaderMessageException(
										getContext().getString(
												R.string.archive_open_failed),
										getCoverUrl(), e);
							}
						}
					} else if (isReadableEntry(entryPath)) {
						type = BookType.TEXT;
					}
				}
			}
		} finally {
			// Only the local archive is closed here; the archive field is left untouched.
			ScreenUtils.closeQuietly(archive);
		}

		return this.type;
	}

	private void openArchive() {
		if (null == this.archive) {
			CompressFile archive = CompressFileFactory.open(getCoverUrl());
			if (archive instanceof RarArchive) {
				this.archive = (RarArchive) archive;
			}
		}
	}

	/**
	 * Linear search, where an unknown index maps to position 0.
	 */
	private int indexOfEntry(int position) {
		for (int i = 0; i < items.size(); i++) {
			if (position == items.get(i).getIndex()) {
				return i;
			}
		}
		return 0;
	}

	@Override
	public void initFromIntent(Intent intent) {
		super.initFromIntent(intent);
		BookProgress progress = getProgress();

		// These lists are sent only after loadContent has set fileNames. The Parcel constructor
		// does not restore fileNames, so a parceled copy skips them.
		if (null != fileNames) {
			intent.putExtra("fileList", fileNames);
			intent.putExtra("filePathList", filePaths);
			intent.putExtra("compressEntryIdList", entryIds);
		}

		intent.putExtra("filePosition", position);
		intent.putExtra("compressFileAbsolutePath", getCoverUrl());
		intent.putExtra("chapterName", progress.getChapterName());
		intent.putExtra("chapterIndex", progress.getChapterIndex());

		intent.putExtra("from", "RARBrowser");
		intent.putExtra("isFromHistory", true);
		// For an image, absolutePath points to the same /temp/ location that loadContent extracts
		// to.
		if (type == BookType.IMAGE) {
			intent.putExtra(
					"absolutePath",
					StorageUtils.getAbsolutePath("/temp/"
							+ progress.getChapterName()));
		}
	}

	@Override
	public void setReadingPosition(int index, long page, int offset) {
		super.setReadingPosition(index, page, offset);
		BookProgress progress = getProgress();
		// index is an original archive index. A matching item updates the chapter name and
		// position, and no match leaves both unchanged.
		for (int i = 0; i < items.size(); i++) {
			CompressItem item = items.get(i);
			if (item.getIndex() == index) {
				progress.setChapterName(item.getPath());
				position = i;
				break;
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		ScreenUtils.closeQuietly(this.archive);
		// Cleared so that a later getChapter reopens the archive.
		this.archive = null;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// The write order must match the read order in the Parcel constructor: base state,
		// position, type name, then items.
		dest.writeInt(position);
		dest.writeString(type.toString());
		dest.writeParcelableArray(items.toArray(new CompressItem[0]), flags);
	}

	RarInformation() {
	}

	private RarInformation(Parcel in) {
		super(in);

		position = in.readInt();
		type = BookType.valueOf(in.readString());

		// RarInformation's class loader is used to instantiate the CompressItem entries.
		Parcelable[] array = in.readParcelableArray(RarInformation.class
				.getClassLoader());
		items = new ArrayList<CompressItem>(array.length);
		for (Parcelable parcelable : array) {
			items.add((CompressItem) parcelable);
		}
	}

	public static final Parcelable.Creator<RarInformation> CREATOR = new Parcelable.Creator<RarInformation>() {

		@Override
		public RarInformation createFromParcel(Parcel source) {
			return new RarInformation(source);
		}

		@Override
		public RarInformation[] newArray(int size) {
			return new RarInformation[size];
		}

	};

}
