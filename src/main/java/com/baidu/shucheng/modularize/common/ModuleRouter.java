package com.baidu.shucheng.modularize.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.baidu.shucheng.ui.category.CategoryActivity;
import com.baidu.shucheng.ui.rank.RankActivity;
import com.baidu.shucheng91.common.UrlBuilder;
import com.baidu.shucheng91.zone.ndaction.NdAction;

/**
 * Opens the link of a card, a book or a button. Module links
 * ({@code pandareader://action/<name>?...}): "navweb" opens the page at its "path" and
 * "bookdetail" the detail of its "bookid" (or "id", as ApiUrls' detail links name it); "rank" the
 * rankings (tab "rank_key", condition
 * "condition_key"; a ranking card's "more" link), "category" a category's books ("title", "columntype",
 * "modulename"; the store's category entries); ndaction links run their handler; any other link opens
 * as a web page (a path under the book service). The several method names are the callers' own;
 * UrlRouter, UrlManager, ProtocolDispatcher and ActivityNavigator are other names of this class.
 */
public class ModuleRouter {

    public static final String SCHEME = "pandareader://";
    static final String WEB_ACTIVITY = "com.baidu.shucheng.ui.common.CommWebViewActivity";
    static final String BOOK_DETAIL_ACTIVITY = "com.baidu.shucheng.ui.bookdetail.BookDetailActivity";

    private Object container;

    public ModuleRouter() {
    }

    /** A page's router: its cards reach the page (container) through it. */
    public ModuleRouter(Object container) {
        this.container = container;
    }

    public Object getContainer() {
        return container;
    }

    /** A link of the app's own module form. */
    public static boolean isModuleUrl(String url) {
        return url != null && url.startsWith(SCHEME);
    }

    /** A link that opens a screen of the app rather than a web page. */
    public static boolean canRoute(String url) {
        return isModuleUrl(url) || (url != null && url.startsWith(NdAction.PREFIX));
    }

    public static boolean canHandle(String url) {
        return canRoute(url);
    }

    /** Opens the link; false for an empty link or a module link that names no known screen. */
    public static boolean route(Context context, String href) {
        if (context == null || TextUtils.isEmpty(href)) {
            return false;
        }
        if (href.startsWith(NdAction.PREFIX)) {
            return NdAction.execute(context, href) >= 0;
        }
        if (isModuleUrl(href)) {
            Uri uri = Uri.parse(href);
            String name = uri.getLastPathSegment();
            if ("navweb".equals(name) && !TextUtils.isEmpty(uri.getQueryParameter("path"))) {
                return openWeb(context, UrlBuilder.build(uri.getQueryParameter("path")));
            }
            String bookId = uri.getQueryParameter(uri.getQueryParameter("bookid") != null ? "bookid" : "id");
            if ("bookdetail".equals(name) && !TextUtils.isEmpty(bookId)) {
                Intent intent = new Intent().setClassName(context, BOOK_DETAIL_ACTIVITY);
                intent.putExtra("bookId", bookId);
                return start(context, intent);
            }
            if ("rank".equals(name)) {
                RankActivity.start(context, uri.getQueryParameter(RankActivity.EXTRA_RANK_KEY),
                        uri.getQueryParameter(RankActivity.EXTRA_CONDITION_KEY));
                return true;
            }
            if ("category".equals(name) && !TextUtils.isEmpty(uri.getQueryParameter("columntype"))) {
                CategoryActivity.startCategory(context, uri.getQueryParameter("title"), uri.getQueryParameter("columntype"),
                        uri.getQueryParameter("modulename"));
                return true;
            }
            return false;
        }
        return openWeb(context, UrlBuilder.build(href));
    }

    public static boolean open(Context context, String href) {
        return route(context, href);
    }

    public static boolean openUrl(Context context, String href) {
        return route(context, href);
    }

    public static boolean openHref(Context context, String href) {
        return route(context, href);
    }

    public static boolean openLink(Context context, String href) {
        return route(context, href);
    }

    public static boolean navigate(Context context, String href) {
        return route(context, href);
    }

    public static boolean openModule(Context context, String href) {
        return route(context, href);
    }

    public static boolean openProtocol(Context context, String href) {
        return route(context, href);
    }

    public static boolean handle(Context context, String href) {
        return route(context, href);
    }

    public static boolean dispatch(Context context, String href) {
        return route(context, href);
    }

    /** The web page screen, with the URL under the "url" extra it reads. */
    private static boolean openWeb(Context context, String url) {
        Intent intent = new Intent().setClassName(context, WEB_ACTIVITY);
        intent.putExtra("url", url);
        return start(context, intent);
    }

    private static boolean start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }
}
