package com.baidu.shucheng91.common.view;

/**
 * The indicator under a PagerLayout: plain dots, or the advanced numbered circles.
 */
public enum IndicatorType {
    NORMAL, ADVANCED
}
