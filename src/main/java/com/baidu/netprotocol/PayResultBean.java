package com.baidu.netprotocol;

/**
 * The server's answer to a chapter purchase, kept on the chapter's PayInfo.
 */
public class PayResultBean {
}
