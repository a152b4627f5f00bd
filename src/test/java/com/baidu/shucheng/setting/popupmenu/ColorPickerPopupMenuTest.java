package com.baidu.shucheng.setting.popupmenu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.shucheng91.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import lib.reader.core.style.color.ColorSettings;

@RunWith(RobolectricTestRunner.class)
public class ColorPickerPopupMenuTest {

    @Test
    public void aPickedDayBackgroundIsKeptAndReachesTheReader() {
        Activity reader = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> colours = new ArrayList<>();
        ColorPickerPopupMenu menu = new ColorPickerPopupMenu(reader);
        menu.setColorChangeListener(colours::add);
        menu.setupPicker(true, true);
        menu.show();
        View picker = menu.findViewById(R.id.color_picker_view);
        picker.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        picker.layout(0, 0, 400, 300);

        long now = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));

        assertEquals(1, colours.size());
        assertNotEquals(0, (int) colours.get(0));
        assertEquals((int) colours.get(0), ColorSettings.getBackgroundColor(true));
        assertEquals(0, ColorSettings.getTextColor(true));
        assertEquals(0.5f, ColorSettings.getBackgroundHsv(true)[2], 0.001f);

        menu.findViewById(R.id.reset_color_button).performClick();
        assertEquals(0, ColorSettings.getBackgroundColor(true));
        assertArrayEquals(new float[] {0.5f, 0.5f, 0.5f}, ColorSettings.getBackgroundHsv(true), 0.001f);
    }
}
