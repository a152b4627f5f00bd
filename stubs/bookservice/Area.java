// Stand-in part: the book service (the app's HTTP server): one area of endpoints.
package bookservice;

import java.io.IOException;

/**
 * One area of the book service's endpoints (books, comments, web pages ...), in a file of its own
 * in package bookservice.areas, with a public no-argument constructor. The server routes each
 * request to the area whose path prefix matches longest.
 */
public interface Area {

    /** The path prefixes this area answers, e.g. "/api/books". */
    String[] paths();

    /** Answers one request; computes it from the request and the store. */
    void handle(Exchange ex, Store store) throws IOException;
}
