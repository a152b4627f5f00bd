/*
 * Holds the bookshelf pop-up parsed from JSON. getIns turns away null or empty text; otherwise
 * Gson fills this bean and whichever of free_book, free_books and privilege_package the JSON
 * carries. Absent parts stay null, so callers must check them before use. Field names are read as
 * JSON keys, so names such as recevied and typ keep their exact spelling. The two setters mark a
 * book as taken on the parsed object, and the change lives only in that object.
 */
package com.baidu.netprotocol;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.List;

/**
 * The bookshelf's operation pop-up: its activity id and type, and what it offers -- a list of free
 * books (free_books), one free book (free_book), a privilege package, or a picture with a link
 * (url, or a protocol link).
 */
public class ToastDialogBean {

    private String id;
    private int type;
    private String pic;
    private String url;
    private String protocol;
    private int windowsBookType;
    /**
     * False when the JSON omits the key, because boolean fields in a Gson bean default to false.
     */
    private boolean addBookShelfType;
    private FreeBookBean free_book;
    private FreeBooksBean free_books;
    private PrivilegePackageBean privilege_package;

    public static ToastDialogBean getIns(String json) {
        // Empty text is turned away here rather than passed to Gson, so both null and "" give
        // null.
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return new Gson().fromJson(json, ToastDialogBean.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getPic() {
        return pic;
    }

    public String getUrl() {
        return url;
    }

    public String getProtocol() {
        return protocol;
    }

    public int getWindowsBookType() {
        return windowsBookType;
    }

    public boolean isAddBookShelfType() {
        return addBookShelfType;
    }

    public FreeBookBean getFree_book() {
        return free_book;
    }

    public FreeBooksBean getFree_books() {
        return free_books;
    }

    public PrivilegePackageBean getPrivilege_package() {
        return privilege_package;
    }

    public static class FreeBookBean {
        private String book_id;
        private String book_name;
        private String bookAuthor;
        private String bookFrontCover;
        private int bookType;
        private int freeType;
        private String title;
        private String subtitle;
        /**
         * This spelling is the JSON key Gson reads; changing it would leave the flag false after
         * every parse.
         */
        private boolean recevied;

        public String getBook_id() {
            return book_id;
        }

        public String getBook_name() {
            return book_name;
        }

        public String getBookAuthor() {
            return bookAuthor;
        }

        public String getBookFrontCover() {
            return bookFrontCover;
        }

        public int getBookType() {
            return bookType;
        }

        public int getFreeType() {
            return freeType;
        }

        public String getTitle() {
            return title;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public boolean isRecevied() {
            return recevied;
        }

        /**
         * Changes only this parsed instance, so a later getIns on the same JSON gives the original
         * value again.
         */
        public void setRecevied(boolean recevied) {
            this.recevied = recevied;
        }
    }

    public static class FreeBooksBean {
        private String title;
        private String subtitle;
        /**
         * An int, so a missing "limit" reads as 0.
         */
        private int limit;
        /**
         * Null when free_books has no "books" key; callers that iterate it must check for null
         * first.
         */
        private List<BooksBean> books;

        public String getTitle() {
            return title;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public int getLimit() {
            return limit;
        }

        public List<BooksBean> getBooks() {
            return books;
        }
    
        public static class BooksBean {
            private String id;
            private String name;
            private String author;
            private String desc;
            private String frontCover;
            private int typ;
            private int free_type;
            private boolean get;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getAuthor() {
                return author;
            }

            public String getDesc() {
                return desc;
            }

            public String getFrontCover() {
                return frontCover;
            }

            public int getTyp() {
                return typ;
            }

            public int getFree_type() {
                return free_type;
            }

            public boolean isGet() {
                return get;
            }

            /**
             * Like setRecevied, this changes the flag on this object only.
             */
            public void setGet(boolean get) {
                this.get = get;
            }
        }
    }

    public static class PrivilegePackageBean {
        /**
         * Parsed as a number, so a non-numeric package_id makes getIns return null for the whole
         * pop-up.
         */
        private int package_id;
        private String title;
        private String subtitle;
        private String image;

        public int getPackage_id() {
            return package_id;
        }

        public String getTitle() {
            return title;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public String getImage() {
            return image;
        }
    }
}
