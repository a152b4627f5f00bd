/*
 * Turns each statistics call into one text event for the analytics library: every public method
 * fixes a kind name and passes it, with the caller's values, to send, which builds the text with
 * describe and hands it to Analytics.onEvent together with the caller's context. Nothing is kept
 * between calls. StatReporter, StatUtil and StatisticsUtils extend this class and reuse send in
 * the same way.
 */
package com.baidu.shucheng91.util;

import android.content.Context;

import cn.computron.stat.Analytics;

import java.util.Map;
import java.util.TreeMap;

/**
 * The app's statistics calls. Each call names its kind (the method) and its values (event id, page,
 * position, book, a map of extras ...) in the caller's order; it is sent to the analytics SDK as
 * one event: "kind|value|value...". Null values are sent as empty fields.
 */
public class StatHelper {

    /**
     * Starts with the kind and adds a "|" and one field for each value, in argument order, so the
     * number of fields always equals the number of values. Example: describe("logClick", "home",
     * null, 3) gives "logClick|home||3", and a call with no values gives just "logClick".
     */
    static String describe(String kind, Object... values) {
        StringBuilder sb = new StringBuilder(kind);
        // A caller passing an explicit null array lands here; it is treated like no values and
        // gives the kind alone.
        if (values != null) {
            for (Object value : values) {
                sb.append('|');
                // Maps are printed through a TreeMap, so their entries come out sorted by key and
                // equal extras give equal text whatever order the caller's map iterates in: {b=2,
                // a=1} becomes "{a=1, b=2}".
                if (value instanceof Map) {
                    Map<String, String> sorted = new TreeMap<>();
                    for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                        // String.valueOf turns null keys and values into "null", so the TreeMap
                        // never receives a null key; keys whose text is the same (such as 1 and
                        // "1") collapse into one entry, and the later one wins.
                        sorted.put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
                    }
                    sb.append(sorted);
                } else if (value != null) {
                    sb.append(value);
                }
            }
        }
        return sb.toString();
    }

    /**
     * Every kind, here and in the subclasses, goes out through this method; the context is passed
     * on unchanged.
     */
    static void send(Context context, String kind, Object... values) {
        Analytics.onEvent(context, describe(kind, values));
    }

    /**
     * Each method from here on only names its kind; the values pass through untouched, so the
     * event text always begins with the method's own name followed by the fields.
     */
    public static void logActionClick(Context context, Object... values) {
        send(context, "logActionClick", values);
    }

    public static void logBook(Context context, Object... values) {
        send(context, "logBook", values);
    }

    public static void logClick(Context context, Object... values) {
        send(context, "logClick", values);
    }

    public static void logEvent(Context context, Object... values) {
        send(context, "logEvent", values);
    }

    public static void logExposure(Context context, Object... values) {
        send(context, "logExposure", values);
    }

    public static void logBookClick(Context context, Object... values) {
        send(context, "logBookClick", values);
    }

    public static void logListen(Context context, Object... values) {
        send(context, "logListen", values);
    }

    public static void logReadReward(Context context, Object... values) {
        send(context, "logReadReward", values);
    }

    public static void logRewardSwitch(Context context, Object... values) {
        send(context, "logRewardSwitch", values);
    }

    public static void logSlowSynthesis(Context context, Object... values) {
        send(context, "logSlowSynthesis", values);
    }

    public static void logTtsExit(Context context, Object... values) {
        send(context, "logTtsExit", values);
    }

    public static void logTtsStart(Context context, Object... values) {
        send(context, "logTtsStart", values);
    }

    public static void onBookDetailShow(Context context, Object... values) {
        send(context, "onBookDetailShow", values);
    }

    public static void onBuyClick(Context context, Object... values) {
        send(context, "onBuyClick", values);
    }

    public static void onCategoryBookClick(Context context, Object... values) {
        send(context, "onCategoryBookClick", values);
    }

    public static void onClickEvent(Context context, Object... values) {
        send(context, "onClickEvent", values);
    }

    /**
     * Although it shares its name with the analytics call, this still sends "onEvent|..." as the
     * whole event text; the first value is not used as a separate event id.
     */
    public static void onEvent(Context context, Object... values) {
        send(context, "onEvent", values);
    }

    public static void onEventWithData(Context context, Object... values) {
        send(context, "onEventWithData", values);
    }

    public static void onEventWithParams(Context context, Object... values) {
        send(context, "onEventWithParams", values);
    }

    public static void onExposureEvent(Context context, Object... values) {
        send(context, "onExposureEvent", values);
    }

    public static void onListenDetail(Context context, Object... values) {
        send(context, "onListenDetail", values);
    }

    public static void onOpenEvent(Context context, Object... values) {
        send(context, "onOpenEvent", values);
    }

    public static void onPageEvent(Context context, Object... values) {
        send(context, "onPageEvent", values);
    }

    public static void onPageShow(Context context, Object... values) {
        send(context, "onPageShow", values);
    }

    public static void onReadEvent(Context context, Object... values) {
        send(context, "onReadEvent", values);
    }

    public static void onSearchKeywordClick(Context context, Object... values) {
        send(context, "onSearchKeywordClick", values);
    }

    public static void onShareEvent(Context context, Object... values) {
        send(context, "onShareEvent", values);
    }

    public static void onShowEvent(Context context, Object... values) {
        send(context, "onShowEvent", values);
    }

    public static void onUrlEvent(Context context, Object... values) {
        send(context, "onUrlEvent", values);
    }

    public static void onVipBuyClick(Context context, Object... values) {
        send(context, "onVipBuyClick", values);
    }

    /**
     * record, report and the other short names are kinds like the rest: the name becomes the first
     * field and nothing else differs.
     */
    public static void record(Context context, Object... values) {
        send(context, "record", values);
    }

    public static void recordBannerClick(Context context, Object... values) {
        send(context, "recordBannerClick", values);
    }

    public static void recordBookView(Context context, Object... values) {
        send(context, "recordBookView", values);
    }

    public static void recordClick(Context context, Object... values) {
        send(context, "recordClick", values);
    }

    public static void recordComboClick(Context context, Object... values) {
        send(context, "recordComboClick", values);
    }

    public static void recordEvent(Context context, Object... values) {
        send(context, "recordEvent", values);
    }

    public static void recordPage(Context context, Object... values) {
        send(context, "recordPage", values);
    }

    public static void recordSearch(Context context, Object... values) {
        send(context, "recordSearch", values);
    }

    public static void recordShow(Context context, Object... values) {
        send(context, "recordShow", values);
    }

    public static void report(Context context, Object... values) {
        send(context, "report", values);
    }

    public static void reportBookClick(Context context, Object... values) {
        send(context, "reportBookClick", values);
    }

    public static void reportBookDetail(Context context, Object... values) {
        send(context, "reportBookDetail", values);
    }

    public static void reportCardClick(Context context, Object... values) {
        send(context, "reportCardClick", values);
    }

    public static void reportCardShow(Context context, Object... values) {
        send(context, "reportCardShow", values);
    }

    /**
     * StatReporter and StatUtil declare their own reportClick with the same kind, so the text is
     * identical whichever class the caller names.
     */
    public static void reportClick(Context context, Object... values) {
        send(context, "reportClick", values);
    }

    public static void reportElementClick(Context context, Object... values) {
        send(context, "reportElementClick", values);
    }

    public static void reportEvent(Context context, Object... values) {
        send(context, "reportEvent", values);
    }

    public static void reportLocalReading(Context context, Object... values) {
        send(context, "reportLocalReading", values);
    }

    public static void reportPageEnter(Context context, Object... values) {
        send(context, "reportPageEnter", values);
    }

    public static void reportPageShow(Context context, Object... values) {
        send(context, "reportPageShow", values);
    }

    public static void reportReadSetting(Context context, Object... values) {
        send(context, "reportReadSetting", values);
    }

    public static void reportReading(Context context, Object... values) {
        send(context, "reportReading", values);
    }

    public static void reportRecommendClick(Context context, Object... values) {
        send(context, "reportRecommendClick", values);
    }

    public static void reportSwitch(Context context, Object... values) {
        send(context, "reportSwitch", values);
    }
}
