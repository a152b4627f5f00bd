package com.baidu.shucheng91.util;

/** The name part of the callers use for {@link Utils} (soft input). */
public class InputMethodUtils extends Utils {
}
