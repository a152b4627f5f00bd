/*
 * Holds one book's entry as package-visible fields, filled once from a Builder whose setters each
 * return the builder so calls can be chained before build(). Many setter names only forward to one
 * of five setters (name, online, new, auto-update, hidden), so several names write the same field
 * and the last call wins. After build, the item's public setters cover only autoUpdate and source.
 */
package com.baidu.shucheng.ui.bookshelf;

/**
 * A book to be put on the shelf (a download, a purchase, a gift...). It is built with
 * {@link Builder} (also written {@link BookshelfItemBuilder}) and handed to
 * {@link BookshelfManager#addBook(BookshelfItem)}.
 */
public class BookshelfItem {
    /**
     * The file path the entry is keyed by; it comes from the Builder's constructor and can be
     * replaced with setBookPath.
     */
    String path;
    String bookName;
    String bookId;
    String cover;
    String url;
    String source;
    /**
     * The flags stay false unless a builder setter set them.
     */
    boolean online;
    boolean listen;
    boolean isNew;
    boolean autoUpdate;
    boolean hidden;

    /**
     * Copies the builder's values at build time, so later calls on the same builder don't change
     * an item already built.
     */
    BookshelfItem(Builder builder) {
        path = builder.path;
        bookName = builder.bookName;
        bookId = builder.bookId;
        cover = builder.cover;
        url = builder.url;
        online = builder.online;
        listen = builder.listen;
        isNew = builder.isNew;
        autoUpdate = builder.autoUpdate;
        hidden = builder.hidden;
    }

    public String getPath() {
        return path;
    }

    public String getBookName() {
        return bookName;
    }

    public String getBookId() {
        return bookId;
    }

    public String getCover() {
        return cover;
    }

    public String getUrl() {
        return url;
    }

    public boolean isOnline() {
        return online;
    }

    /** An audio book's entry (its tap plays the book). */
    public boolean isListen() {
        return listen;
    }

    public boolean isNew() {
        return isNew;
    }

    public boolean isAutoUpdate() {
        return autoUpdate;
    }

    public boolean isHidden() {
        return hidden;
    }

    /**
     * Lets the flag change after build, for example before the item is handed to
     * BookshelfManager.addBook.
     */
    public void setAutoUpdate(boolean autoUpdate) {
        this.autoUpdate = autoUpdate;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /** Builds an item for the book file at the given path. */
    public static class Builder {
        String path;
        String bookName;
        String bookId;
        String cover;
        String url;
        boolean online;
        boolean listen;
        boolean isNew;
        boolean autoUpdate;
        boolean hidden;

        public Builder(String path) {
            // Nothing here checks the path; a null path passes through to the item.
            this.path = path;
        }

        public Builder setBookPath(String path) {
            this.path = path;
            return this;
        }

        public Builder setBookName(String name) {
            this.bookName = name;
            return this;
        }

        public Builder setTitle(String name) {
            // setTitle and setName below both forward to setBookName, so whichever of the three is
            // called last sets the name.
            return setBookName(name);
        }

        public Builder setName(String name) {
            return setBookName(name);
        }

        public Builder setBookId(String bookId) {
            this.bookId = bookId;
            return this;
        }

        public Builder setCover(String cover) {
            this.cover = cover;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        /** An online book (fetched by chapters from the book service). */
        public Builder setOnline(boolean online) {
            // setOnlineRead, setIsOnline, setNetBook, setEpub, setBought and setDownloaded all
            // forward here: setOnline(true) followed by setBought(false) leaves online false.
            this.online = online;
            return this;
        }

        public Builder setOnlineRead(boolean online) {
            return setOnline(online);
        }

        public Builder setIsOnline(boolean online) {
            return setOnline(online);
        }

        public Builder setNetBook(boolean online) {
            return setOnline(online);
        }

        /** An audio book (the shelf plays it). */
        public Builder setListen(boolean listen) {
            this.listen = listen;
            return this;
        }

        public Builder setEpub(boolean online) {
            return setOnline(online);
        }

        /** Marked as newly added on the shelf. */
        public Builder setNew(boolean isNew) {
            // setIsNew, setNewAdded, setNewBook, setAddedManually, setAddToShelf and setShelfFlag
            // all forward here, so they share one flag.
            this.isNew = isNew;
            return this;
        }

        public Builder setIsNew(boolean isNew) {
            return setNew(isNew);
        }

        public Builder setNewAdded(boolean isNew) {
            return setNew(isNew);
        }

        public Builder setNewBook(boolean isNew) {
            return setNew(isNew);
        }

        public Builder setAddedManually(boolean isNew) {
            return setNew(isNew);
        }

        public Builder setAddToShelf(boolean isNew) {
            return setNew(isNew);
        }

        public Builder setShelfFlag(boolean isNew) {
            return setNew(isNew);
        }

        /** Checked for new chapters when the shelf refreshes. */
        public Builder setAutoUpdate(boolean autoUpdate) {
            // setUpdatable, setHasUpdate, setNeedRefresh, setAutoDownload and setReportable all
            // forward here and overwrite one another.
            this.autoUpdate = autoUpdate;
            return this;
        }

        public Builder setUpdatable(boolean autoUpdate) {
            return setAutoUpdate(autoUpdate);
        }

        public Builder setHasUpdate(boolean autoUpdate) {
            return setAutoUpdate(autoUpdate);
        }

        public Builder setNeedRefresh(boolean autoUpdate) {
            return setAutoUpdate(autoUpdate);
        }

        public Builder setAutoDownload(boolean autoUpdate) {
            return setAutoUpdate(autoUpdate);
        }

        public Builder setReportable(boolean autoUpdate) {
            return setAutoUpdate(autoUpdate);
        }

        public Builder setBought(boolean online) {
            return setOnline(online);
        }

        public Builder setDownloaded(boolean online) {
            return setOnline(online);
        }

        /** Kept in the records but not shown on the shelf. */
        public Builder setHidden(boolean hidden) {
            this.hidden = hidden;
            return this;
        }

        public Builder setShowOnShelf(boolean show) {
            // Inverts its argument: setShowOnShelf(true) stores hidden = false; mixed with
            // setHidden, the last call decides.
            return setHidden(!show);
        }

        public Builder setShowInShelf(boolean show) {
            return setHidden(!show);
        }

        public BookshelfItem build() {
            // Each call makes a new item from the builder's current values, so one builder can
            // produce several items.
            return new BookshelfItem(this);
        }
    }

    /**
     * Adds only a constructor; its inherited setters still return Builder, so a chain started on
     * it carries on as a Builder.
     */
    public static class BookshelfItemBuilder extends Builder {
        public BookshelfItemBuilder(String path) {
            super(path);
        }
    }
}
