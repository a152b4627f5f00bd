package base.reader.engine.core.format.umd;

/**
 * What a UMD file says about itself: its type (1 text, 2 comic), title, author, the content
 * length, and the chapters (start offsets in the UTF-16LE text, and titles).
 */
public class UmdHeader {
    public int type;
    public String title;
    public String author;
    public int contentLength;
    public int[] chapterOffsets;
    public String[] chapterTitles;
}
