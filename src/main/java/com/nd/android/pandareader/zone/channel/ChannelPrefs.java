package com.nd.android.pandareader.zone.channel;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * The reader's order of the reading-club channels: channel id to its 1-based place, kept in the
 * "PYH_TAB_ORDER" preferences. The channel list and the order editor write it, the club's tab bar
 * and the channel list sort by it.
 */
public final class ChannelPrefs {

    private static final String PREFS = "PYH_TAB_ORDER";
    /** The place of a chosen channel the reader never placed: after the placed ones. */
    private static final int UNPLACED = Integer.MAX_VALUE - 1;
    /** The place of a channel that is not chosen: last. */
    private static final int UNSELECTED = Integer.MAX_VALUE;

    private ChannelPrefs() {
    }

    public static void saveOrder(Context context, Map idPositions) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        for (Object entry : idPositions.entrySet()) {
            Map.Entry e = (Map.Entry) entry;
            editor.putInt(String.valueOf(e.getKey()), ((Number) e.getValue()).intValue());
        }
        editor.commit();
    }

    public static void savePositions(Context context, Map idPositions) {
        saveOrder(context, idPositions);
    }

    public static Map loadPositions(Context context) {
        Map<String, Integer> positions = new HashMap<>();
        for (Map.Entry<String, ?> e : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getAll().entrySet()) {
            if (e.getValue() instanceof Integer) {
                positions.put(e.getKey(), (Integer) e.getValue());
            }
        }
        return positions;
    }

    public static Map loadStyles(Context context) {
        return loadPositions(context);
    }

    public static int getPosition(Map positions, String id, boolean selected) {
        if (!selected) {
            return UNSELECTED;
        }
        Object place = positions != null ? positions.get(id) : null;
        return place instanceof Integer ? (Integer) place : UNPLACED;
    }

    public static int getStyle(Map positions, String id, boolean selected) {
        return getPosition(positions, id, selected);
    }

    public static void setCaption(ChannelItem item, String caption) {
        item.setName(caption);
    }

    public static void setTitle(ChannelItem item, String caption) {
        item.setName(caption);
    }
}
