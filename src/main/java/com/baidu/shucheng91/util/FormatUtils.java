package com.baidu.shucheng91.util;

/** The name part of the callers use for {@link Utils} (number formats). */
public class FormatUtils extends Utils {
}
