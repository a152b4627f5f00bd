package com.baidu.shucheng91.bookread.text.readerhelper;

/**
 * The text reader's helper slot (TextViewerActivity keeps one); no member is used yet.
 */
public class ReaderHelper {
}
