/*
 * Checked exception with no message or cause, extending Exception directly.
 */
package com.baidu.shucheng.reader.error;

public class ReaderIoException extends Exception {

}
