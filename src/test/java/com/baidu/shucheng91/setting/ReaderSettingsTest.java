/*
 * Checks that ReaderSettings.reset returns format type, page turning, padding and font size to
 * their defaults while leaving shelf mode as it was set.
 */
package com.baidu.shucheng91.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReaderSettingsTest {

    @Test
    public void resetGivesCachedValuesTheirDefaultsAndKeepsTheShelfMode() {
        ReaderSettings.setFormatType(1);
        ReaderSettings.setPageTurningMode(0);
        ReaderSettings.setCustomizedLeftRightPadding(30);
        ReaderSettings.setShelfMode(false);
        ReaderSettings.setFontSize(70);

        ReaderSettings.getInstance().reset();

        // The defaults after reset are format 3, page turning mode 1 without simulated turning,
        // and 18 for both padding and font size.
        assertEquals(3, ReaderSettings.getFormatType());
        assertEquals(1, ReaderSettings.getPageTurningMode());
        assertFalse(ReaderSettings.isSimulatedPageTurn());
        assertEquals(18, ReaderSettings.getCustomizedLeftRightPadding());
        assertEquals(18, ReaderSettings.getFontSize());
        assertFalse(ReaderSettings.isShelfMode());
        // Shelf mode is set back to true once checked, so the false set above does not reach later
        // tests.
        ReaderSettings.setShelfMode(true);
    }
}
