/*
 * Creates a panel by reflection from its class.
 */
package com.nd.android.pandareader.panel;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

/** Makes a panel of the given kind over a screen's root view. */
public final class PanelFactory {

    private PanelFactory() {
    }

    public static Panel create(Class<? extends Panel> type, Activity activity, Bundle extras, ViewGroup parent) {
        try {
            // The type needs a public (Activity, Bundle, ViewGroup) constructor. A missing one, an
            // abstract type or a constructor that throws each ends in IllegalArgumentException.
            return type.getConstructor(Activity.class, Bundle.class, ViewGroup.class).newInstance(activity, extras, parent);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("no panel " + type.getName(), e);
        }
    }
}
