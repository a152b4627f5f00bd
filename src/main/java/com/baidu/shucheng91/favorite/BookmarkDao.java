package com.baidu.shucheng91.favorite;

/** BookMarkDao under the name the online NDB screens use. */
public class BookmarkDao extends BookMarkDao {
}
