package com.baidu.shucheng91.favorite;

/**
 * The reader's store of book data kept by path (prices, cached chapters). The shelf hands one to
 * BookNames.moveFile when it moves books; the reader's part adds its members.
 */
public class CacheLoader {
}
