// Stand-in part: the book service (the app's HTTP server): the read-aloud plugin downloads.
package bookservice.areas;

import bookservice.Area;
import bookservice.Exchange;
import bookservice.Store;

import java.io.IOException;

/**
 * /u/&lt;dated folders&gt;/&lt;file&gt; (the offline voice package) and /operateimg/plugins/&lt;file&gt; (the
 * speech app): the file of that name in data/files, as the read-aloud panel's offline install asks.
 */
public class ReadAloudPlugins implements Area {

    @Override
    public String[] paths() {
        return new String[] {"/u/", "/operateimg/plugins/"};
    }

    @Override
    public void handle(Exchange ex, Store store) throws IOException {
        String name = ex.path().substring(ex.path().lastIndexOf('/') + 1);
        byte[] data = name.isEmpty() ? null : store.bytes("files/" + name);
        if (data == null) {
            ex.notFound();
            return;
        }
        ex.bytes(name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/zip", data);
    }
}
