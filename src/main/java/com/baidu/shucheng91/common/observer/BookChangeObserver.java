package com.baidu.shucheng91.common.observer;

/** Watches the shelf's book files for the shelf manager. */
public class BookChangeObserver {
}
