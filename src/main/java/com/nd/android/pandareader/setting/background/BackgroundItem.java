package com.nd.android.pandareader.setting.background;

import java.io.Serializable;

/**
 * One reading background of the picker: an image from the app's assets (type 1, by its path) or a
 * plain colour (type 2).
 */
public class BackgroundItem implements Serializable {

    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_COLOR = 2;

    private final int type;
    private final String imagePath;
    private final int color;

    public BackgroundItem(int type, String imagePath, int color) {
        this.type = type;
        this.imagePath = imagePath;
        this.color = color;
    }

    public int getType() {
        return type;
    }

    public String getImagePath() {
        return imagePath;
    }

    public int getColor() {
        return color;
    }
}
