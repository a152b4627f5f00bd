package com.nd.android.pandareader.util.theme;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.baidu.shucheng91.ApplicationInit;

import java.util.Collections;
import java.util.List;

/**
 * Colours and drawables of the current skin, looked up by resource name. The app has one skin, its
 * own resources ("default").
 */
public class ThemeUtil {

    private static final String DEFAULT_SKIN = "default";

    private static int id(String name, String type) {
        Context context = ApplicationInit.baseContext;
        return context == null || name == null ? 0 : context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /** The colour resource of the name; transparent when there is none. */
    public static int getColor(String name) {
        int id = id(name, "color");
        return id == 0 ? Color.TRANSPARENT : ApplicationInit.baseContext.getResources().getColor(id);
    }

    /** The drawable resource of the name (a colour resource becomes a colour drawable); null when none. */
    public static Drawable getDrawable(String name) {
        int id = id(name, "drawable");
        if (id == 0) {
            id = id(name, "color");
        }
        return id == 0 ? null : ApplicationInit.baseContext.getResources().getDrawable(id);
    }

    /** Gives the view the skin's drawable of the name; the view keeps its own when there is none. */
    public static void setViewBackground(View view, String name) {
        Drawable drawable = getDrawable(name);
        if (view != null && drawable != null) {
            view.setBackground(drawable);
        }
    }

    public static void applyBackground(View view, String name) {
        setViewBackground(view, name);
    }

    public static List<String> getSkinNames() {
        return Collections.singletonList(DEFAULT_SKIN);
    }

    public static int getSkinCount() {
        return getSkinNames().size();
    }

    public static int getCurrentSkinIndex() {
        return 0;
    }

    public static String getCurrentSkinName() {
        return DEFAULT_SKIN;
    }
}
