// Stand-in for the analytics SDK's page statistics (PageStatistics under its several package names),
// which is not served. Page views are recorded through the Analytics stand-in, in memory.
package sdk.core.base.stat;

import android.content.Context;

import cn.computron.stat.Analytics;

public class PageStatistics {

    /** The page name under which a book's reading page is counted. */
    public static String getPageName(String bookId) {
        return "reader_" + bookId;
    }

    /** The event id of a label: the label itself. */
    public static String getEventId(String label) {
        return label;
    }

    /** Records a view of the screen, named after its class. */
    public static void onShow(Context context) {
        if (context != null) {
            Analytics.onPageEvent(context, context.getClass().getSimpleName());
        }
    }

    public static void recordPage(Context context) {
        onShow(context);
    }
}
