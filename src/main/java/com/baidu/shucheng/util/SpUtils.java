package com.baidu.shucheng.util;

/** The name part of the callers use for {@link ReadStateStore}. */
public class SpUtils extends ReadStateStore {
}
