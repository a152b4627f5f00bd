package core.app.base.reading;

import android.content.Context;

/**
 * The reader's own stored choices (its "reader_config" preferences file).
 */
public class ReaderConfigHelper {

    public static void reset(Context context) {
        context.getSharedPreferences("reader_config", Context.MODE_PRIVATE).edit().clear().apply();
    }
}
