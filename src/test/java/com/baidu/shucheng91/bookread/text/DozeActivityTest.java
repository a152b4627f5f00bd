/*
 * Checks the battery-optimization screen opened from the settings screen's doze item. Its button
 * asks the system for the exemption until the app holds it; after that the label changes and the
 * view ml is gone.
 */
package com.baidu.shucheng91.bookread.text;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import com.baidu.shucheng91.R;
import com.baidu.shucheng91.setting.Setting;
import com.baidu.shucheng91.setting.SettingScreens;
import com.baidu.shucheng91.util.ClickThrottle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DozeActivityTest {

    private final SettingScreens screens = new SettingScreens();

    @After
    public void closeScreens() {
        screens.close();
    }

    @Test
    public void asksForTheExemptionUntilTheAppHasIt() {
        Setting setting = screens.openSetting();
        ActivityController<DozeActivity> controller = screens.keep(
                Robolectric.buildActivity(DozeActivity.class, SettingScreens.tap(setting, R.id.doze)).setup());
        DozeActivity doze = controller.get();
        Button main = doze.findViewById(R.id.mk);
        assertEquals(doze.getString(R.string.rv), main.getText().toString());

        ClickThrottle.reset();
        main.performClick();
        // The tap starts the system's ignore-battery-optimizations request rather than changing
        // anything itself.
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, shadowOf(doze).getNextStartedActivity().getAction());

        PowerManager power = (PowerManager) RuntimeEnvironment.getApplication().getSystemService(Activity.POWER_SERVICE);
        // Grants the exemption through the shadow power manager, as if the user had accepted the
        // system request.
        shadowOf(power).setIgnoringBatteryOptimizations(doze.getPackageName(), true);
        // Pausing and resuming lets the screen re-check the exemption, as it would on returning
        // from the system request.
        controller.pause().resume();
        assertEquals(doze.getString(R.string.dz), main.getText().toString());
        assertEquals(View.GONE, doze.findViewById(R.id.ml).getVisibility());
    }
}
