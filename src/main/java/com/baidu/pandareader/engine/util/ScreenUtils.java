package com.baidu.pandareader.engine.util;

import com.baidu.shucheng91.util.Utils;

/** The name part of the callers use for {@link Utils}: the same helpers under another name. */
public class ScreenUtils extends Utils {
}
