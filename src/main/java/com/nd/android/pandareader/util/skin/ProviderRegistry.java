package com.nd.android.pandareader.util.skin;

import android.view.View;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/** Views registered under a type, and the skin applied to views through the SkinManager. */
public class ProviderRegistry {

    private static final ProviderRegistry INSTANCE = new ProviderRegistry();

    private final Map<Class<?>, WeakReference<View>> views = new HashMap<>();

    public static ProviderRegistry getInstance() {
        return INSTANCE;
    }

    /** Keeps the view under the type; the skin is applied to it at once. */
    public void register(Class<?> type, View view) {
        synchronized (views) {
            views.put(type, new WeakReference<>(view));
        }
        SkinManager.getInstance().applySkin(view);
    }

    public View getView(Class<?> type) {
        synchronized (views) {
            WeakReference<View> ref = views.get(type);
            return ref != null ? ref.get() : null;
        }
    }

    public void apply(View view, int flags, boolean pressed) {
        SkinManager.getInstance().applySkin(view);
    }

    public void applyStyle(View view, int flags, boolean pressed) {
        SkinManager.getInstance().applySkin(view);
    }

    public void applyStyle(View view, boolean pressed) {
        SkinManager.getInstance().applySkin(view);
    }

    public void applyTextStyle(View view, boolean pressed) {
        SkinManager.getInstance().applySkin(view);
    }
}
