package com.nd.android.pandareader.zone.channel;

import java.io.Serializable;

/**
 * One reading-club channel (a PYH_BAR button of the club page): its id (the button's resID), link,
 * icon, title, the server's index and the place the reader gave it. Channels sort by that place,
 * then by the server's index.
 */
public class ChannelItem implements Serializable, Comparable<ChannelItem> {

    private static final long serialVersionUID = 1L;

    private String id;
    private String href;
    private String image;
    private String name;
    private String source;
    private String count;
    private int index;
    private int position;
    private boolean selected;
    private boolean fixed;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getResId() {
        return id;
    }

    public void setResId(String resId) {
        this.id = resId;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return name;
    }

    void setName(String name) {
        this.name = name;
    }

    public String getSource() {
        return source;
    }

    public String getCount() {
        return count;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /** A tab's place among the club's tabs (its saved position). */
    public void setStyle(int style) {
        this.position = style;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setFixed(boolean fixed) {
        this.fixed = fixed;
    }

    @Override
    public int compareTo(ChannelItem other) {
        if (position != other.position) {
            return position < other.position ? -1 : 1;
        }
        return Integer.compare(index, other.index);
    }
}
