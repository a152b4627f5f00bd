package com.baidu.shucheng.util;

/** The name part of the callers use for {@link NotchUtils}. */
public class NotchScreenUtils extends NotchUtils {
}
