package com.baidu.shucheng91.common;

/** The name part of the callers use for {@link DrawableUtils}. */
public class DrawableUtil extends DrawableUtils {
}
