package com.nd.android.pandareaderlib.parser.ndb.model;

/**
 * An online NDB book on the shelf: its row id, name, NDB address (path), type, date added, the
 * place read (a book's chapter, a comic's or magazine's page) and what the shelf shows of it.
 */
public class MagazineInfo {
    private String id;
    private String name;
    private String url;
    private int type;
    private String date;
    private int progress;
    private String author;
    private String coverPath;
    private String description;
    private String iconPath;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBookId() {
        return id;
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

    /** The NDB address (the url). */
    public String getPath() {
        return url;
    }

    public void setPath(String path) {
        this.url = path;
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

    /** The date added (the date). */
    public void setTime(String time) {
        this.date = time;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    /** The place read (the progress). */
    public int getChapterIndex() {
        return progress;
    }

    public void setChapterIndex(int chapterIndex) {
        this.progress = chapterIndex;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    /** Where the book is: its NDB address (the url). */
    public String getFilePath() {
        return url;
    }
}
