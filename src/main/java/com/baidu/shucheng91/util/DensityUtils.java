package com.baidu.shucheng91.util;

/** The name part of the callers use for {@link Utils}: the same helpers under another name. */
public class DensityUtils extends Utils {
}
