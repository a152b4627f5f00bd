package com.baidu.shucheng91.favorite;

/** The shelf manager's listener of changes to the favourites (bookmarks, read places). */
public class FavoriteChangeListener {
}
