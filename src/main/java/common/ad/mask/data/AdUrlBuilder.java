package common.ad.mask.data;

import com.baidu.shucheng.ad.BlockAdUrlBuilder;
import com.baidu.shucheng.modularize.common.ModuleRouter;
import com.baidu.shucheng91.common.UrlBuilder;

/** The address of the ad laid over a VIP book's download notice. */
public class AdUrlBuilder {

    /** The ad address for the book; null: no ad is configured here (the ad SDKs are stand-ins). */
    public static String getAdUrl(String bookId) {
        return null;
    }

    /** The page the close mark of an in-page ad opens: the "remove ads" offer for that ad. */
    public static String build(String adId) {
        return UrlBuilder.build("/web/blockad?adid=" + (adId == null ? "" : adId));
    }

    /** The book's link (the reader's reports name the book by it): its detail page's module link. */
    public static String buildUrl(String id) {
        return ModuleRouter.SCHEME + "action/bookdetail?bookid=" + (id == null ? "" : id);
    }

    /** The "remove ads" offer of the reader's bottom ad, for the book. */
    public static String buildRemoveAdUrl(String bookId) {
        return BlockAdUrlBuilder.build(bookId);
    }

    /** Nothing is cached here: the addresses are built on each call. */
    public static void clearCache() {
    }
}
