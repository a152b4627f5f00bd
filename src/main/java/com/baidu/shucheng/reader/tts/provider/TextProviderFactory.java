/*
 * Builds the TextProvider for a book. Books whose getBookId value is in asyncFormats, such as
 * "zip", get an AsyncTextProvider, and all others get a plain BookTextProvider. openReader is
 * called before returning, but for the async provider the opening runs later on its executor, so
 * the first reads may find no reader.
 */
package com.baidu.shucheng.reader.tts.provider;

import android.util.Log;

import com.baidu.shucheng.reader.BookInformation;

import java.util.HashSet;
import java.util.Set;

public class TextProviderFactory {

    private static final Set<String> asyncFormats;

    static {
        asyncFormats = new HashSet<>();
        asyncFormats.add("");
        asyncFormats.add("zip");
        asyncFormats.add("");
    }

    public static TextProvider create(BookInformation bookInformation) {
        BookTextProvider provider;
        if (asyncFormats.contains(bookInformation.getBookId())) {
            provider = new AsyncTextProvider(bookInformation);
        } else {
            provider = new BookTextProvider(bookInformation);
        }
        provider.openReader();
        Log.e("xxxxx", "TextProvider create");
        return provider;
    }
}
