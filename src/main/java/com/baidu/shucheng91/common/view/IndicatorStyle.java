package com.baidu.shucheng91.common.view;

/**
 * Where a PagerLayout's indicator sits: floating over the pager's bottom, or stacked below it.
 */
public enum IndicatorStyle {
    FLOAT, LINEARITY
}
