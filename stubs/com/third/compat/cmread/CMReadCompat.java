// Stand-in for the CMRead (China Mobile reading) SDK's compatibility helper: the stand-in world
// has no CMRead sites or read URLs, so book ids pass through unchanged and nothing is bought there.
package com.third.compat.cmread;

public class CMReadCompat {

    public static boolean isCMLSite(String siteId) {
        return false;
    }

    public static boolean isCMLReadUrl(String url) {
        return false;
    }

    public static String processBookId(String bookId, String siteId) {
        return bookId;
    }

    public static String getRealBookId(String bookId) {
        return bookId;
    }

    /** The CMRead part of an online read's extra parameters: none outside CMRead. */
    public static String processOtherParams(String siteId, String chargeType) {
        return "";
    }

    public static boolean isBuyFullBook(String url) {
        return false;
    }

    public static boolean isCMReadPayShow() {
        return false;
    }

    public static void fetchFullBookBuyState(String bookId) {
    }

    /** Takes note of a CMRead action (the reader's link); there are none here. */
    public static void processEntity(Object ndAction) {
    }
}
