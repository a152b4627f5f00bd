package lib.app.common.ad;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The chapters (by index) after which an ad page is placed, by book id. */
public class AdChapterRegistry {
    public static final Map<String, List<Integer>> adChapters = new ConcurrentHashMap<>();
}
