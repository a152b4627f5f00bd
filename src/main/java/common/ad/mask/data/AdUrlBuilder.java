package common.ad.mask.data;

/** The address of the ad laid over a VIP book's download notice. */
public class AdUrlBuilder {

    /** The ad address for the book; null: no ad is configured here (the ad SDKs are stand-ins). */
    public static String getAdUrl(String bookId) {
        return null;
    }
}
