package com.baidu.shucheng91.home;

import com.baidu.netprotocol.ConfigBean;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The book store's part of the home configuration: its tabs ("nav": [{title, pageId}]) and the
 * search box's hint ("search_hint"). Both are empty until the configuration has arrived.
 */
public class HomeConfigHelper {

    public static List<ConfigBean.NavConfig> getNavConfigs() {
        JsonElement nav = HomeConfig.value("nav");
        if (nav == null || !nav.isJsonArray()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(Arrays.asList(new Gson().fromJson(nav, ConfigBean.NavConfig[].class)));
    }

    public static String getSearchHint() {
        JsonElement hint = HomeConfig.value("search_hint");
        return hint == null || hint.isJsonNull() ? null : hint.getAsString();
    }
}
