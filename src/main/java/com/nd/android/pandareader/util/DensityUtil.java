package com.nd.android.pandareader.util;

import com.baidu.shucheng91.util.Utils;

/** The name part of the callers use for {@link Utils}: the same helpers under another name. */
public class DensityUtil extends Utils {
}
