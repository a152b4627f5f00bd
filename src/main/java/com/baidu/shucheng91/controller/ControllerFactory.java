package com.baidu.shucheng91.controller;

import android.app.Activity;
import android.os.Bundle;

/**
 * Makes the page of a class for a screen: a new instance that has built its view from the
 * screen's extras; null when the class cannot be made.
 */
public class ControllerFactory {

    public static <T extends PageController> T create(Class<T> cls, Activity activity, Bundle extras) {
        T page;
        try {
            page = cls.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            return null;
        }
        page.activity = activity;
        page.onCreate(extras);
        return page;
    }
}
