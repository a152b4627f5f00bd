/*
 * Wraps a read-only RandomAccessFile and adds little-endian number readers. Every read moves the
 * single file pointer, so a caller seeks before reading and closes the handle when done.
 */
package textlib.engine.core.base.io;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A book file opened for random reads (the format parsers read headers and records through it).
 * Numbers are read little-endian, as the book formats store them.
 */
public class FileHandle implements java.io.Closeable {
    private final String path;
    private final RandomAccessFile file;

    private FileHandle(String path) throws IOException {
        this.path = path;
        // A missing or unreadable file throws here, so open never returns a handle without an open
        // file.
        this.file = new RandomAccessFile(new File(path), "r");
    }

    public static FileHandle open(String path) throws IOException {
        return new FileHandle(path);
    }

    public String getPath() {
        return path;
    }

    public long length() throws IOException {
        return file.length();
    }

    public long getPosition() throws IOException {
        return file.getFilePointer();
    }

    public void seek(long position) throws IOException {
        file.seek(position);
    }

    public int read(byte[] buffer, int offset, int count) throws IOException {
        // Can return fewer bytes than count, and returns -1 at the end of the file.
        return file.read(buffer, offset, count);
    }

    public void readFully(byte[] buffer) throws IOException {
        file.readFully(buffer);
    }

    public int readByte() throws IOException {
        // Gives 0 to 255 and throws EOFException at the end of the file.
        return file.readUnsignedByte();
    }

    public int readShortLE() throws IOException {
        int b0 = file.readUnsignedByte();
        int b1 = file.readUnsignedByte();
        // Bytes 0x34 0x12 give 0x1234, so the result always lies in 0..65535.
        return b0 | (b1 << 8);
    }

    public int readIntLE() throws IOException {
        int b0 = file.readUnsignedByte();
        int b1 = file.readUnsignedByte();
        int b2 = file.readUnsignedByte();
        int b3 = file.readUnsignedByte();
        // The fourth byte lands in the sign bit, so bytes FF FF FF FF give -1, not a large
        // positive number.
        return b0 | (b1 << 8) | (b2 << 16) | (b3 << 24);
    }

    public void close() {
        try {
            // A failing close is swallowed, so close never throws.
            file.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
