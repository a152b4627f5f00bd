package com.baidu.shucheng91.common.data;

/**
 * The reading history's book data, kept by book path. The shelf hands one to BookNames.moveFile
 * when it moves books; the favorite part adds its members.
 */
public class FavoriteListItem {
}
