package com.baidu.netprotocol;

import java.io.Serializable;

/** The readers who support a book most (the detail page's "heroes"). */
public class BookHeroesBean implements Serializable {

    public static class UserInfo implements Serializable {
        private String userId;
        private String nick;

        public String getUserId() {
            return userId;
        }

        public String getNick() {
            return nick;
        }
    }
}
