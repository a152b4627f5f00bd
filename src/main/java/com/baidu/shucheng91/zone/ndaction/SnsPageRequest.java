package com.baidu.shucheng91.zone.ndaction;

import android.content.Context;
import android.content.Intent;

import com.baidu.shucheng91.bookread.ndb.dispatch.NdbDispatcher;
import com.baidu.shucheng91.common.UrlBuilder;
import com.nd.android.pandareader.zone.ShowInfoBrowserActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens a discussion page (the "url" put in) in the app's service-page screen: the book, comic and magazine
 * discussion links (BookSnsRequest, ComicSnsRequest, MagSnsRequest).
 */
abstract class SnsPageRequest implements NdbDispatcher.Request {

    private final Map<String, String> params = new HashMap<String, String>();

    SnsPageRequest(ActionType action) {
    }

    SnsPageRequest put(String key, String value) {
        params.put(key, value);
        return this;
    }

    @Override
    public void open(Context context) {
        String url = params.get("url");
        if (url != null && url.length() > 0) {
            context.startActivity(new Intent(context, ShowInfoBrowserActivity.class).putExtra("code_visit_url", UrlBuilder.build(url)));
        }
    }
}
