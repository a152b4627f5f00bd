package com.baidu.shucheng91.bookshelf;

/** The shelf's handler of events from the reader and the downloads; the shelf manager keeps it. */
public class ShelfEventHandler {
}
