package com.baidu.shucheng91.common.widget.dialog;

/**
 * How wide a CustomDialog is: each mode spans the screen's width and centres the dialog. (Callers
 * that name it DialogLayout, DialogSizes or DialogWidthType point here.)
 */
public enum DialogWidthMode {
    MATCH_SCREEN_WIDTH, MATCH_SCREEN_WIDTH_CENTER, MATCH_SCREEN_WIDTH_COMPAT
}
