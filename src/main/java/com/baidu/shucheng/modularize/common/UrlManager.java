package com.baidu.shucheng.modularize.common;

/** Another name of ModuleRouter (its callers' own); every ModuleRouter method works through it. */
public class UrlManager extends ModuleRouter {
}
