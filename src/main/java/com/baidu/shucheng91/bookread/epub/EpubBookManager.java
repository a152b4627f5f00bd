/*
 * Lists an EPUB's sections in reading order and unpacks each section's file from the zip when it
 * is asked for. The constructor follows META-INF/container.xml to the package file, and
 * readPackage maps manifest ids to entry paths, reads titles from the NCX and walks the spine into
 * the sections list. open and release share one static instance, which open replaces when it is
 * given a different path. loadSection copies one section's entry to disk under getBasePath, and
 * getSectionCount bounds the indices it and getSection take.
 */
package com.baidu.shucheng91.bookread.epub;

import com.baidu.shucheng91.util.Utils;
import com.nd.android.pandareaderlib.util.storage.StorageUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Opens an EPUB book (a zip): META-INF/container.xml names the package file, whose spine gives
 * the sections in reading order; titles come from the NCX table of contents, else the file name.
 * Section files are unpacked on demand under temp/epub/&lt;file name&gt;/. One book is open at a
 * time.
 */
public class EpubBookManager {
    /**
     * Guarded by the synchronized open and release only; the instance methods take no lock.
     */
    private static EpubBookManager current;

    private final String path;
    /**
     * Spine order, filled once by the constructor; section i is chapter index i for callers.
     */
    private final List<EpubSection> sections = new ArrayList<>();

    private EpubBookManager(String path) {
        this.path = path;
        try (ZipFile zip = new ZipFile(path)) {
            Document container = parse(zip, "META-INF/container.xml");
            Element rootFile = container == null ? null : first(container.getDocumentElement(), "rootfile");
            String opfPath = rootFile == null ? null : rootFile.getAttribute("full-path");
            Document opf = opfPath == null ? null : parse(zip, opfPath);
            if (opf != null) {
                readPackage(zip, opf.getDocumentElement(), dirOf(opfPath));
            }
        } catch (IOException e) {
            // parse swallows its own failures, so this is reached only when the zip cannot be
            // opened or closed; a half-read book then has no sections rather than some.
            sections.clear();
        }
    }

    public static synchronized EpubBookManager open(String path) {
        // Asking for the book already held reuses it without rereading; any other path, e.g.
        // opening b.epub while a.epub is held, builds a new instance and drops the old one.
        if (current == null || !current.path.equals(path)) {
            current = new EpubBookManager(path);
        }
        return current;
    }

    public static synchronized void release() {
        current = null;
    }

    private void readPackage(ZipFile zip, Element pkg, String opfDir) {
        Map<String, String> hrefs = new HashMap<>();
        String ncxId = null;
        for (Element item : all(pkg, "item")) {
            // Hrefs are relative to the package file, so "text/c1.xhtml" in "OEBPS/content.opf"
            // becomes the zip entry name "OEBPS/text/c1.xhtml", which loadSection later looks up.
            hrefs.put(item.getAttribute("id"), opfDir + item.getAttribute("href"));
            if ("application/x-dtbncx+xml".equals(item.getAttribute("media-type"))) {
                ncxId = item.getAttribute("id");
            }
        }
        Element spine = first(pkg, "spine");
        // The spine's toc id wins over any manifest item found by its NCX media type.
        if (spine != null && spine.hasAttribute("toc")) {
            ncxId = spine.getAttribute("toc");
        }
        Map<String, String> titles = new HashMap<>();
        String ncxPath = ncxId == null ? null : hrefs.get(ncxId);
        Document ncx = ncxPath == null ? null : parse(zip, ncxPath);
        if (ncx != null) {
            for (Element point : all(ncx.getDocumentElement(), "navPoint")) {
                Element label = first(point, "text");
                Element content = first(point, "content");
                if (label != null && content != null) {
                    // The fragment is cut so "c1.xhtml#s2" keys the same file as the spine's href;
                    // only the first navPoint met for a file gives its title.
                    String src = dirOf(ncxPath) + content.getAttribute("src");
                    int hash = src.indexOf('#');
                    src = hash >= 0 ? src.substring(0, hash) : src;
                    if (!titles.containsKey(src)) {
                        titles.put(src, label.getTextContent().trim());
                    }
                }
            }
        }
        // Without a spine there are no sections, even if titles were read.
        if (spine == null) {
            return;
        }
        for (Element ref : all(spine, "itemref")) {
            // An itemref whose idref has no manifest item is skipped, so later sections shift down
            // one index.
            String href = hrefs.get(ref.getAttribute("idref"));
            if (href != null) {
                String title = titles.get(href);
                sections.add(new EpubSection(href, title != null ? title : Utils.getFileName(href)));
            }
        }
    }

    /**
     * "OEBPS/content.opf" gives "OEBPS/", while a top-level "content.opf" gives "", so joined
     * paths never gain a leading slash.
     */
    private static String dirOf(String entry) {
        int slash = entry.lastIndexOf('/');
        return slash >= 0 ? entry.substring(0, slash + 1) : "";
    }

    /**
     * Null both when the entry is absent and when it fails to parse; callers treat either as a
     * missing file.
     */
    private static Document parse(ZipFile zip, String entryName) {
        ZipEntry entry = zip.getEntry(entryName);
        if (entry == null) {
            return null;
        }
        try (InputStream in = zip.getInputStream(entry)) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Without namespaces, prefixed tags keep names such as "opf:item", which all() matches
            // by their suffix.
            factory.setNamespaceAware(false);
            return factory.newDocumentBuilder().parse(in);
        } catch (Exception e) {
            return null;
        }
    }

    /** Elements under root named name, with or without a namespace prefix. */
    private static List<Element> all(Element root, String name) {
        List<Element> result = new ArrayList<>();
        // "*" yields every descendant in document order, so nested matches are included as well.
        NodeList nodes = root.getElementsByTagName("*");
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            String tag = node.getNodeName();
            if (tag.equals(name) || tag.endsWith(":" + name)) {
                result.add((Element) node);
            }
        }
        return result;
    }

    private static Element first(Element root, String name) {
        List<Element> found = all(root, name);
        return found.isEmpty() ? null : found.get(0);
    }

    public int getSectionCount() {
        return sections.size();
    }

    public EpubSection getSection(int index) {
        // No range check: callers keep index within 0..getSectionCount()-1.
        return sections.get(index);
    }

    public EpubBook getBook() {
        return EpubBook.getInstance(path);
    }

    /** The folder the book's files are unpacked into, ending with '/'. */
    public String getBasePath(String bookPath) {
        // Keyed only by the book's file name, so books with the same file name share one folder.
        return StorageUtils.getAbsolutePath("temp/epub/" + Utils.getFileName(bookPath)) + "/";
    }

    /** Unpacks the section's file (once) under the base path. */
    public void loadSection(int index) {
        EpubSection section = getSection(index);
        File out = new File(getBasePath(path) + section.getRelativePath());
        try {
            // The section path may contain "..", so it is resolved and must stay inside the base
            // folder; otherwise nothing is written.
            String base = new File(getBasePath(path)).getCanonicalPath() + File.separator;
            if (!out.getCanonicalPath().startsWith(base)) {
                return;
            }
        } catch (IOException e) {
            return;
        }
        // A file already present is reused and never compared with the zip entry.
        if (out.isFile()) {
            return;
        }
        try (ZipFile zip = new ZipFile(path)) {
            ZipEntry entry = zip.getEntry(section.getRelativePath());
            if (entry == null) {
                return;
            }
            // Entry paths may hold folders, which must exist before the stream opens.
            out.getParentFile().mkdirs();
            try (InputStream in = zip.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    os.write(buffer, 0, n);
                }
            }
        } catch (IOException e) {
            // A failed copy removes the partial file so the isFile check above does not accept it
            // next time.
            out.delete();
        }
    }

    /** Each section's file path, in reading order (sections in one file form a group). */
    public List<String> getPageGroups() {
        // One path per section in spine order, so a file the spine lists twice appears twice.
        List<String> paths = new ArrayList<>();
        for (EpubSection section : sections) {
            paths.add(section.getRelativePath());
        }
        return paths;
    }
}
