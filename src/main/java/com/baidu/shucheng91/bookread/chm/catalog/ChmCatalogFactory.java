/*
 * Builds a ChmCatalog from an opened CHM. The first entry name ending in .hhc is read as UTF-8,
 * and the Name and Local params of each of its sitemap objects become an entry. Without such a
 * file, or when reading it throws, every .htm/.html page is listed under its file name instead. A
 * null parser gives an empty catalogue.
 */
package com.baidu.shucheng91.bookread.chm.catalog;

import com.baidu.shucheng91.bookread.chm.catalog.model.ChmCatalog;
import com.nd.android.pandareaderlib.parser.chm.CHMIndex;
import com.nd.android.pandareaderlib.parser.chm.ChmParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds a CHM book's contents from its table of contents (the .hhc sitemap: one object of type
 * text/sitemap per entry, with the params Name and Local); a book without one lists its pages.
 */
public class ChmCatalogFactory {
    /**
     * Group 1 is the object's body; DOTALL lets it span lines, and the reluctant .*? ends it at
     * the first closing tag.
     */
    private static final Pattern OBJECT = Pattern.compile("<object[^>]*text/sitemap[^>]*>(.*?)</object>",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    /**
     * Needs name before value, both double-quoted; group 1 is the param name and group 2 its
     * value.
     */
    private static final Pattern PARAM = Pattern.compile("<param\\s+name\\s*=\\s*\"([^\"]*)\"\\s+value\\s*=\\s*\"([^\"]*)\"",
            Pattern.CASE_INSENSITIVE);

    public static ChmCatalog createCatalog(ChmParser parser) {
        List<CHMIndex> indexes = new ArrayList<>();
        if (parser == null) {
            return new ChmCatalog(indexes);
        }
        String toc = null;
        for (String name : parser.getNames()) {
            if (name.toLowerCase(Locale.ROOT).endsWith(".hhc")) {
                toc = name;
                break;
            }
        }
        if (toc != null) {
            try {
                Matcher object = OBJECT.matcher(new String(parser.read(toc), StandardCharsets.UTF_8));
                while (object.find()) {
                    String title = null;
                    String local = null;
                    Matcher param = PARAM.matcher(object.group(1));
                    while (param.find()) {
                        if ("name".equalsIgnoreCase(param.group(1))) {
                            title = param.group(2);
                        } else if ("local".equalsIgnoreCase(param.group(1))) {
                            local = param.group(2);
                        }
                    }
                    // Objects without Local are skipped; a missing Name leaves the title null, and
                    // a repeated param keeps its last value.
                    if (local != null) {
                        indexes.add(new CHMIndex(title, local));
                    }
                }
                // Returned even when nothing matched, so an .hhc without entries gives an empty
                // catalogue, not the page list.
                return new ChmCatalog(indexes);
            } catch (IOException e) {
                // Drops entries parsed before the failure, so the page list starts empty.
                indexes.clear();
            }
        }
        for (String name : parser.getNames()) {
            String lower = name.toLowerCase(Locale.ROOT);
            if (lower.endsWith(".htm") || lower.endsWith(".html")) {
                // For "pages/ch1.htm" the title is "ch1.htm"; a name without '/' gives lastIndexOf
                // -1, so the title is the whole name.
                indexes.add(new CHMIndex(name.substring(name.lastIndexOf('/') + 1), name));
            }
        }
        return new ChmCatalog(indexes);
    }
}
