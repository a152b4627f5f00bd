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

    /** The "me" page's part of the home configuration: its game entry. */
    public static class PersonalConfig {
        public String game_url;
        public String game_icon;
        public String game_text;
    }

    private PersonalConfig ucenter_content;

    public PersonalConfig getUcenter_content() {
        return ucenter_content;
    }
}
