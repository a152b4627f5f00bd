package com.baidu.shucheng91.common;

import com.baidu.shucheng91.util.Utils;

import java.util.Map;

/** Reads the parameters of an action's url (a readonline link's book page: id, name, siteid). */
public class ActionParser {

    private final Map<String, String> params;

    private ActionParser(Map<String, String> params) {
        this.params = params;
    }

    public static ActionParser parse(String url) {
        return new ActionParser(Utils.parseUrlParams(url == null ? "" : url));
    }

    /** The "name" parameter, null when the url has none. */
    public String getName() {
        return params.get("name");
    }
}
