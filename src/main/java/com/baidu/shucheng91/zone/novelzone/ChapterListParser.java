package com.baidu.shucheng91.zone.novelzone;

/** The older episode list's name for ChapterParser (a page of an online book's chapters). */
public class ChapterListParser extends ChapterParser {
}
