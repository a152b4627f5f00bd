package com.baidu.shucheng91.favorite;

/**
 * The bookmarks, kept by book path. The shelf hands one to BookNames.moveFile when it moves books;
 * the favorite part adds its members.
 */
public class BookMarkDao {
}
