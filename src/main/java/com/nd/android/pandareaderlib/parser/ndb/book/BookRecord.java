package com.nd.android.pandareaderlib.parser.ndb.book;

/** An online NDB book on the shelf: its row id, name, NDB address, type, date added and page read. */
public class BookRecord {
    private String id;
    private String name;
    private String url;
    private int type;
    private String date;
    private int progress;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    /** The NDB address (the url). */
    public String getPath() {
        return url;
    }

    public void setPath(String path) {
        this.url = path;
    }

    /** The date added (the date). */
    public void setTime(String time) {
        this.date = time;
    }

    /** The place read: a book's chapter, a comic's or magazine's page (the progress). */
    public int getChapterIndex() {
        return progress;
    }
}
