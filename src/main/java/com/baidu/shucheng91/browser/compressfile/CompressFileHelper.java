package com.baidu.shucheng91.browser.compressfile;

import com.baidu.shucheng91.common.ResultMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A zip file that downloads (fonts, plug-ins) are unpacked from.
 */
public class CompressFileHelper {

    private final String path;

    public CompressFileHelper(String path) {
        this.path = path;
    }

    /** True when the file opens as a zip with at least one entry. */
    public boolean isValid() {
        try (ZipFile zip = new ZipFile(path)) {
            return zip.size() > 0;
        } catch (IOException e) {
            return false;
        }
    }

    /** The entry names in file order; empty when the file is no zip. */
    public List<String> getEntryNames() {
        List<String> names = new ArrayList<>();
        try (ZipFile zip = new ZipFile(path)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                names.add(entries.nextElement().getName());
            }
        } catch (IOException e) {
            // no entries
        }
        return names;
    }

    /** Unpacks every entry under dir; entries that would land outside dir are refused. */
    public void extractTo(String dir) throws IOException {
        File base = new File(dir).getCanonicalFile();
        try (ZipFile zip = new ZipFile(path)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(base, entry.getName()).getCanonicalFile();
                if (!out.getPath().startsWith(base.getPath() + File.separator)) {
                    throw new IOException("entry outside the folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (InputStream in = zip.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        os.write(buf, 0, n);
                    }
                }
            }
        }
    }

    /**
     * Unpacks the zip into destDir (null: the zip's own folder). The answer's code is 0 on
     * success; otherwise -1 with a message naming the file.
     */
    public static ResultMessage unzip(String zipPath, String destDir, String name) {
        ResultMessage result = new ResultMessage();
        String dir = destDir != null ? destDir : new File(zipPath).getParent();
        CompressFileHelper helper = new CompressFileHelper(zipPath);
        try {
            if (!helper.isValid()) {
                throw new IOException("not a zip");
            }
            new File(dir).mkdirs();
            helper.extractTo(dir);
            result.setCode("0");
        } catch (IOException e) {
            result.setCode("-1");
            result.setMessage("Could not unpack " + (name != null ? name : new File(zipPath).getName()));
        }
        return result;
    }
}
