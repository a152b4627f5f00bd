// Stand-in part: the book service (the app's HTTP server): the web pages the app shows.
package bookservice.areas;

import bookservice.Area;
import bookservice.Exchange;
import bookservice.Store;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * /web/&lt;name&gt;: the page data/web/&lt;name&gt;.html, where each ${param} is replaced by that
 * request parameter (HTML-escaped; "" when absent).
 */
public class WebPages implements Area {

    @Override
    public String[] paths() {
        return new String[] {"/web/"};
    }

    @Override
    public void handle(Exchange ex, Store store) throws IOException {
        String name = ex.pathAfter("/web/");
        byte[] page = store.bytes("web/" + (name.endsWith(".html") ? name : name + ".html"));
        if (page == null) {
            ex.notFound();
            return;
        }
        String html = new String(page, StandardCharsets.UTF_8);
        StringBuilder out = new StringBuilder();
        int i = 0;
        while (i < html.length()) {
            int start = html.indexOf("${", i);
            int end = start < 0 ? -1 : html.indexOf('}', start);
            if (end < 0) {
                out.append(html, i, html.length());
                break;
            }
            out.append(html, i, start).append(escape(ex.param(html.substring(start + 2, end), "")));
            i = end + 1;
        }
        ex.html(out.toString());
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
