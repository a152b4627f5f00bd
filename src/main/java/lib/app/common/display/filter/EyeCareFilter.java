package lib.app.common.display.filter;

import android.graphics.drawable.ColorDrawable;
import android.view.View;

/** The eye-care mode: a warm, half-transparent amber layer over the reader's page. */
public class EyeCareFilter {
    private static final int EYE_CARE_COLOR = 0x33FFA000;

    public static void apply(View root) {
        if (root != null) {
            root.setForeground(new ColorDrawable(EYE_CARE_COLOR));
        }
    }

    public static void remove(View root) {
        if (root != null) {
            root.setForeground(null);
        }
    }
}
