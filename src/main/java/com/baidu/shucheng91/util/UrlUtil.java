package com.baidu.shucheng91.util;

/** The name part of the callers use for {@link Utils}: the same helpers under a second name. */
public class UrlUtil extends Utils {
}
