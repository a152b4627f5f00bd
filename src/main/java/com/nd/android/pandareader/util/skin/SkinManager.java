package com.nd.android.pandareader.util.skin;

import android.graphics.ColorFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Applies the current skin to views. The app has one skin, its own resources, which puts no colour
 * filter over views: applying it clears any filter a view holds.
 */
public class SkinManager {

    private static final SkinManager INSTANCE = new SkinManager();

    public static SkinManager getInstance() {
        return INSTANCE;
    }

    /** The current skin's colour filter; null for the built-in skin. */
    public ColorFilter getColorFilter() {
        return null;
    }

    /** Applies the skin to every Skinnable view in the tree. */
    public void applySkin(View root) {
        applySkinByType(Skinnable.class, root);
    }

    /** Applies the skin to every view of the type in the tree. */
    public void applySkinByType(Class<?> type, View root) {
        if (root == null || type == null) {
            return;
        }
        if (type.isInstance(root) && root instanceof Skinnable) {
            ((Skinnable) root).setColorFilter(getColorFilter());
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                applySkinByType(type, group.getChildAt(i));
            }
        }
    }

    public void applyImageSkin(View view, boolean pressed) {
        if (view instanceof ImageView) {
            ((ImageView) view).setColorFilter(getColorFilter());
        } else {
            applySkin(view);
        }
    }

    public void applyTitleSkin(TextView view, boolean pressed) {
        applySkin(view);
    }
}
