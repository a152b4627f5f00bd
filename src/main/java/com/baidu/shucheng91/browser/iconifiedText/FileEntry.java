/*
 * Describes one row of a file browser, built either from a real File or from an icon, name and
 * path given directly. The File constructor reads the name, path, type, date, icon, size and
 * modification time at once, and records whether the path lies under the storage root. The slower
 * size text and sort key are filled in later by loadInfo. Display helpers turn byte counts or
 * directory child counts into text, and the list code sets the badge, starred, checked and
 * position flags.
 */
package com.baidu.shucheng91.browser.iconifiedText;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.bookshelf.BookShelfDao;
import com.baidu.shucheng91.filter.FileTypeFilter;
import com.baidu.shucheng91.filter.FileUtils;
import com.nd.android.pandareader.R;
import com.nd.android.pandareaderlib.util.storage.StorageUtils;

import java.io.File;
import java.util.Locale;

/**
 * 文件项
 */
public class FileEntry {

	private String name = null;

	private String path;

	private String mimeType;

	private String category;

	private String sizeText;

	private Drawable icon = null;

	private int position;

	private int badge = -1;

	private boolean starred = false;

	private boolean checked;

	private boolean isFile = false;

	private boolean inStorage;

	/**
	 * Set only by loadInfo from BookShelfDao; stays 0 until then, or if the file is missing.
	 */
	private long sortKey;

	public boolean isInStorage() {
		return inStorage;
	}

	private long fileSize;

	private long lastModified;

	private boolean isInStorageDir() {

		if (TextUtils.isEmpty(path)) {
			return false;
		}
		String dir = StorageUtils.getRootPath();

		// True when the path equals the storage root or starts with it as a plain string.
		return TextUtils.equals(path, dir) || path.startsWith(dir);
	}

	/**
	 * -1 means the children have not been counted yet; after the first count the stored value is
	 * reused.
	 */
	private int childCount = -1;

	public FileEntry(File file) {
		name = file.getName();
		path = file.getAbsolutePath();
		mimeType = FileUtils.getFileTypeName(file);
		category = FileUtils.getModifiedDate(file);
		icon = FileUtils.getFileIcon(file);
		fileSize = file.length();
		lastModified = file.lastModified();
		if (file.isFile()) {
			isFile = true;
		}

		// Computed once here; the icon/name/path constructor leaves it false.
		this.inStorage = isInStorageDir();
	}

	public FileEntry(Drawable icon, String name, String path) {
		this.icon = icon;
		this.name = name;
		this.path = path;
	}

	/**
	 * Does file and DAO work, so the adapter runs it off the main thread. For a missing file (or none: a label row)
	 * sizeText stays null, and the adapter schedules loading again on every bind.
	 */
	public void loadInfo() {

		File file = new File(path == null ? "" : path);
		if (file.exists()) {
			sizeText = describe(file);
			sortKey = BookShelfDao.getSortKey(file);
		}

	}

	public String getPath() {
		return path;
	}

	public void setBadge(int badge) {
		this.badge = badge;
	}

	public void setPath(String path) {

		this.path = path;
		try {
			// The name becomes the text after the last '/'. With no '/', lastIndexOf gives -1 and
			// the whole path is used. A null path throws, the exception is caught, and the old
			// name stays.
			this.name = path.substring(path.lastIndexOf("/") + 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getPosition() {
		return position;
	}

	public String getSizeText() {
		return sizeText;
	}

	public Drawable getIcon() {
		return icon;
	}

	public int getBadge() {
		return badge;
	}

	public long getFileSize() {
		return fileSize;
	}

	public String getName() {
		return name;
	}

	public String getCategory() {
		return category;
	}

	public boolean isChecked() {
		return checked;
	}

	public boolean isFile() {
		return isFile;
	}

	public boolean isStarred() {
		return starred;
	}

	public void setStarred(boolean starred) {
		this.starred = starred;
	}

	private int countChildren(File file) {
		if (childCount != -1) {
			return childCount;
		}
		// Only entries accepted by FileTypeFilter are counted. A null listing, such as for an
		// unreadable directory, is cached as 0.
		File[] list = file.listFiles(new FileTypeFilter());
		if (list == null) {
			return childCount = 0;
		} else {
			return childCount = list.length;
		}
	}

	public long getLastModified() {
		return lastModified;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	/**根据路径获得文件项文件大小
	 */
	public String getDisplaySize(Context context) {
		File file = new File(path);
		if(context != null && file.exists()) {
			if (file.isDirectory()) {
				// Gives the same text as describe but uses the given context rather than the
				// application's base context. A null context or a missing file gives an empty
				// string.
				return countChildren(file) + context.getString(R.string.file_count_suffix);
			} else {
				return formatSize(file.length());
			}
		} else {
			return "";
		}
	}

	/**
	 * 根据文件获得大小的描述字符串
	 */
	public String describe(File file) {
		if (file.exists()) {
			if (file.isDirectory()) {
				return countChildren(file) + ApplicationInit.baseContext.getString(R.string.file_count_suffix);
			} else {
				return formatSize(file.length());
			}
		} else {
			return "";
		}
	}

	/**
	 * 根据文件字节数格式化文件大小
	 */
	public static String formatSize(float size) {
		String result;
		// Below 1 MiB the size is shown in KB with a floor of 0.01, so 0 bytes gives "0.01 KB" and
		// 512 bytes gives "0.50 KB". 1,536,000 bytes gives "1.46 MB". The decimal separator
		// follows the default locale.
		if (size < 1024L * 1024) {
			result = String.format(Locale.getDefault(), "%.2f KB", Math.max(0.01f, size / 1024));
		} else if (size < 1024L * 1024 * 1024) {
			result = String.format(Locale.getDefault(), "%.2f MB", size / 1024 / 1024);
		} else {
			result = String.format(Locale.getDefault(), "%.2f GB", size / 1024 / 1024 / 1024);
		}

		return result;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public long getSortKey() {
		return sortKey;
	}

	/** The name's suffix after the last dot, lower case ("" without one). */
	public String getFileType(Context context) {
		int dot = name == null ? -1 : name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.getDefault());
	}
}
