package lib.core.base.net.url;

import com.baidu.shucheng91.common.UrlBuilder;

/**
 * Turns the url that a screen was opened with into the one it loads.
 */
public class UrlFormatter {

    /** A path becomes a full book-service URL with the common parameters. */
    public static String format(String url) {
        return UrlBuilder.build(url);
    }
}
