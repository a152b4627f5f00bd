package com.baidu.netprotocol;

import java.io.Serializable;
import java.util.List;

/**
 * A book bundle (the book detail's combination book, bcid): its title and its books, each with its
 * own price in coins and whether the signed-in user owns it already.
 */
public class CombinationBookBean implements Serializable {

    private String title;
    private List<CombinationBook> books;

    public String getTitle() {
        return title;
    }

    public List<CombinationBook> getBooks() {
        return books;
    }

    public static class CombinationBook implements Serializable {
        private String bookid;
        private String bookname;
        private String authorname;
        private String bookdesc;
        private String frontcover;
        private int price;
        private boolean bought;

        public String getBookid() {
            return bookid;
        }

        public String getBookname() {
            return bookname;
        }

        public String getAuthorname() {
            return authorname;
        }

        public String getBookdesc() {
            return bookdesc;
        }

        public String getFrontcover() {
            return frontcover;
        }

        /** The price in coins. */
        public int getPrice() {
            return price;
        }

        public boolean isBought() {
            return bought;
        }
    }
}
