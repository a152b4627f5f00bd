package com.baidu.netprotocol;

/** The audio-book edition of the book being read aloud (the read-aloud menu's "listen" entry). */
public class SameAudioBook {
    private String book_id;

    public String getBook_id() {
        return book_id;
    }
}
