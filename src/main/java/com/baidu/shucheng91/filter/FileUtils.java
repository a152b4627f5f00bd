/*
 * Gathers file helpers for the book browser: picking and caching a searcher for each browse type,
 * scanning roots for files, suffix tests that map a name to an icon or a type label, and small
 * tools for dates, folder depth and the details dialog. Most checks lowercase the name with the
 * default locale and compare its ending with resource string arrays. The searcher cache sits in
 * two static fields shared by obtainHandler and obtainCachedHandler, so a call to either one can
 * replace the searcher the other returns next.
 */
package com.baidu.shucheng91.filter;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.baidu.shucheng.reader.ReaderLauncher;
import com.baidu.shucheng.ui.filebrowser.FileBrowseFilter;
import com.baidu.shucheng.ui.filebrowser.FileSearchCallback;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookfile.search.DefaultSearcher;
import com.baidu.shucheng91.bookfile.search.ExternalSearcher;
import com.baidu.shucheng91.bookfile.search.FileSearcher;
import com.baidu.shucheng91.bookfile.search.FolderSearcher;
import com.baidu.shucheng91.bookfile.search.PathSearcher;
import com.baidu.shucheng91.bookfile.search.RootDirSearcher;
import com.baidu.shucheng91.bookfile.search.TxtSearcher;
import com.baidu.shucheng91.browser.iconifiedText.FileEntry;
import com.baidu.shucheng91.filesearch.scan.KeywordFilter;
import com.baidu.shucheng91.filesearch.sort.FileSortComparator;
import com.baidu.shucheng91.favorite.CacheLoader;
import com.baidu.shucheng91.util.file.PathUtils;
import com.nd.android.pandareaderlib.util.storage.StorageUtils;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FileUtils {

	private Activity activity;
	/**
	 * Holds one SuffixFileFilter for each entry of file_index_init_filter, built in the
	 * constructor.
	 */
	private FileFilter[] fileFilters;
	/**
	 * Resolved once, when the class loads, so ApplicationInit.baseContext has to be set before
	 * anything touches FileUtils.
	 */
	private static final String ROOT_DIR = File.separator + ApplicationInit.baseContext.getString(R.string.folder_top_name);
	/**
	 * Holds the last searcher built, paired with cachedType, the type it was built for.
	 */
	private static FileSearcher<Object> cachedHandler = null;
	private static int cachedType = 1;
	/**
	 * Used by getModifiedDate to format dates as year-month-day text.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd");
	private FileUtils(Activity activity) {
		this.activity = activity;
		new CacheLoader();
		String[] suffixArray = activity.getResources().getStringArray(
				R.array.file_index_init_filter);
		int size = suffixArray.length;
		fileFilters = new FileFilter[size];
		for (int i = 0; i < size; i++) {
			fileFilters[i] = new SuffixFileFilter(suffixArray[i]);
		}
	}

	/**
	 * Each call builds a new instance with its own filters; no instance is cached.
	 */
	public static FileUtils newInstance(Activity activity) {
		return new FileUtils(activity);
	}

	/**
	 * Returns the searcher for a browse type and reuses the cached one when the type matches.
	 * Outside the book root, every type except 3 becomes 0. For example, type 2 for a folder
	 * outside the root yields a DefaultSearcher, cached under type 0.
	 */
	public static FileSearcher<Object> obtainHandler(String rootDir, int type) {
		// 不在存储根路径下时，除类型3外都使用默认处理器
		if (!rootDir.startsWith(StorageUtils.getBookRootPath()) && type != 3) {
			type = 0;
		}
		// The cache is keyed by type alone, so type 1, which depends on rootDir, is always built
		// anew.
		if (cachedType == type && cachedHandler != null && type != 1) {
			return cachedHandler;
		}
		// Each build replaces the shared cache, so the next call of either obtain method for
		// another type drops this searcher.
		switch (type) {
		case 2:
			cachedHandler = new FolderSearcher();
			break;
		case 3:
			cachedHandler = new PathSearcher();
			break;
		case 4:
			cachedHandler = new TxtSearcher();
			break;
		case 1:
			cachedHandler = new RootDirSearcher(rootDir);
			break;
		default:
			cachedHandler = new DefaultSearcher();
			break;
		}
		// The type is recorded after the switch, so an unknown number such as 7 is cached as 7
		// while it holds a DefaultSearcher.
		cachedType = type;
		return cachedHandler;
	}

	/**
	 * Uses the same cache and types as obtainHandler but skips the book-root check and adds type 5
	 * for ExternalSearcher. rootDir matters only for type 1, which is rebuilt on every call.
	 */
	public static FileSearcher<Object> obtainCachedHandler(String rootDir, int type) {
		if (cachedType == type && cachedHandler != null && type != 1) {
			return cachedHandler;
		}
		switch (type) {
		case 2:
			cachedHandler = new FolderSearcher();
			break;
		case 3:
			cachedHandler = new PathSearcher();
			break;
		case 4:
			cachedHandler = new TxtSearcher();
			break;
		case 1:
			cachedHandler = new RootDirSearcher(rootDir);
			break;
		case 5:
			cachedHandler = new ExternalSearcher();
			break;
		default:
			cachedHandler = new DefaultSearcher();
			break;
		}
		cachedType = type;
		return cachedHandler;
	}

	public static boolean isChm(String fileName) {
		return fileName.toLowerCase(Locale.getDefault()).endsWith(".chm");
	}

	/**
	 * These is-checks compare the lowercased end of the name, so "BOOK.ZIP" counts as an archive;
	 * a null name throws a NullPointerException.
	 */
	public static boolean isArchive(String fileName) {
		return fileName.toLowerCase(Locale.getDefault()).endsWith(".zip")
				|| fileName.toLowerCase(Locale.getDefault()).endsWith(".rar");
	}

	public static boolean isEpub(String nameToCheckFor) {
		return nameToCheckFor.toLowerCase(Locale.getDefault()).endsWith(".epub");
	}
	
	public static boolean isPdf(String nameToCheckFor) {
		return nameToCheckFor.toLowerCase(Locale.getDefault()).endsWith(".pdf");
	}
	
	public static boolean isTxt(String nameToCheckFor) {
		return nameToCheckFor.toLowerCase(Locale.getDefault()).endsWith(".txt");
	}

	/**
	 * Scans each existing root through PathUtils.searchFiles into one list and returns it as an
	 * array. Null or empty roots give an empty array, and roots that don't exist are skipped. The
	 * suffix array and the filterFile flag are not read here.
	 */
	public static File[] collectFiles(File[] roots, String[] suffix,
			FileFilter filter, boolean filterFile,
			FileSearchCallback fileSearchCallback) {
		File[] rv = null;
		// Resets PathUtils' shared search state, which cancel() also acts on, before the scan
		// starts.
		PathUtils.resetSearch();
		if (roots == null || roots.length <= 0) {
			rv = new File[0];
		} else {
			List<File> files = new ArrayList<File>();
			for (int i = 0; i < roots.length; i++) {
				if (roots[i].exists()) {
					// Browse and keyword filters are switched to include folders before each root
					// is searched; other filter types are passed on unchanged.
					if (filter instanceof FileBrowseFilter) {
						((FileBrowseFilter) filter)
								.setIncludeDirectories(true);
					} else if (filter instanceof KeywordFilter) {
						((KeywordFilter) filter).setIncludeDirectories(true);
					}
					PathUtils.searchFiles(roots[i], filter, files,
							true, 0, false,
							fileSearchCallback);
				}
			}
			rv = new File[files.size()];
			files.toArray(rv);
		}
		// The callback gets the same array that is returned, including the empty array for empty
		// roots.
		if (fileSearchCallback != null) {
			fileSearchCallback.onScanFinished(rv);
		}
		return rv;
	}

	/**
	 * A null or missing file gives null. A regular file gets an icon by its name, a folder gets
	 * the folder icon, and anything that is neither a file nor a folder also gives null.
	 */
	public static Drawable getFileIcon(File file) {
		if (file == null || !file.exists()) {
			return null;
		}
		if (file.isFile()) {
			return getIconForName(file.getName());
		} else if (file.isDirectory()) {
			return ApplicationInit.baseContext.getResources().getDrawable(
					R.drawable.ic_folder);
		}
		return null;
	}

	/**
	 * Only existing regular files get a label; folders and missing files give null before
	 * getTypeLabel is reached.
	 */
	public static String getFileTypeName(File file) {
		if (file == null || !file.exists() || !file.isFile()) {
			return null;
		}
		return getTypeLabel(file.getName());
	}

	/**
	 * The tests run in order and the first match wins: txt suffixes, epub, pdf, then the manga,
	 * online-book and ndl/ndc/nda groups, which all share the folder-book icon. Any other name
	 * gets the generic icon; for example, "a.pdf" misses two tests and returns the pdf icon.
	 */
	public static Drawable getIconForName(String fileName) {
		Resources res = ApplicationInit.baseContext.getResources();
		if (matchesSuffixes(fileName, R.array.file_suffix_txt)) {
			return res.getDrawable(R.drawable.ic_book_file_txt);
		} else if (isEpub(fileName)) {
			return res.getDrawable(R.drawable.ic_book_file_epub);
		} else if (fileName.toLowerCase(Locale.getDefault()).endsWith(".pdf")) {
			return res.getDrawable(R.drawable.ic_book_file_pdf);
		} else if (matchesSuffixes(fileName, R.array.file_suffix_online_manga)) {
			return res.getDrawable(R.drawable.ic_book_file_folder);
		} else if (matchesSuffixes(fileName, R.array.file_suffix_online_book)) {
			return res.getDrawable(R.drawable.ic_book_file_folder);
		} else if (fileName.toLowerCase(Locale.getDefault()).endsWith(".ndl")) {
			return res.getDrawable(R.drawable.ic_book_file_folder);
		} else if (fileName.toLowerCase(Locale.getDefault())
				.endsWith(".ndc")) {
			return res.getDrawable(R.drawable.ic_book_file_folder);
		} else if (fileName.toLowerCase(Locale.getDefault())
				.endsWith(".nda")) {
			return res.getDrawable(R.drawable.ic_book_file_folder);
		}
		return res.getDrawable(R.drawable.ic_book_file_others);
	}

	/**
	 * Maps a name to a short upper-case type, checked in a fixed order where the first hit wins.
	 * For example, "x.rar" returns "RAR" and "readme" returns null.
	 */
	public static String getTypeLabel(String fileName) {
		Resources res = ApplicationInit.baseContext.getResources();
		if (matchesSuffixes(fileName, R.array.file_suffix_png)) {
			return "PNG";
		} else if (matchesSuffixes(fileName, R.array.file_suffix_gif)) {
			return "GIF";
		} else if (matchesSuffixes(fileName, R.array.file_suffix_jpg)) {
			return "JPG";
		} else if (matchesSuffixes(fileName, R.array.file_suffix_bmp)) {
			return "BMP";
		} else if (fileName.toLowerCase(Locale.getDefault()).endsWith(".zip")) {
			return "ZIP";
		} else if (fileName.toLowerCase(Locale.getDefault()).endsWith(".rar")) {
			return "RAR";
		} else if (matchesSuffixes(fileName, R.array.file_suffix_txt)) {
			return "TXT";
		} else if (matchesSuffixes(fileName, R.array.file_suffix_online_cbr)) {
			return "CBR";
		} else if (matchesSuffixes(fileName, R.array.file_suffix_online_cbz)) {
			return "CBZ";
		} else if (matchesSuffixes(fileName, R.array.file_suffix_online_htm)) {
			return "HTM";
		} else if (matchesSuffixes(fileName, R.array.file_suffix_online_html)) {
			return "HTML";
		} else if (isChm(fileName)) {
			return "CHM";
		} else if (isEpub(fileName)) {
			return "EPUB";
		} else if (matchesSuffixes(fileName, R.array.file_suffix_umd)) {
			return "UMD";
		} else if (fileName.toLowerCase(Locale.getDefault()).endsWith(".pdf")) {
			return "PDF";
		} else if (fileName.contains(".")) {
			if (matchesSuffixes(fileName, R.array.file_suffix_online_manga)) {
				return res.getString(R.string.text_book_file_img_book_name);
			} else if (matchesSuffixes(fileName, R.array.file_suffix_online_book)) {
				return res.getString(R.string.text_book_file_img_book_name);
			} else if (fileName.toLowerCase(Locale.getDefault()).endsWith(".ndl")) {
				return res.getString(R.string.text_book_file_img_book_name);
			} else if (fileName.toLowerCase(Locale.getDefault())
					.endsWith(".ndc")) {
				return res.getString(R.string.text_book_file_img_book_name);
			} else if (fileName.toLowerCase(Locale.getDefault())
					.endsWith(".nda")) {
				return res.getString(R.string.text_book_file_img_book_name);
			}
		}
		return null;
	}

	public void clearCache() {
		PathUtils.clearCache();
	}

	/**
	 * Passes the absolute path and the Activity given at creation to the reader launcher.
	 */
	public void openFile(File book) {
		ReaderLauncher.openBook(activity, book.getAbsolutePath());
	}

	/** Stops a running scan; it ends with the files found so far. */
	public void cancel() {
		PathUtils.cancelSearch();
	}

	/** Whether the name has one of the suffixes the app reads (file_index_init_filter). */
	public static boolean isKnownType(String name) {
		return matchesSuffixes(name, R.array.file_index_init_filter);
	}

	/** The order of the browser's files for the sort mode (0 name, 3 time, 4 size, 5 type). */
	public static FileSortComparator createComparator(String baseDir, int sortMode) {
		// Only the sort mode is passed on; baseDir plays no part in the order.
		return new FileSortComparator(sortMode);
	}
	
	/**
	 * Fetches the resource array on every call and checks the lowercased name's ending against
	 * each lowercased entry. A null name returns false, and so does an empty array.
	 */
	public static boolean matchesSuffixes(String name, int suffixesId) {
		if (name == null) {
			return false;
		}
		String[] suffixes = ApplicationInit.baseContext.getResources()
				.getStringArray(suffixesId);
		for (String item : suffixes) {
			if (name.toLowerCase(Locale.getDefault()).endsWith(
					item.toLowerCase())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 判断一个名字的文件是否存在于列表中
	 * @return 如果存在则返回名称的位置，否则返回-1
	 */
	public static int indexOfTitle(ArrayList<FileEntry> list, String nameToCheckFor) {
		// The comparison ignores case and the first match wins; a null or empty list, or a null
		// name, gives -1.
		if (list != null && list.size() > 0) {
			int size = list.size();
			for (int i = 0; i < size; i++) {
				if (nameToCheckFor != null && nameToCheckFor.toLowerCase(Locale.getDefault()).equals(list.get(i).getName().toLowerCase(Locale.getDefault()))) {
					return i;
				}
			}
		}
		return -1;
	}
	
	public static Drawable getDocIcon(String name) {
		Resources res = ApplicationInit.baseContext.getResources();
		Drawable rv = null;
		// Each format is recognized by its single extension, and any other name falls back to the
		// generic document icon.
		if (isTxt(name)) {
			rv = res.getDrawable(R.drawable.ic_doc_txt);
		} else if (isEpub(name)) {
			rv = res.getDrawable(R.drawable.ic_doc_epub);
		} else if (isPdf(name)) {
			rv = res.getDrawable(R.drawable.ic_doc_pdf);
		} else {
			rv = res.getDrawable(R.drawable.ic_doc_other);
		}
		return rv;
	}
	
	/**
	 * A null file gives an empty string. A file that does not exist reports lastModified 0, which
	 * is formatted as the first day of the epoch in local time.
	 */
	public static String getModifiedDate(File file) {
		if (file != null) {
			long modified = file.lastModified();
			return dateFormat.format(modified);
		}
		return "";
	}

	/**
	 * 获取目录的最大深度
	 */
	public static int getDepth(File file, int i) {
		int depth = i + 1;
		int maxDepth = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (int j = 0; j < children.length; j++) {
				if (children[j].isDirectory()) {
					int subDepth = getDepth(children[j], depth);
					if (subDepth > maxDepth) {
						maxDepth = subDepth;
					}
				}
			}
		}
		return depth > maxDepth ? depth : maxDepth;
	}

	/** Whether the folder is the storage root, where the older file browser ends browsing. */
	public static boolean isRootDir(File dir) {
		// File.equals compares path strings, so a differently spelled path to the same folder does
		// not match.
		return dir != null && new File(StorageUtils.getStorageRoot()).equals(dir);
	}

	/** Archives and CHM files: the reader opens them as a folder of their own. */
	public static boolean isSpecialFileName(String fileName) {
		return isArchive(fileName) || isChm(fileName);
	}

	/** The older file browser's details dialog: the file's properties and an OK button. */
	public static com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder createBookDetailsDialog(
			Activity activity, android.content.DialogInterface.OnClickListener listener, File file) {
		// With a null file the message is an empty string, so the dialog still shows its title and
		// OK button.
		return new com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder.Builder(activity)
				.setTitle(R.string.file_browser_properties)
				.setMessage(file == null ? "" : com.baidu.shucheng91.bookshelf.BookFileUtils.getFileDetails(file, activity))
				.setPositiveButton(R.string.ok, listener).create();
	}

	/** Called each time the details dialog shows again: its title is set anew. */
	public static void prepareBookDetailsDialog(com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder dialog) {
		dialog.setTitle(R.string.file_browser_properties);
	}
}
