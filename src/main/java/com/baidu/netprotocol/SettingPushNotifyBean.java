package com.baidu.netprotocol;

import com.google.gson.Gson;

/**
 * The four push switches as the server stores them: 1 is on, 0 is off. A new bean has every
 * switch on, as ReaderSettings has before the first sync.
 */
public class SettingPushNotifyBean {
    private int book_update = 1;
    private int not_disturb = 1;
    private int welfare = 1;
    private int activity = 1;

    /**
     * Returns null when the JSON cannot be parsed.
     */
    public static SettingPushNotifyBean getIns(String json) {
        try {
            return new Gson().fromJson(json, SettingPushNotifyBean.class);
        } catch (Exception e) {
            return null;
        }
    }

    public boolean getBook_update() {
        return book_update == 1;
    }

    public boolean getNot_disturb() {
        return not_disturb == 1;
    }

    public boolean getWelfare() {
        return welfare == 1;
    }

    public boolean getActivity() {
        return activity == 1;
    }
}
