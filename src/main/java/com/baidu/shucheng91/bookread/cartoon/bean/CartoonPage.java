package com.baidu.shucheng91.bookread.cartoon.bean;

/**
 * One row of the comic reader: a chapter's title (type 0), one of its page images (type 1), or
 * the button that goes on to the next chapter (type 4; nextChapterId null after the last one).
 */
public class CartoonPage {

    public static final int TYPE_TITLE = 0;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_NEXT = 4;

    public final int type;
    public final String chapterId;
    public final String text;
    public final String imageUrl;
    public final String nextChapterId;

    public CartoonPage(int type, String chapterId, String text, String imageUrl, String nextChapterId) {
        this.type = type;
        this.chapterId = chapterId;
        this.text = text;
        this.imageUrl = imageUrl;
        this.nextChapterId = nextChapterId;
    }
}
