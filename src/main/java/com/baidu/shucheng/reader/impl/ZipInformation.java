/*
 * Presents a zip archive as a book whose chapters are its readable entries. loadContent opens the
 * archive once, keeps entries that match the text or image extension arrays and have relative
 * names, sorts them by name and records whether the current entry is an image, then closes that
 * handle. getChapter later opens a separate long-lived handle through ensureArchive and extracts
 * one entry on demand; onDestroy closes it. Two numberings coexist: a chapter's position in the
 * sorted items list, and its original entry index, which the progress stores as the chapter index.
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
import com.baidu.shucheng.reader.page.TextPageSource;
import com.baidu.shucheng.reader.utils.CompressItem;
import com.baidu.shucheng91.browser.compressfile.ZipCompressFile;
import com.baidu.shucheng91.file.sort.NameComparator;
import com.baidu.shucheng91.util.Utils;
import com.nd.android.pandareaderlib.util.storage.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.nd.android.pandareaderlib.util.Logger;
import com.baidu.pandareader.engine.util.ScreenUtils;
import com.nd.android.pandareader.R;

class ZipInformation extends AbstractBookInformation {
    /**
     * Entry names from the archive, sorted by name; null until loadContent runs and never written
     * to a parcel.
     */
    private ArrayList<String> fileList;
    private ArrayList<String> filePathList;
    /**
     * Position in items of the entry being read, or -1 when loadContent finds no match for the
     * progress index.
     */
    private int filePosition;
    private BookType contentType;
    private ZipCompressFile archive;
    private ArrayList<String> compressEntryIdList;
    /**
     * Readable entries after filtering and sorting; each keeps its original archive index, so list
     * position and getIndex usually differ.
     */
    private List<CompressItem> items;

    ZipInformation() {
        filePathList = new ArrayList<String>();
        compressEntryIdList = new ArrayList<String>();
        items = new ArrayList<CompressItem>();
    }

    /**
     * Copies the browsing state into the intent as extras. The three lists are written only after
     * loadContent has set fileList, so an instance rebuilt from a parcel sends none of them.
     */
    @Override
    public void initFromIntent(Intent intent) {
        super.initFromIntent(intent);
        BookProgress data = getProgress();
        if (fileList != null) {
            intent.putExtra("fileList", fileList);
            intent.putExtra("filePathList", this.filePathList);
            intent.putExtra("compressEntryIdList", compressEntryIdList);
        }
        intent.putExtra("filePosition", filePosition);
        intent.putExtra("compressFileAbsolutePath", getCoverUrl());
        intent.putExtra("chapterName", data.getChapterName());
        intent.putExtra("chapterIndex", data.getChapterIndex());
        intent.putExtra("from", "RARBrowser");
        intent.putExtra("isFromHistory", true);
        if (contentType == BookType.IMAGE) {
            intent.putExtra("absolutePath", StorageUtils.getFullPath("/temp/" + data.getChapterName()));
        }
    }

    /**
     * Maps an archive entry index to its position in items. If items holds entries with indexes 4,
     * 1 and 7, index 7 gives 2; an unknown index gives 0, the first item.
     */
    private int findItemPosition(int index) {
        for (int i = 0; i < items.size(); ++i) {
            if (index == items.get(i).getIndex()) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ScreenUtils.closeQuietly(archive);
        archive = null;
    }

    @Override
    public ChapterInfo getChapter(int index) {
        ensureArchive();
        // ensureArchive leaves archive null when the factory result is not a ZipCompressFile, so
        // no chapter can be extracted. The index checked below is a position in items, not an
        // archive index.
        if (archive == null) {
            return null;
        }

        if (index < 0 || items.size() <= index) {
            throw new ChapterCountException(getBookName(), getBookPath(), items.size(), index);
        }

        String name = items.get(index).getName();
        // The extract target is derived from the archive path and the entry name, and it is used
        // as the chapter file whether or not extraction runs.
        String file = ZipCompressFile.getExtractPath(getCoverUrl(), name);
        if (isRelativeEntryName(name)) {
            try {
                // An extraction failure is printed and no chapter is built; the chapter is then
                // null.
                archive.extract(name, file, items.get(index).getIndex());
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        if (isTextFile(file)) {
            return new LocalChapter(this, items.get(index).getIndex(), file, name);
        }
        return new TypedChapter(this, items.get(index).getIndex(), file, BookType.IMAGE);
    }

    @Override
    public com.baidu.shucheng.reader.page.PageSource getSettings() {
        // The starting chapter comes from findItemPosition, so a progress index missing from items
        // starts reading at the first item.
        return new TextPageSource(this, items.size(), findItemPosition(getProgress().getChapterIndex()), getProgress().getOffset());
    }

    /**
     * Must run before getChapter, getSettings or setListener can produce anything, since items
     * starts empty. Each call rebuilds both path lists and items from scratch.
     */
    @Override
    public BookType loadContent() throws ReaderMessageException {
        filePathList = new ArrayList<String>();
        compressEntryIdList = new ArrayList<String>();
        com.baidu.shucheng91.browser.compressfile.CompressFile compressFile = null;
        try {
            // getCoverUrl supplies the archive's file path here and in every other open or extract
            // call of this class.
            compressFile = com.baidu.shucheng91.browser.compressfile.CompressFileFactory.create(getCoverUrl());
            if (compressFile == null) {
                throw new ReaderMessageException(getContext().getString(R.string.archive_open_failed), getCoverUrl());
            }

            fileList = compressFile.getFileList();
            ArrayList<String> paths = compressFile.getFilePathList();
            if (fileList == null || paths == null) {
                throw new ReaderMessageException("没有可读内容", getCoverUrl());
            }


            try {
                // A comparator that breaks the sort contract makes Collections.sort throw
                // IllegalArgumentException; that is printed and the list is used in whatever order
                // the sort left it.
                Collections.sort(fileList, new NameComparator(getContext()));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

            items = new ArrayList<CompressItem>();
            // i is the entry's index in paths; it becomes the CompressItem index used by extract
            // and stored in the progress.
            for (int i = 0; i < paths.size(); ++i) {
                String file = paths.get(i);
                // For paths "b.txt", "img/a.jpg" and "../x.txt", the first two become items 0 and
                // 1 if their extensions match the arrays. The third is dropped because it climbs
                // out of the extract folder.
                if ((isImageFile(file) || isTextFile(file)) && isRelativeEntryName(file)) {
                    items.add(new CompressItem(i, file));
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

            BookProgress data = getProgress();
            // With no chapter name, the progress index is read as a position in the sorted items
            // and then replaced by that item's archive index and name; for example, index 0 picks
            // the first sorted item.
            if (TextUtils.isEmpty(data.getChapterName())) {
                CompressItem compressItem = items.get(data.getChapterIndex());
                data.setChapterIndex(compressItem.getIndex());
                data.setChapterName(compressItem.getName());
            }

            contentType = BookType.TEXT;
            filePosition = -1;
            for (int position = 0; position < items.size(); ++position) {
                String name = items.get(position).getName();
                filePathList.add(name);
                int compressIndex = items.get(position).getIndex();
                compressEntryIdList.add(Integer.toString(compressIndex));
                // Progress chapterIndex holds an archive index, so it is compared with getIndex,
                // not with the loop position.
                if (compressIndex == data.getChapterIndex()) {
                    filePosition = position;
                    if (isImageFile(name)) {
                        contentType = BookType.IMAGE;
                        String tempPath = StorageUtils.getFullPath("/temp/" + data.getChapterName());
                        // Extract the current image when it is not cached in the temp folder yet
                        if ((TextUtils.isEmpty(tempPath) || !new File(tempPath).exists()) && (compressFile instanceof ZipCompressFile)
                                && isRelativeEntryName(data.getChapterName())) {
                            ZipCompressFile zipFile = (ZipCompressFile) compressFile;
                            try {
                                zipFile.extractToTemp(data.getChapterName(), data.getChapterName(), data.getChapterIndex());
                            } catch (Exception e) {
                                Logger.error(e);
                            }
                        }
                    } else if (isTextFile(name)) {
                        contentType = BookType.TEXT;
                    }
                }
            }
            return contentType;
        } finally {
            // Closes only this local handle; the archive field used by getChapter is not touched.
            ScreenUtils.closeQuietly(compressFile);
        }
    }

    // Checks the file against the text extension array resources
    private boolean isTextFile(String file) {
        return Utils.matchesExtension(file, R.array.file_types_text) || Utils.matchesExtension(file, R.array.file_types_html);
    }

    // Checks the file against the image extension array resource
    private boolean isImageFile(String file) {
        return Utils.matchesExtension(file, R.array.file_types_image);
    }

    // Checks that an entry name stays below the folder it is extracted into
    private static boolean isRelativeEntryName(String name) {
        if (name == null) {
            return false;
        }
        // Backslashes become slashes first, so both separator styles are checked. "a/b.txt"
        // passes, "\x.txt" becomes "/x.txt" and fails as absolute, and "img/../../a.jpg" fails on
        // its ".." segment.
        String normalized = name.replace('\\', '/');
        if (normalized.startsWith("/")) {
            return false;
        }
        for (String segment : normalized.split("/")) {
            if ("..".equals(segment)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The write order is filePosition, the contentType name, then items; the Parcel
        // constructor reads them back in exactly this order.
        dest.writeInt(filePosition);
        dest.writeString(this.contentType.toString());
        dest.writeParcelableArray(items.toArray(new CompressItem[0]), flags);
    }

    /**
     * Rebuilds only the parceled state. fileList stays null and the two path lists stay empty
     * until loadContent runs again.
     */
    private ZipInformation(Parcel in) {
        super(in);
        filePathList = new ArrayList<String>();
        compressEntryIdList = new ArrayList<String>();
        items = new ArrayList<CompressItem>();

        filePosition = in.readInt();
        contentType = BookType.valueOf(in.readString());
        Parcelable[] parcelableArray = in.readParcelableArray(ZipInformation.class.getClassLoader());
        items = new ArrayList<CompressItem>(parcelableArray.length);
        for (Parcelable parcelable : parcelableArray) {
            items.add(((CompressItem) parcelable));
        }
    }

    @Override
    public void setReadingPosition(int index, long location, int offset) {
        // Finds the archive item for index. Without a match, the chapter name and filePosition
        // keep their old values.
        super.setReadingPosition(index, location, offset);
        BookProgress data = getProgress();
        for (int position = 0; position < items.size(); ++position) {
            CompressItem item = items.get(position);
            if (item.getIndex() == index) {
                data.setChapterName(item.getName());
                filePosition = position;
                break;
            }

        }
    }

    /**
     * Opens the archive at most once while the field is set; a non-zip result is closed rather
     * than kept.
     */
    private void ensureArchive() {
        if (archive == null) {
            com.baidu.shucheng91.browser.compressfile.CompressFile compressFile = com.baidu.shucheng91.browser.compressfile.CompressFileFactory.create(getCoverUrl());
            if (compressFile instanceof ZipCompressFile) {
                archive = (ZipCompressFile) compressFile;
            } else {
                ScreenUtils.closeQuietly(compressFile);
            }
        }
    }

    public static final Creator<ZipInformation> CREATOR = new Creator<ZipInformation>() {

        @Override
        public ZipInformation createFromParcel(Parcel in) {
            return new ZipInformation(in);
        }

        @Override
        public ZipInformation[] newArray(int size) {
            return new ZipInformation[size];
        }
    };

    /**
     * Walks every item through getChapter, so each entry is extracted in turn, and reports only
     * chapters whose type is TEXT; a null chapter is skipped.
     */
    @Override
    public void setListener(BookInformation.Listener listener) {
        for (int i = 0; i < items.size(); ++i) {
            ChapterInfo chapterInfo = getChapter(i);
            if (chapterInfo != null && chapterInfo.getType() == BookType.TEXT) {
                listener.onPageChanged(chapterInfo);
            }
        }
    }
}
