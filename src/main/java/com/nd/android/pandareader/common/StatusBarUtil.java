package com.nd.android.pandareader.common;

import com.baidu.shucheng91.util.ImmersiveHelper;

/** The name part of the callers use for {@link ImmersiveHelper} (status bar height and look). */
public class StatusBarUtil extends ImmersiveHelper {
}
