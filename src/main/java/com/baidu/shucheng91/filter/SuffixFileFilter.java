/*
 * Accepts an existing folder, or an existing file whose lowercased name ends with the one given
 * suffix, unless its absolute path contains any excluded fragment from resources.
 */
package com.baidu.shucheng91.filter;

import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.R;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

public class SuffixFileFilter implements FileFilter {

	private String suffix;
	private String[] excludedPaths;

	public SuffixFileFilter(String suffix) {
		this.suffix = suffix;
		excludedPaths = ApplicationInit.baseContext.getResources()
				.getStringArray(R.array.path_exclude_main);
	}

	@Override
	public boolean accept(File file) {
		if (file == null || !file.exists())
			return false;

		// Unlike FileTypeFilter, these exclusions apply anywhere, not only inside the app's
		// storage path.
		for (String excludedPath : excludedPaths) {
			if (file.getAbsolutePath().contains(excludedPath)) {
				return false;
			}
		}

		String name = file.getName();
		name = name.toLowerCase(Locale.getDefault());
		return file.isDirectory()
				|| name.endsWith(suffix.toLowerCase(Locale.getDefault()));
	}

}
