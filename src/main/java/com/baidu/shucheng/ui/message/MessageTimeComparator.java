package com.baidu.shucheng.ui.message;

import com.baidu.netprotocol.MessageDetail;
import com.baidu.shucheng91.util.Utils;

import java.util.Comparator;

/**
 * Orders chat messages oldest first by create_time ("yyyy-MM-dd HH:mm:ss"), then by id.
 */
public class MessageTimeComparator implements Comparator<MessageDetail> {

    @Override
    public int compare(MessageDetail a, MessageDetail b) {
        int byTime = Long.compare(Utils.parseTime(a.getCreate_time()), Utils.parseTime(b.getCreate_time()));
        return byTime != 0 ? byTime : Long.compare(a.getId(), b.getId());
    }
}
