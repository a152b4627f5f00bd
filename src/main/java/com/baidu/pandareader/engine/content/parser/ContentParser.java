/*
 * Reads the whole section file into a byte array and decodes it, keeps only the part from "<body"
 * on, then walks the markup tag by tag with one regex. Text between tags collects in a shared
 * buffer; each block tag and each image flushes that buffer into a paragraph item, so items come
 * out in document order. A flush decodes entities, folds white space and adds "\n". A null handle
 * or a failed read gives an empty result.
 */
package com.baidu.pandareader.engine.content.parser;

import com.baidu.pandareader.engine.content.item.TextItem;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import textlib.engine.core.base.io.FileHandle;

/**
 * Turns an (X)HTML section file into content items: each block (p, div, h1-h6, li, br ...) of the
 * body gives a TextItem of its text (tags dropped, entities decoded, white space folded) and each
 * img an image item. A section file is UTF-8 unless its XML declaration names another encoding.
 */
public class ContentParser {
    /**
     * Element tags capture the slash, the name and the attribute text; comments, CDATA sections
     * and <!...> or <?...> tags leave group 2 null, so they are dropped without ending a
     * paragraph, and the text inside a CDATA section is dropped with them.
     */
    private static final Pattern TAG = Pattern.compile("<(/?)([a-zA-Z][a-zA-Z0-9]*)([^>]*)>|<!--.*?-->|<!\\[CDATA\\[.*?]]>|<[!?][^>]*>", Pattern.DOTALL);
    private static final Pattern SRC = Pattern.compile("(?:src|xlink:href)\\s*=\\s*[\"']([^\"']*)[\"']");
    private static final Pattern ENCODING = Pattern.compile("encoding\\s*=\\s*[\"']([^\"']+)[\"']");
    /**
     * Padded with spaces so that contains(" " + name + " ") matches only whole names: "b" or "h"
     * does not match.
     */
    private static final String BLOCKS = " p div h1 h2 h3 h4 h5 h6 li br tr blockquote pre section title ";

    public ContentResult parse(String path, FileHandle handle) {
        ContentResult result = new ContentResult();
        if (handle == null) {
            return result;
        }
        String html;
        try {
            byte[] bytes = new byte[(int) handle.length()];
            handle.seek(0);
            handle.readFully(bytes);
            html = decode(bytes);
        } catch (IOException e) {
            return result;
        }
        // If there is no body tag the whole document is scanned; otherwise the head, and any title
        // in it, never becomes an item.
        int bodyStart = html.toLowerCase(Locale.US).indexOf("<body");
        if (bodyStart >= 0) {
            html = html.substring(bodyStart);
        }
        StringBuilder text = new StringBuilder();
        Matcher m = TAG.matcher(html);
        int last = 0;
        while (m.find()) {
            // Opening and closing tags both flush, since the slash is not checked:
            // "<p>a</p><p>b</p>" gives "a\n" and "b\n".
            text.append(html, last, m.start());
            last = m.end();
            String name = m.group(2);
            if (name == null) {
                continue;
            }
            name = name.toLowerCase(Locale.US);
            if (name.equals("img") || name.equals("image")) {
                // Flushing first keeps the text before an image ahead of the image item.
                flush(text, result);
                // Only the first src or xlink:href value is taken; an image tag with neither adds
                // nothing.
                Matcher src = SRC.matcher(m.group(3));
                if (src.find()) {
                    result.items.add(new ContentItem(src.group(1)));
                }
            } else if (BLOCKS.contains(" " + name + " ")) {
                flush(text, result);
            }
        }
        // Text after the last tag would otherwise be lost.
        text.append(html.substring(last));
        flush(text, result);
        return result;
    }

    private static String decode(byte[] bytes) {
        // ISO-8859-1 maps each byte to one char, so the declaration in the first 200 bytes can be
        // read whatever the real encoding is.
        String head = new String(bytes, 0, Math.min(bytes.length, 200), StandardCharsets.ISO_8859_1);
        Matcher m = ENCODING.matcher(head);
        // The declaration counts only when the bytes start with "<?xml"; anything before it, such
        // as a byte order mark, makes the file UTF-8.
        if (head.startsWith("<?xml") && m.find()) {
            try {
                return new String(bytes, m.group(1));
            } catch (java.io.UnsupportedEncodingException e) {
                // fall back to UTF-8
            }
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static void flush(StringBuilder text, ContentResult result) {
        // Entities are decoded before white space is folded, so decoded spaces and line breaks
        // fold too; text that is only white space adds no item.
        String paragraph = unescape(text.toString()).replaceAll("[\\s\\u00a0]+", " ").trim();
        text.setLength(0);
        if (!paragraph.isEmpty()) {
            result.items.add(new TextItem(paragraph + "\n"));
        }
    }

    private static String unescape(String s) {
        if (s.indexOf('&') < 0) {
            return s;
        }
        StringBuilder out = new StringBuilder();
        // Only entities closed by ';' are matched; an unknown name such as "&copy;" is kept as
        // written.
        Matcher m = Pattern.compile("&(#x[0-9a-fA-F]+|#[0-9]+|[a-zA-Z]+);").matcher(s);
        int last = 0;
        while (m.find()) {
            out.append(s, last, m.start());
            String e = m.group(1);
            String r;
            if (e.startsWith("#x")) {
                // "&#x41;" parses "41" in base 16 to 65 and gives "A".
                r = fromCodePoint(e.substring(2), 16, m.group());
            } else if (e.startsWith("#")) {
                r = fromCodePoint(e.substring(1), 10, m.group());
            } else {
                switch (e) {
                    case "amp": r = "&"; break;
                    case "lt": r = "<"; break;
                    case "gt": r = ">"; break;
                    case "quot": r = "\""; break;
                    case "apos": r = "'"; break;
                    case "nbsp": r = " "; break;
                    default: r = m.group(); break;
                }
            }
            out.append(r);
            last = m.end();
        }
        out.append(s.substring(last));
        return out.toString();
    }

    private static String fromCodePoint(String digits, int radix, String raw) {
        try {
            // A code point out of range, or digits too long for an int, throws an
            // IllegalArgumentException, and the entity is kept as written.
            return new String(Character.toChars(Integer.parseInt(digits, radix)));
        } catch (IllegalArgumentException e) {
            return raw;
        }
    }
}
