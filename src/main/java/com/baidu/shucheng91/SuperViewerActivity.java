package com.baidu.shucheng91;

/**
 * The base of the book viewers (text reader, magazine, comic charge screens): a BaseActivity that
 * the viewers share.
 */
public class SuperViewerActivity extends BaseActivity {
}
