package com.baidu.shucheng91.favorite;

import com.baidu.shucheng91.bookread.data.ReadHistoryDb;

/** The reading history under the name the history page uses: it is the shelf's ReadHistoryDb. */
public class HistoryDatabase extends ReadHistoryDb {
}
