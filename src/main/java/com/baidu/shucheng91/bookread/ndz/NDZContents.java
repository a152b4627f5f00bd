package com.baidu.shucheng91.bookread.ndz;

import com.baidu.shucheng91.BaseActivity;

/**
 * The NDZ book's catalogue screen (the list itself is the reader part's to add). release() drops
 * the open book's selection.
 */
public class NDZContents extends BaseActivity {

    public static void release() {
        NdzFiles.select(null, null);
    }
}
