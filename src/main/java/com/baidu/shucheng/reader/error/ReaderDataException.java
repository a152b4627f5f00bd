package com.baidu.shucheng.reader.error;

/**
 * 读取数据异常
 *
 */
public class ReaderDataException extends Exception {

}
