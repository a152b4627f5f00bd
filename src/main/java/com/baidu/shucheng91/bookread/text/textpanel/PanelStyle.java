package com.baidu.shucheng91.bookread.text.textpanel;

import com.baidu.shucheng91.common.view.Padding;
import com.baidu.shucheng91.setting.ReaderSettings;
import com.baidu.shucheng91.util.Utils;

/**
 * The text panel's page margins from the reader's settings (the custom ones for the custom layout,
 * type 4, else 16 dp at the sides and 10 dp top and bottom).
 */
public class PanelStyle {

    public static Padding getPadding() {
        if (ReaderSettings.getFormatType() == 4) {
            int side = Utils.dipToPx(ReaderSettings.getCustomizedLeftRightPadding());
            int topBottom = Utils.dipToPx(ReaderSettings.getCustomizedTopBottomPadding());
            return new Padding(side, topBottom, side, topBottom);
        }
        return new Padding(Utils.dipToPx(16), Utils.dipToPx(10), Utils.dipToPx(16), Utils.dipToPx(10));
    }
}
