/*
 * Reader error whose message joins msg and extra with a comma, e.g. "open failed, a.txt".
 */
package com.baidu.shucheng.reader.error;

public class ReaderMessageException extends ReaderException {

    public ReaderMessageException(String msg, String extra) {
        super(msg + ", " + extra);
    }

    public ReaderMessageException(String msg, String extra, Throwable cause) {
        super(msg + ", " + extra, cause);
    }

}
