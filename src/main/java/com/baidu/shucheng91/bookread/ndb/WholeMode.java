/*
 * Holds a whole-mode flag in which 0 means off and any other value means on; toggle flips it
 * between 0 and 1.
 */
package com.baidu.shucheng91.bookread.ndb;

import com.baidu.shucheng91.R;

public class WholeMode {
    private int mode;

    public int getLabelResId() {
        // Off (0) gives the whole_mode_on label, and on gives whole_mode_off.
        return mode == 0 ? R.string.whole_mode_on : R.string.whole_mode_off;
    }

    public WholeMode(int aMode) {
        mode = aMode;
    }

    public void toggle() {
        if (mode == 0) {
            mode = 1;
        } else {
            mode = 0;
        }
    }

    public boolean isWholeMode() {
        return mode != 0;
    }

    /** The label's string (getLabelResId). */
    public int getLabel() {
        return getLabelResId();
    }
}
