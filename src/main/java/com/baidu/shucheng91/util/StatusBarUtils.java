package com.baidu.shucheng91.util;

/** The name part of the callers use for {@link ImmersiveHelper}. */
public class StatusBarUtils extends ImmersiveHelper {
}
