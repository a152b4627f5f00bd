package com.baidu.shucheng91.bookshelf;

import java.io.File;

/** The tag a shelf cover view carries: its place in the shelf and its file. */
public class FileTag {
    private int position;
    private File file;

    public FileTag(int position, File file) {
        this.position = position;
        this.file = file;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }
}
