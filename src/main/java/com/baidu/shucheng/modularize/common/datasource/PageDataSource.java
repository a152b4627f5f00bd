package com.baidu.shucheng.modularize.common.datasource;

/** Where a module page gets its cards from: the URL of a page's cards. */
public interface PageDataSource {

    String getPageUrl(String pageId);
}
