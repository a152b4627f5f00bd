package lib.core.base.net.url;

/**
 * Paths of the book service's web pages that the web screens treat specially.
 */
public class UrlPaths {

    /** Pages under this path load again each time their screen comes back. */
    public static final String RELOAD_PATH = "/web/reload/";
}
