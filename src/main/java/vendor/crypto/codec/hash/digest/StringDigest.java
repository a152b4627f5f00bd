package vendor.crypto.codec.hash.digest;

import com.nd.android.pandareaderlib.util.hash.HashUtil;

/** The name part of the callers use for {@link HashUtil}, with its static form. */
public class StringDigest extends HashUtil {

    public static String digest(String text) {
        return new HashUtil().hash(text);
    }
}
