package com.baidu.pandareader.engine.bean;

/**
 * A reading record as the magazine reader fills it: its "book name" is the NDB address (the record's
 * url), its "url" the link the magazine was opened from (the record's action url), its url type the
 * link's kind and its type the book's.
 */
public class FavoriteRecord extends FavoriteBean {

    public void setBookName(String bookName) {
        super.setUrl(bookName);
    }

    @Override
    public void setUrl(String url) {
        setActionUrl(url);
    }

    public void setProgress(int percent) {
        setPercent(percent);
    }

    public void setSectionIndex(int index) {
        setPosition(index);
    }

    public void setUrlType(int type) {
        setActionType(type);
    }

    public void setType(int type) {
        setBookType(type);
    }
}
