package com.baidu.netprotocol;

/**
 * The book service's answer to a share report: the message to show.
 */
public class ShareResultEntity {

    private String message;

    public String getMessage() {
        return message;
    }
}
