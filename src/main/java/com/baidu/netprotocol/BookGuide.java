package com.baidu.netprotocol;

/**
 * A guide the purchase page offers (type 1 batch buy, 2 membership, other: an activity page with
 * its link and activity id).
 */
public class BookGuide {
    private int type;
    private String link;
    private String activity_id;

    public int getType() {
        return type;
    }

    public String getLink() {
        return link;
    }

    public String getActivity_id() {
        return activity_id;
    }
}
