package com.baidu.netprotocol;

/** The service's answer about a book's audio-book edition (none: null). */
public class SameAudioBookBean {
    private SameAudioBook same_audio;

    public SameAudioBook getSame_audio() {
        return same_audio;
    }
}
