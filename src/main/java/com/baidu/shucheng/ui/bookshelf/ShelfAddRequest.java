package com.baidu.shucheng.ui.bookshelf;

/** A file to put on the shelf; autoImport records it at the end of the shelf's order. */
public class ShelfAddRequest {
    private final String path;
    private final boolean autoImport;

    private ShelfAddRequest(Builder builder) {
        this.path = builder.path;
        this.autoImport = builder.autoImport;
    }

    public String getPath() {
        return path;
    }

    public boolean isAutoImport() {
        return autoImport;
    }

    public static class Builder {
        private final String path;
        private boolean autoImport;

        public Builder(String path) {
            this.path = path;
        }

        public Builder setAutoImport(boolean autoImport) {
            this.autoImport = autoImport;
            return this;
        }

        public ShelfAddRequest build() {
            return new ShelfAddRequest(this);
        }
    }
}
