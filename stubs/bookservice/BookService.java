// Stand-in part: the book service (the app's HTTP server). A local server on 127.0.0.1 and a free
// port that answers from the data folder next to this file (stubs/bookservice/data).
package bookservice;

import com.baidu.shucheng.net.url.ServerConfig;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * The book-service stand-in. {@link #startShared()} starts one server per class loader and points
 * the app's server setting ({@link ServerConfig#baseUrl}) at it. Its endpoints are the
 * {@link Area}s in package {@code bookservice.areas}: every class there is found and registered,
 * so a part adds an endpoint by adding one handler file there.
 */
public class BookService {

    private static BookService shared;

    private final HttpServer server;
    private final Store store;

    public BookService(File dataDir) throws IOException {
        store = new Store(dataDir);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "book-service");
            t.setDaemon(true);
            return t;
        }));
        for (Area area : findAreas()) {
            for (String path : area.paths()) {
                server.createContext(path, exchange -> Exchange.serve(exchange, area, store));
            }
        }
    }

    /** The running shared server (started on first call); the app's server setting points at it. */
    public static synchronized BookService startShared() {
        if (shared == null) {
            try {
                shared = new BookService(defaultDataDir());
            } catch (IOException e) {
                throw new IllegalStateException("book service did not start", e);
            }
            shared.server.start();
        }
        ServerConfig.setBaseUrl(shared.url());
        return shared;
    }

    /** http://127.0.0.1:port */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public Store store() {
        return store;
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** stubs/bookservice/data under the project folder (the working folder of maven's tests). */
    public static File defaultDataDir() {
        return new File(System.getProperty("bookservice.data", "stubs/bookservice/data"));
    }

    /** Every concrete Area class in package bookservice.areas, found on the class path. */
    private static List<Area> findAreas() {
        List<Area> areas = new ArrayList<>();
        ClassLoader loader = BookService.class.getClassLoader();
        URL dir = loader.getResource("bookservice/areas");
        if (dir == null || !"file".equals(dir.getProtocol())) {
            throw new IllegalStateException("bookservice/areas not found as a folder: " + dir);
        }
        File[] files;
        try {
            files = new File(dir.toURI()).listFiles((d, name) -> name.endsWith(".class") && !name.contains("$"));
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        if (files == null) {
            return areas;
        }
        java.util.Arrays.sort(files);
        for (File f : files) {
            String name = "bookservice.areas." + f.getName().replace(".class", "");
            try {
                Class<?> type = Class.forName(name, true, loader);
                if (Area.class.isAssignableFrom(type) && !type.isInterface()
                        && !java.lang.reflect.Modifier.isAbstract(type.getModifiers())) {
                    areas.add((Area) type.getDeclaredConstructor().newInstance());
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot make area " + name, e);
            }
        }
        return areas;
    }
}
