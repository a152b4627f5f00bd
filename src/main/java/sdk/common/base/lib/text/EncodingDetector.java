package sdk.common.base.lib.text;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

/** The encoding of a text file as the reader's services take it: 1 UTF-8, 0 GBK (anything else). */
public class EncodingDetector {
    public static final int GBK = 0;
    public static final int UTF8 = 1;

    /** Looks at the file's first 8 KB: a UTF-8 byte-order mark or valid UTF-8 gives UTF8, else GBK. */
    public static int detect(String path) {
        if (path == null) {
            return GBK;
        }
        byte[] buffer = new byte[8192];
        int n;
        try (InputStream in = new FileInputStream(path)) {
            n = in.read(buffer);
        } catch (IOException e) {
            return GBK;
        }
        if (n <= 0) {
            return GBK;
        }
        if (n >= 3 && (buffer[0] & 0xFF) == 0xEF && (buffer[1] & 0xFF) == 0xBB && (buffer[2] & 0xFF) == 0xBF) {
            return UTF8;
        }
        int end = n;
        // a multi-byte character cut at the end of the buffer is not counted against UTF-8
        int back = 0;
        while (back < 3 && end > 0 && (buffer[end - 1] & 0xC0) == 0x80) {
            end--;
            back++;
        }
        if (end > 0 && (buffer[end - 1] & 0xC0) == 0xC0) {
            end--;
        } else {
            end += back;
        }
        try {
            StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(buffer, 0, end));
            return UTF8;
        } catch (CharacterCodingException e) {
            return GBK;
        }
    }
}
