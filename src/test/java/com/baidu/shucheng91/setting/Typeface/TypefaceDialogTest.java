/*
 * Places one .ttf file and one .txt file in the global fonts folder, opens the settings screen and
 * taps the typeface row to open TypefaceDialog. It then picks a font from the list and checks the
 * saved font name, the broadcast sent and that the dialog closes.
 */
package com.baidu.shucheng91.setting.Typeface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.setting.AppSettings;
import com.baidu.shucheng91.setting.Setting;
import com.baidu.shucheng91.setting.SettingScreens;
import com.nd.android.pandareaderlib.util.storage.StorageUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class TypefaceDialogTest {

    private final SettingScreens screens = new SettingScreens();

    @After
    public void closeScreens() {
        screens.close();
    }

    @Test
    public void choosingALocalFontSavesItAndAnnouncesIt() throws IOException {
        // The fonts folder is the storage path of the app's global fonts subpath resource.
        File fonts = new File(StorageUtils.getAbsolutePath(ApplicationInit.baseContext.getString(R.string.global_fonts_subpath)));
        fonts.mkdirs();
        // An empty file is enough to be listed; only its name is checked.
        new File(fonts, "Serif Light.ttf").createNewFile();
        new File(fonts, "notes.txt").createNewFile();

        Setting setting = screens.openSetting();
        TypefaceDialog dialog = screens.open(TypefaceDialog.class, SettingScreens.tap(setting, R.id.typeface_setting));
        ListView list = dialog.findViewById(R.id.typeface_list);
        // The test expects two rows, with row 1 being the .ttf file, saved under its name without
        // the extension.
        assertEquals(2, list.getCount());
        shadowOf(list).performItemClick(1);

        assertEquals("Serif Light", AppSettings.getTypefaceName());
        // get(0) is this test's first broadcast: the font-change announcement.
        assertEquals("action.refreshFont", shadowOf(ApplicationInit.application).getBroadcastIntents().get(0).getAction());
        assertTrue(dialog.isFinishing());
    }
}
