/*
 * Adds statistics entry points under this class's name; each passes its own name as the kind to
 * the inherited send, so its events have the same "kind|value|value..." form. Nine of them
 * (logEvent, logExposure, onClickEvent, onEvent, onShowEvent, recordBookView, recordClick,
 * recordSearch, reportClick) hide StatHelper methods of the same name and send identical text, so
 * the event does not show which class the caller used.
 */
package com.baidu.shucheng91.util;

import android.content.Context;

/** The statistics calls of the callers that name StatUtil; sent as {@link StatHelper} sends them. */
public class StatUtil extends StatHelper {

    public static void logEvent(Context context, Object... values) {
        send(context, "logEvent", values);
    }

    /**
     * "WithSource" is only part of the kind; a source is just one of the values, in whatever
     * position the caller puts it.
     */
    public static void logEventWithSource(Context context, Object... values) {
        send(context, "logEventWithSource", values);
    }

    public static void logExposure(Context context, Object... values) {
        send(context, "logExposure", values);
    }

    public static void logShow(Context context, Object... values) {
        send(context, "logShow", values);
    }

    public static void onClickEvent(Context context, Object... values) {
        send(context, "onClickEvent", values);
    }

    public static void onEvent(Context context, Object... values) {
        send(context, "onEvent", values);
    }

    public static void onShowEvent(Context context, Object... values) {
        send(context, "onShowEvent", values);
    }

    public static void onTacticsShowEvent(Context context, Object... values) {
        send(context, "onTacticsShowEvent", values);
    }

    public static void recordBookView(Context context, Object... values) {
        send(context, "recordBookView", values);
    }

    public static void recordClick(Context context, Object... values) {
        send(context, "recordClick", values);
    }

    public static void recordSearch(Context context, Object... values) {
        send(context, "recordSearch", values);
    }

    public static void reportClick(Context context, Object... values) {
        send(context, "reportClick", values);
    }

    public static void reportToast(Context context, Object... values) {
        send(context, "reportToast", values);
    }
}
