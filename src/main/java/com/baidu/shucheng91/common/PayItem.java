package com.baidu.shucheng91.common;

/**
 * A way to pay what a purchase lacks: a recharge page (url), with its name and icon.
 */
public class PayItem {

    private final String name;
    private final String icon;
    private final String url;
    private final boolean selected;
    private final int type;

    public PayItem(String name, String icon, String url, boolean selected, int type) {
        this.name = name;
        this.icon = icon;
        this.url = url;
        this.selected = selected;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getUrl() {
        return url;
    }

    public boolean isSelected() {
        return selected;
    }

    public int getType() {
        return type;
    }
}
