package base.reader.engine.core.format.umd;

import com.baidu.shucheng91.util.Utils;
import com.nd.android.pandareaderlib.util.storage.StorageUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DataFormatException;

/**
 * Unpacks a UMD book's text into temp/&lt;file name&gt;.txt (UTF-16LE after a byte-order mark, so
 * the chapter offsets of the header point into it), where the text reader reads it.
 */
public class UmdReader {
    private final String path;
    private InputStream in;

    public UmdReader(String path) {
        this.path = path;
    }

    public static String getTextPath(String path) {
        return StorageUtils.getAbsolutePath("temp/" + Utils.getFileName(path) + ".txt");
    }

    /** Reads the book; a text book's text is written to its temp file. */
    public void load() throws IOException {
        in = new FileInputStream(path);
        UmdHeader header = new UmdHeader();
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        try {
            UmdParser.read(in, header, content);
        } catch (DataFormatException e) {
            throw new IOException("bad UMD content", e);
        }
        if (header.type != 1) {
            return;
        }
        File out = new File(getTextPath(path));
        out.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            os.write(0xFF);
            os.write(0xFE);
            content.writeTo(os);
        }
    }

    public void close() {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                // already closed
            }
            in = null;
        }
    }
}
