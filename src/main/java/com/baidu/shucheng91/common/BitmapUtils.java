package com.baidu.shucheng91.common;

/** The name part of the callers use for {@link BitmapUtil}. */
public class BitmapUtils extends BitmapUtil {
}
