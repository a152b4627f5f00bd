package com.baidu.shucheng91;

/**
 * The base of the screens that a user can close by sliding them back.
 */
public class SlidingBackActivity extends BaseActivity {
}
