package com.baidu.shucheng91.common;

/** The name part of the callers use for {@link ToastUtil}: the same toasts under a second name. */
public class ToastHelper extends ToastUtil {
}
