// Stand-in part: the book service (the app's HTTP server): images and downloads.
package bookservice.areas;

import bookservice.Area;
import bookservice.Exchange;
import bookservice.Store;

import java.io.IOException;

/** /images/&lt;file&gt; and /files/&lt;file&gt;: the files of data/images and data/files. */
public class Files implements Area {

    @Override
    public String[] paths() {
        return new String[] {"/images/", "/files/"};
    }

    @Override
    public void handle(Exchange ex, Store store) throws IOException {
        String path = ex.path().substring(1);
        byte[] data = store.bytes(path);
        if (data == null) {
            ex.notFound();
            return;
        }
        ex.bytes(type(path), data);
    }

    private static String type(String path) {
        if (path.endsWith(".png")) {
            return "image/png";
        }
        if (path.endsWith(".jpg")) {
            return "image/jpeg";
        }
        if (path.endsWith(".apk")) {
            return "application/vnd.android.package-archive";
        }
        return "application/octet-stream";
    }
}
