package com.baidu.shucheng.setting.popupmenu;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.SeekBar;

import com.baidu.pandareader.engine.config.callback.ReadSettingListener;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.setting.ReaderSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReadSettingPopupMenuTest {

    @Test
    public void theIndentIsKeptAndASpacingMoveReachesTheReader() {
        Activity reader = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> heard = new ArrayList<>();
        ReadSettingPopupMenu menu = new ReadSettingPopupMenu(reader, ReadSettingPopupMenu.MODE_DRAG);
        menu.setListener(new ReadSettingListener() {
            @Override
            public void onSettingChanged(int setting) {
                heard.add("setting " + setting + " " + ReaderSettings.isFirstLineIndent());
            }

            @Override
            public void onHSpaceChanged(int value) {
                heard.add("h " + value);
            }

            @Override
            public void onVSpaceChanged(int value) {
                heard.add("v " + value);
            }

            @Override
            public void onParagraphSpaceChanged(int value) {
                heard.add("paragraph " + value);
            }

            @Override
            public void onTopBottomPaddingChanged(int value) {
                heard.add("top " + value);
            }

            @Override
            public void onLeftRightPaddingChanged(int value) {
                heard.add("side " + value);
            }
        });
        boolean indent = ReaderSettings.isFirstLineIndent();
        menu.show();

        menu.findViewById(R.id.read_setting_indent).performClick();
        ((SeekBar) menu.findViewById(R.id.read_setting_paragraph_bar)).setProgress(7);

        assertEquals(!indent, ReaderSettings.isFirstLineIndent());
        assertEquals("[setting " + ReadSettingListener.FIRST_LINE_INDENT + " " + !indent + ", paragraph 7]", heard.toString());
    }
}
