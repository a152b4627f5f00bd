package com.baidu.shucheng.modularize.common.datasource;

import android.text.TextUtils;

import com.baidu.shucheng91.common.UrlBuilder;

/**
 * The plain source: the book service's page of cards, with the given extra query (or none).
 */
public class EmptyPageDataSource implements PageDataSource {

    private final String extraQuery;

    public EmptyPageDataSource(String extraQuery) {
        this.extraQuery = extraQuery;
    }

    @Override
    public String getPageUrl(String pageId) {
        String url = UrlBuilder.getModulePageUrl(pageId);
        return TextUtils.isEmpty(extraQuery) ? url : url + "&" + extraQuery;
    }
}
