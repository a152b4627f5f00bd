package com.nd.netprotocol.netreader;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;

/**
 * Reads a server response in the binary protocol format. All numbers are big-endian.
 *
 * <pre>
 * response := header body formInfo
 * header   := int32 result, int32 actionId, string errorMsg
 * body     := whatever the action's parser reads; usually int32 flag (&gt; 0: present) and a record
 * formInfo := string (optional trailer)
 * record   := int32 byteLength, then byteLength bytes of fields
 * string   := int32 byteLength, then UTF-8 bytes (a length of 0 or less is the empty string)
 * int      := int32;  int64 := 8 bytes
 * </pre>
 *
 * The header check passes when the header is complete and result is {@link #RESULT_OK}. A read
 * past the end of the data or of the open record returns 0 or the empty string and moves
 * nothing; recordEnd skips the fields of the record that were not read.
 */
public class NetReader {
    public static final int RESULT_OK = 10000;

    private final byte[] data;
    private int position;
    private final ArrayDeque<Integer> recordEnds = new ArrayDeque<Integer>();

    private boolean headRead;
    private int result = -1;
    private int actionId;
    private String errorMsg = "";

    public NetReader(byte[] data) {
        this.data = data != null ? data : new byte[0];
    }

    /**
     * Reads the header on first call and tells whether it is complete and reports success.
     */
    public boolean headCheck() {
        if (!headRead) {
            headRead = true;
            if (data.length < 12) {
                position = data.length;
                return false;
            }
            result = readInt();
            actionId = readInt();
            errorMsg = readString();
        }
        return result == RESULT_OK;
    }

    public int getResult() {
        headCheck();
        return result;
    }

    public String getErrorMsg() {
        headCheck();
        return errorMsg;
    }

    public int getActionId() {
        headCheck();
        return actionId;
    }

    private int limit() {
        Integer end = recordEnds.peek();
        return end != null ? Math.min(end, data.length) : data.length;
    }

    public int readInt() {
        if (position + 4 > limit()) {
            return 0;
        }
        int value = ((data[position] & 0xff) << 24) | ((data[position + 1] & 0xff) << 16)
                | ((data[position + 2] & 0xff) << 8) | (data[position + 3] & 0xff);
        position += 4;
        return value;
    }

    public long readInt64() {
        if (position + 8 > limit()) {
            return 0;
        }
        long high = readInt() & 0xffffffffL;
        long low = readInt() & 0xffffffffL;
        return (high << 32) | low;
    }

    public String readString() {
        int start = position;
        int length = readInt();
        if (length <= 0) {
            return "";
        }
        if (length > limit() - position) {
            position = start;
            return "";
        }
        String value = new String(data, position, length, StandardCharsets.UTF_8);
        position += length;
        return value;
    }

    /**
     * Opens a record: reads its length; reads stop at its end until {@link #recordEnd()}.
     */
    public void recordBegin() {
        int length = readInt();
        int end = position + Math.max(length, 0);
        recordEnds.push(Math.min(end, limit()));
    }

    /**
     * Closes the open record and moves to its end.
     */
    public void recordEnd() {
        Integer end = recordEnds.poll();
        if (end != null && end > position) {
            position = end;
        }
    }

    /**
     * Reads the trailing form info string that follows the body (empty when there is none).
     */
    public String readFormInfo() {
        recordEnds.clear();
        return readString();
    }
}
