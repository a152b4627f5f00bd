package com.baidu.shucheng91.download;

/** The name part of the callers use for {@link NetworkUtils}. */
public class NetworkUtil extends NetworkUtils {
}
