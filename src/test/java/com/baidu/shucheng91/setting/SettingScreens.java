package com.baidu.shucheng91.setting;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.baidu.shucheng91.util.ClickThrottle;
import com.baidu.shucheng91.zone.ndaction.NdActionDispatcher;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * Test set-up shared by the settings tests: the settings screen as a page opens it (the ndaction:setting() link), the
 * screens its rows start, a tap on a row, and closing all of them (call close() in @After).
 */
public final class SettingScreens {

    private final List<ActivityController<?>> opened = new ArrayList<>();

    public Setting openSetting() {
        ActivityController<Activity> caller = Robolectric.buildActivity(Activity.class).setup();
        keep(caller);
        NdActionDispatcher.dispatch(caller.get(), "ndaction:setting()", "", null, null);
        Intent started = Shadows.shadowOf(caller.get()).getNextStartedActivity();
        assertEquals(Setting.class.getName(), started.getComponent().getClassName());
        return open(Setting.class, started);
    }

    /** Builds the screen that the intent starts. */
    public <A extends Activity> A open(Class<A> type, Intent started) {
        assertEquals(type.getName(), started.getComponent().getClassName());
        return keep(Robolectric.buildActivity(type, started).setup()).get();
    }

    /** Closes the screen with the others, before those opened earlier. */
    public <C extends ActivityController<?>> C keep(C screen) {
        opened.add(0, screen);
        return screen;
    }

    /** A tap on the screen's view of that id (earlier taps forgotten): the screen it starts, or null. */
    public static Intent tap(Activity screen, int id) {
        ClickThrottle.reset();
        screen.findViewById(id).performClick();
        return Shadows.shadowOf(screen).getNextStartedActivity();
    }

    public void close() {
        for (ActivityController<?> screen : opened) {
            screen.pause().stop().destroy();
        }
        opened.clear();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
