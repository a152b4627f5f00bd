/*
 * Cleans book storage: deletes the temp and download/backup folders, then walks the storage root
 * and a data path recursively, handling each file whose name ends in "ndl". For each such package,
 * it extracts BookInfo.xml to an unzip path beside the package and reads that path's text. It then
 * leaves the package, deletes it, or writes corrected XML and the package's cover into a new zip
 * that takes the old name. cleanStorage runs these steps in that order.
 */
package com.baidu.shucheng91.home;

import android.text.TextUtils;

import com.nd.android.pandareaderlib.util.storage.StorageUtils;

import common.archive.zip.ZipCompressor;
import common.archive.zip.ZipExtractor;
import common.log.core.impl.util.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.zip.ZipOutputStream;

/**
 * 清理临时目录，并修正ndl图书包中BookInfo.xml引用的路径<br/>
 */
public class BookUnpackCleaner extends BookTask {

	/**
	 * 读写文件缓冲区大小
	 */
	private static int BUFFER_SIZE = 8192;

	public BookUnpackCleaner(TaskCallback cl) {
		super(cl);
	}

	// 读取文件的全部内容
	public static String readFileText(File file) {
		// Sizes the buffer from the file length cast to int, reads once, and decodes with the
		// platform charset. A missing file has length 0 and gives an empty string; on an I/O error
		// the trace is printed and the buffer is still returned.
		int b = Long.valueOf(file.length()).intValue();
		byte[] buffer = new byte[b];
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			fis.read(buffer);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return new String(buffer);
	}

	private void processUnzipped(File ndl) {
		// Entry names are decoded as GBK. If extraction fails or nothing lands at the unzip path,
		// the package is left alone.
		String outDir = ndl.getParent() + File.separator + "unzip";
		boolean extract = ZipExtractor.extractEntry(ndl.getAbsolutePath(),
				"BookInfo.xml", outDir, "GBK");
		if (!extract)
			return;

		File indexFile = new File(ndl.getParent() + File.separator + "unzip");
		if (!indexFile.exists())
			return;

		String text = readFileText(indexFile);
		String ec = checkBookPath(text);
		// Null means no configured path was found, so only the extracted file is removed. An empty
		// string means an invalid path, so the package is deleted too.
		if (ec == null) {
			indexFile.delete();
			return;
		}
		if ("".equals(ec)) {
			indexFile.delete();
			ndl.delete();
			return;
		}
		rewriteBook(indexFile, ndl, ec);
	}

	// 删除temp目录和download/backup目录
	private void delete() {
		// Each folder is deleted in its own try, so a failure on the first does not stop the
		// second; errors are dropped.
		try {
			File f = new File(
					StorageUtils.getFullPath((File.separator + "temp")));
			StorageUtils.deleteDirectory(f);
		} catch (Exception ignored) {
		}
		try {
			File f = new File(
					StorageUtils.getFullPath((File.separator +
									"download" + File.separator + "backup")));
			StorageUtils.deleteDirectory(f);
		} catch (Exception ignored) {
		}
	}

	private void update(File f) {
		if (!f.exists())
			return;

		if (f.isFile()) {
			String name = f.getName();
			// The suffix has no dot, so a name such as "bookndl" also matches.
			if (name.endsWith("ndl")) {
				processUnzipped(f);
			}
			return;
		}

		if (f.isDirectory()) {
			File[] files = f.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; ++i) {
					update(files[i]);
				}
			}
		}
	}

	// 扫描sdcard和内置存储空间，检测并更新其中的ndl图书
	public void cleanStorage() {
		delete();
		update(new File(StorageUtils.getFullPath(File.separator)));
		update(new File(File.separator + "data"
				+ StorageUtils.getDataPath()));
	}

	/**
	 * @return 替换后的文本；包含无效路径时返回空串；无需处理时返回null
	 */
	private String checkBookPath(String text) {
		// The first configured key found in the text wins: replaceAll treats it as a regular
		// expression and replaces every match, and no later key is tried. Invalid paths are
		// checked only when no key matched, and empty entries are skipped.
		for (Map.Entry<String, String> entry : BookPathConfig.getReplacements().entrySet()) {
			String key = entry.getKey();
			if (text.contains(key)) {
				String pfd = entry.getValue();
				text = text.replaceAll(key, pfd);
				return text;
			}
		}
		for (String path : BookPathConfig.getInvalidPaths()) {
			if (TextUtils.isEmpty(path))
				continue;

			if (text.contains(path)) {
				return "";
			}
		}
		return null;
	}

	private void rewriteBook(File indexFile, File ndl, String text) {
		String dir = ndl.getParent();
		String ndlName = ndl.getName();
		// The cover is extracted beside the package and added to the new zip only if extraction
		// succeeded.
		String pngName = ndl.getParent() + File.separator + "cover.jpg";
		// 写入修正后的BookInfo.xml
		File indexXml = new File(dir + File.separator + "BookInfo.xml");
		FileOutputStream fos = null;
		boolean written = false;
		try {
			fos = new FileOutputStream(indexXml);
			// The corrected XML is written in the platform's default charset.
			fos.write(text.getBytes());
			fos.flush();
			written = true;
		} catch (Exception e) {
			Logger.logException(e);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					written = false;
					e.printStackTrace();
				}
			}
		}
		// 重新压缩生成新的ndl文件
		String out = dir + File.separator + ndlName + ".tmp";
		File outt = new File(out);
		ZipOutputStream srcZip = null;
		File pngFile = null;
		boolean zipped = false;
		try {
			srcZip = new ZipOutputStream(new BufferedOutputStream(
					new FileOutputStream(outt), BUFFER_SIZE));
			ZipCompressor.addFile(indexXml, srcZip);
			boolean e = ZipExtractor.extractEntry(ndl.getAbsolutePath(),
					"cover.jpg", pngName, "GBK");
			if (e) {
				pngFile = new File(pngName);
				ZipCompressor.addFile(pngFile, srcZip);
			}
			zipped = true;
		} catch (FileNotFoundException ex) {
			Logger.logException(ex);
		} catch (IOException ex) {
			Logger.logException(ex);
		} finally {
			if (srcZip != null) {
				try {
					srcZip.close();
				} catch (IOException ex) {
					zipped = false;
					Logger.logException(ex);
				}
			}
		}
		// If the write, the zip or either close failed, every temporary file is removed and the
		// original package is kept.
		if (!written || !zipped) {
			indexXml.delete();
			indexFile.delete();
			if (pngFile != null) {
				pngFile.delete();
			}
			outt.delete();
			return;
		}
		// These deletes run only when writing succeeded. The original ndl is gone before the .tmp file
		// takes its name.
		indexXml.delete();
		ndl.delete();
		indexFile.delete();
		if (pngFile != null) {
			pngFile.delete();
		}
		outt.renameTo(new File(dir + File.separator + ndlName));
	}

}
