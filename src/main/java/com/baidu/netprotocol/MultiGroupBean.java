package com.baidu.netprotocol;

/**
 * The batch-download offer of a comic (chapter groups with their prices and the reader's balance)
 * that the download pop-up shows and hands to DownloadCallback.onConfirm before a download.
 */
public class MultiGroupBean {
}
