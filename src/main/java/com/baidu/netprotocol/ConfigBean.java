package com.baidu.netprotocol;

/**
 * The home configuration's entries as the screens read them. NavConfig: one tab of the book
 * store (its title and the module page it shows).
 */
public class ConfigBean {

    public static class NavConfig {
        public String title;
        public String pageId;
    }
}
