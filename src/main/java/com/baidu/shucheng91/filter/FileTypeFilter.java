/*
 * Accepts files whose lowercased name ends with one of a list of suffixes, and accepts folders,
 * but rejects any path inside the app's storage path that contains an excluded fragment. The
 * default constructor loads the storage path, the exclusions and the default suffixes from app
 * resources.
 */
package com.baidu.shucheng91.filter;

import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.R;

import cn.bd.service.bdsys.SystemInfo;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

public class FileTypeFilter implements FileFilter {

	private String appStoragePath;
	private String[] suffixes;
	private String[] excludedPaths;

	public FileTypeFilter() {
		appStoragePath = SystemInfo.getAppStoragePath(ApplicationInit.baseContext);
		excludedPaths = ApplicationInit.baseContext.getResources()
				.getStringArray(R.array.path_exclude_main);
		suffixes = ApplicationInit.baseContext.getResources().getStringArray(
				R.array.file_index_init_filter);
	}

	/** Takes the files with a suffix of either list (and, as above, the folders). */
	public FileTypeFilter(String[] suffixes, String[] moreSuffixes) {
		// this() runs first so that the storage path and the exclusions get loaded; the default
		// suffixes it sets are then overwritten by the two joined arrays.
		this();
		this.suffixes = new String[suffixes.length + moreSuffixes.length];
		System.arraycopy(suffixes, 0, this.suffixes, 0, suffixes.length);
		System.arraycopy(moreSuffixes, 0, this.suffixes, suffixes.length, moreSuffixes.length);
	}

	@Override
	public boolean accept(File pathname) {
		// Exclusions apply only inside the app's storage path, so a path outside it that contains
		// an excluded fragment still passes.
		if (pathname.getAbsolutePath().contains(appStoragePath)) {
			for (String excludedPath : excludedPaths) {
				if (pathname.getAbsolutePath().contains(excludedPath) == true) {
					return false;
				}
			}
		}
		String name = pathname.getName();
		name = name.toLowerCase(Locale.getDefault());
		// With a null or empty suffix list, everything is rejected, folders included.
		if (suffixes != null && suffixes.length > 0) {
			for (int i = 0; i < suffixes.length; i++) {
				if (name.endsWith(suffixes[i]
						.toLowerCase(Locale.getDefault()))) {
					return true;
				}
				// This is reached only after the name missed the current suffix, so a folder is
				// accepted on the first pass whatever its name.
				if (pathname.isDirectory()) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

}
