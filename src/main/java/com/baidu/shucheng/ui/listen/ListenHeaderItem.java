package com.baidu.shucheng.ui.listen;

/** The head of an audio book's episode list: its title and the order shown (0 first to last, 1 reversed). */
public class ListenHeaderItem {

    private final String title;
    private int order;

    public ListenHeaderItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
