/*
 * Abstract checked base; its package-private constructors limit subclasses to this package.
 */
package com.baidu.shucheng.reader.error;

public abstract class ReaderException extends Exception {
    ReaderException(String msg) {
        super(msg);
    }

    ReaderException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
