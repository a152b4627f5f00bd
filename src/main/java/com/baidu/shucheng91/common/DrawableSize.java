package com.baidu.shucheng91.common;

/** A drawable's width and height in pixels (the same fields as {@link ScreenInfo}). */
public class DrawableSize extends ScreenInfo {
}
