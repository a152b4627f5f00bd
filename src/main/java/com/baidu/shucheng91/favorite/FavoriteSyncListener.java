package com.baidu.shucheng91.favorite;

/** The shelf manager's listener of favourites synchronised with the cloud. */
public class FavoriteSyncListener {
}
