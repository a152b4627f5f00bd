/*
 * Holds the three read-aloud switches, built either from values a caller passes to the constructor
 * or from server JSON through getIns.
 */
package com.baidu.netprotocol;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/** The server's read-aloud switches: read_switch, show_switch and auto_switch (0 off, 1 on). */
public class TtsConfigBean {

    private int read_switch;
    private int show_switch;
    private int auto_switch;

    public TtsConfigBean(int readSwitch, int showSwitch, int autoSwitch) {
        read_switch = readSwitch;
        show_switch = showSwitch;
        auto_switch = autoSwitch;
    }

    public static TtsConfigBean getIns(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            // Gson fills the fields from keys with the same names; a switch the JSON leaves out
            // stays 0, which the class comment reads as off.
            return new Gson().fromJson(json, TtsConfigBean.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public int getRead_switch() {
        return read_switch;
    }

    public int getShow_switch() {
        return show_switch;
    }

    public int getAuto_switch() {
        return auto_switch;
    }
}
