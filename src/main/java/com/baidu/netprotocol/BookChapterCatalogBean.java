package com.baidu.netprotocol;

/**
 * A book's catalogue information as the reader menu reads it: the book's status (2 and 3: no
 * free-time notice) and its VIP and active free periods ("start|end" times).
 */
public class BookChapterCatalogBean {
    private int status;
    private String vip_time_info;
    private String active_info;

    public int getStatus() {
        return status;
    }

    public String getVipTimeInfo() {
        return vip_time_info;
    }

    public String getActiveinfo() {
        return active_info;
    }
}
