package com.nd.android.pandareaderlib.util;

/** The name part of the callers use for {@link TextUtil}. */
public class StringUtils extends TextUtil {
}
