// Stand-in part: the book-service stand-in's encoder for the app's binary server protocol (the
// format NetReader reads; see com.nd.netprotocol.netreader.NetReader).
package bookservice;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;

/**
 * Writes a response: the header (result, action id, error message) on creation, then the body
 * the caller writes, records nested through recordBegin/recordEnd.
 */
public class NetWriter {
    public static final int RESULT_OK = 10000;

    private final ArrayDeque<ByteArrayOutputStream> records = new ArrayDeque<>();

    public NetWriter(int actionId) {
        this(actionId, RESULT_OK, "");
    }

    public NetWriter(int actionId, int result, String errorMsg) {
        records.push(new ByteArrayOutputStream());
        writeInt(result);
        writeInt(actionId);
        writeString(errorMsg);
    }

    public NetWriter writeInt(int value) {
        ByteArrayOutputStream out = records.peek();
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
        return this;
    }

    public NetWriter writeInt64(long value) {
        writeInt((int) (value >>> 32));
        return writeInt((int) value);
    }

    public NetWriter writeString(String value) {
        byte[] bytes = value == null ? new byte[0] : value.getBytes(StandardCharsets.UTF_8);
        writeInt(bytes.length);
        records.peek().write(bytes, 0, bytes.length);
        return this;
    }

    /** Writes several strings in order. */
    public NetWriter writeStrings(String... values) {
        for (String value : values) {
            writeString(value);
        }
        return this;
    }

    public NetWriter recordBegin() {
        records.push(new ByteArrayOutputStream());
        return this;
    }

    public NetWriter recordEnd() {
        byte[] bytes = records.pop().toByteArray();
        writeInt(bytes.length);
        records.peek().write(bytes, 0, bytes.length);
        return this;
    }

    /** The whole response; open records are closed first. */
    public byte[] toByteArray() {
        while (records.size() > 1) {
            recordEnd();
        }
        return records.peek().toByteArray();
    }
}
