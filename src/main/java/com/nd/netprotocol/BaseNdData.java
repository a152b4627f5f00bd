package com.nd.netprotocol;

import com.nd.netprotocol.netreader.NetReader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the server data objects: the constructor hands the response bytes to parseData, and
 * the parsers share the small value conversions below.
 */
public abstract class BaseNdData implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 10000 means success. */
    public int resultState;
    public String errMsg;

    public BaseNdData() {
    }

    public BaseNdData(byte[] data) {
        parseData(data);
    }

    protected abstract void parseData(byte[] data);

    public int getResultState() {
        return resultState;
    }

    /** True when the decoded list holds at least one value. */
    protected boolean checkDataList(List list) {
        return list != null && !list.isEmpty();
    }

    /**
     * Reads a response into the decoded list the older data classes take: the result code, then
     * the body record's first count strings, or the error message when the header check fails.
     */
    static ArrayList<String> readFields(byte[] data, int count) {
        return readLists(data, count).get(0);
    }

    /**
     * Reads a paged list response into decoded lists: the first is as readFields gives it (the
     * head strings of the body record), each further list one item's fields. The body record
     * holds the head strings, an item count, then per item a record of a field count and the
     * fields.
     */
    static ArrayList<ArrayList<String>> readLists(byte[] data, int headCount) {
        NetReader reader = new NetReader(data);
        ArrayList<ArrayList<String>> lists = new ArrayList<ArrayList<String>>();
        ArrayList<String> head = new ArrayList<String>();
        lists.add(head);
        boolean ok = reader.headCheck();
        head.add(String.valueOf(reader.getResult()));
        if (!ok) {
            head.add(reader.getErrorMsg());
        } else if (reader.readInt() > 0) {
            reader.recordBegin();
            for (int i = 0; i < headCount; i++) {
                head.add(reader.readString());
            }
            int items = reader.readInt();
            for (int i = 0; i < items; i++) {
                reader.recordBegin();
                ArrayList<String> item = new ArrayList<String>();
                int fields = reader.readInt();
                for (int j = 0; j < fields; j++) {
                    item.add(reader.readString());
                }
                lists.add(item);
                reader.recordEnd();
            }
            reader.recordEnd();
        }
        return lists;
    }

    public static int parseInt(String value) {
        return parseInt(value, 0);
    }

    public static int parseInt(String value, int defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static long parseLong(String value) {
        if (value == null) {
            return 0;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** "1" and "true" (any case) are true; anything else is false. */
    public static boolean parseBoolean(String value) {
        if (value == null) {
            return false;
        }
        String v = value.trim();
        return "1".equals(v) || "true".equalsIgnoreCase(v);
    }

    /** Splits the fields of one entry, which are separated by "|". */
    public static String[] split(String value) {
        return split(value, "|");
    }

    /** Splits on a literal separator, keeping empty fields; null gives null. */
    public static String[] split(String value, String separator) {
        if (value == null) {
            return null;
        }
        return value.split(java.util.regex.Pattern.quote(separator), -1);
    }

    /**
     * Trims whitespace and the given punctuation (",;" when null) from both ends.
     */
    public static String withoutForeAftInterpunction(String value, String interpunction) {
        if (value == null) {
            return null;
        }
        String marks = interpunction != null ? interpunction : ",;";
        int start = 0;
        int end = value.length();
        while (start < end && (Character.isWhitespace(value.charAt(start)) || marks.indexOf(value.charAt(start)) >= 0)) {
            start++;
        }
        while (end > start && (Character.isWhitespace(value.charAt(end - 1)) || marks.indexOf(value.charAt(end - 1)) >= 0)) {
            end--;
        }
        return value.substring(start, end);
    }

    /**
     * Paging state of a form list that loads more pages on scroll.
     */
    public static class ExtendPagination implements Serializable {
        private static final long serialVersionUID = 1L;
        public int tabIndex;
        public int pageIndex;
        public int pageSize;
        public int recordNum;
        public String listButtonAction;
        public Object formView;
    }
}
