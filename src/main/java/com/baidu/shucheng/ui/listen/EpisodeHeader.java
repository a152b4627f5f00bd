package com.baidu.shucheng.ui.listen;

/** The head row of the episode list: the episode count text and the order (0 ascending, 1 descending). */
class EpisodeHeader {

    private final String countText;
    private int order;

    EpisodeHeader(String countText) {
        this.countText = countText;
    }

    String getCountText() {
        return countText;
    }

    int getOrder() {
        return order;
    }

    void setOrder(int order) {
        this.order = order;
    }
}
