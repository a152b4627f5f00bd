// Stand-in for the CMRead SDK's general chapter loader: the same shelf-off state as
// ChapterLoaderCompat.
package com.third.compat.cmread.chapter;

public class GeneralChapterLoaderCompat extends ChapterLoaderCompat {
}
