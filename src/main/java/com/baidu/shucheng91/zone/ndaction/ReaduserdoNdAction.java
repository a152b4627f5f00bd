/*
 * Carries out a user action named by the readuserdo_type parameter. doWebAction checks that the
 * type is a non-empty integer string and decides whether a login check comes first. executeUserDo
 * then opens a chapter list, sends a request through DataPullover, or starts the search filter
 * screen. Before opening a chapter list, it reads the book's purchase status and saved reading
 * position from local stores. Network replies go to UserDoCallback or GiftCallback and login
 * results to AccountCheckCallback, each built with this instance.
 */
package com.baidu.shucheng91.zone.ndaction;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.baidu.netprotocol.NdActionData;
import com.baidu.netprotocol.NdDataConst;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.common.ToastHelper;
import com.baidu.shucheng91.common.UrlBuilder;
import com.baidu.shucheng91.common.db.BookStatusDao;
import com.baidu.shucheng91.common.data.DataPullover;
import com.baidu.shucheng91.favorite.FavoriteDao;
import com.baidu.shucheng91.util.DisplayUtil;
import com.baidu.shucheng91.zone.SearchFilterActivity;
import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng91.zone.novelzone.ChapterInfo;
import com.baidu.shucheng91.zone.novelzone.ROChapterActivity;
import com.baidu.shucheng91.zone.novelzone.TROChapterActivity;
import com.nd.android.pandareaderlib.util.LogUtil;

import lib.device.info.util.DeviceInfo;

public class ReaduserdoNdAction extends ActionType {

    ActionListener userDoListener;

    @Override
    public int doWebAction(WebView webView, NdAction ndAction, NdActionHandler handler) {

        super.doWebAction(webView, ndAction, handler);

        Activity activity = getActivity();

        // The enum is derived before the emptiness check. The string must also parse as an
        // integer, so "3" passes while "" or "abc" makes the method return -1.
        String readuserdo_type = ndAction.getParam("readuserdo_type");
        NdDataConst.FrameUserDoType userDoType = NdDataConst.FrameUserDoType.toFrameUserDoType(readuserdo_type);

        if (TextUtils.isEmpty(readuserdo_type)) {
            return -1;
        }
        try {
            // The parse serves only as validation and its result is discarded.
            Integer.valueOf(readuserdo_type);
        } catch (Exception e) {
            LogUtil.trace(e);
            return -1;
        }

        //是否需要登录
        boolean needLogin = userDoType != NdDataConst.FrameUserDoType.CHAPTER
                && userDoType != NdDataConst.FrameUserDoType.BATCH
                && userDoType != NdDataConst.FrameUserDoType.SEND_GIFT
                && userDoType != NdDataConst.FrameUserDoType.PYH
                && userDoType != NdDataConst.FrameUserDoType.SEARCH_FILTER;

        // Chapter, batch, gift, PYH and search-filter types skip the login check. Every other
        // type, including flower, egg, commend and auto-pay, goes through AccountCheckCallback,
        // which is given the activity, action, type and handler.
        if (needLogin) {
            AccountManager.getInstance().checkLogin(activity, new AccountCheckCallback(this, activity, ndAction, userDoType, handler));
        } else {
            executeUserDo(activity, ndAction, userDoType, handler);
        }

        return 0;
    }

    void executeUserDo(Activity activity, NdAction ndAction, NdDataConst.FrameUserDoType userDoType, NdActionHandler handler) {
        // The readuserdo_url parameter is the base URL for the request and search-filter types;
        // chapter types read it again inside openChapter.
        String url = ndAction.getParam("readuserdo_url");

        switch (userDoType) {
            case CHAPTER:
                openChapter(ndAction, false);
                break;
            case BATCH:
                openChapter(ndAction, true);
                break;
			case AUTO_PAY:
				// The auto_action_url parameter is appended directly to the base URL with no
				// separator, so the two parameters must join into one valid URL.
				String actionUrl = url + ndAction.getParam("auto_action_url");
				requestUserDo(userDoType, actionUrl, handler);
				break;
            case FLOWER:
            case EGG:
            case COMMEND:
            case PYH_COMMEND:
                // These types send the base URL unchanged, and UserDoCallback receives the type
                // and handler for the reply.
                requestUserDo(userDoType, url, handler);
                break;
            case SEND_GIFT:
				// The sending notice is shown 130dp from its anchor only when an activity exists;
				// the request below goes out either way.
				if (activity != null) {
					String message = activity.getString(R.string.readuserdo_gift_sending);
					ToastHelper.show(message, 1, 0, DisplayUtil.dp(130.0F), 0f, 0f, 0);
				}
				DataPullover puller = new DataPullover();
				// The IMEI is joined with "&", so the base URL must already contain a query
				// string.
				String sendGiftUrl = url + "&imei=" + DeviceInfo.getImei(ApplicationInit.baseContext);
				puller.pull(DataPullover.ActionType.ACT, 7001, UrlBuilder.build(sendGiftUrl), NdActionData.class, null, null, new GiftCallback(this), true);
                break;
            case SEARCH_FILTER:
                Intent intent = new Intent(activity, SearchFilterActivity.class);
                // The action's own bundle is copied, so adding "url" leaves the original
                // unchanged; with no action or bundle an empty one is used.
                Bundle bundle = ndAction != null ? ndAction.getBundle() : null;
                if (bundle != null) {
                    bundle = new Bundle(bundle);
                } else {
                    bundle = new Bundle();
                }
                bundle.putString("url", url);
                intent.putExtras(bundle);
                // The result comes back to the activity's onActivityResult under request code
                // 20414.
                activity.startActivityForResult(intent, 20414);
                break;
            default:
                break;
        }
    }

    @Override
    protected int doAction(NdAction ndAction, NdActionHandler handler, boolean fromWebView) {

        // doWebAction runs its own base handling too. Its return value, including -1 for a bad
        // type, is discarded, so this path always reports 0.
        super.doAction(ndAction, handler, fromWebView);

        doWebAction(null, ndAction, handler);

        return 0;
    }

    public void setUserDoListener(ActionListener userDoListener) {
        this.userDoListener = userDoListener;
    }

    private void requestUserDo(NdDataConst.FrameUserDoType userDoType, String url, NdActionHandler handler) {
        DataPullover puller = new DataPullover();
        puller.pull(DataPullover.ActionType.ACT, 7001, UrlBuilder.build(url), NdActionData.class, null, null, new UserDoCallback(this, userDoType, handler), true);
    }

    /**
     * Enables buying unless the stored status for bookid is 1; the DAO is closed even if the query
     * throws.
     */
    private void checkBookPurchase(NdAction ndAction) {
        if (ndAction != null) {
            ndAction.getParam("readuserdo_url");
            String bookId = ndAction.getParam("bookid");
            int purchaseStatus = 0;
            BookStatusDao bookStatusDao = new BookStatusDao();
            bookStatusDao.setContext(getActivity());
            try {
                purchaseStatus = bookStatusDao.getStatus(bookId);
                DisplayUtil.setBuyEnabled(purchaseStatus != 1);
            } finally {
                bookStatusDao.close();
            }
        }
    }

    /**
     * Opens TROChapterActivity for batch and ROChapterActivity otherwise. It passes the saved
     * chapter index both in the bundle and as a separate extra. Any exception, a null action
     * included, is logged and no screen opens.
     */
    private void openChapter(NdAction ndAction, boolean batch) {

        try {
            checkBookPurchase(ndAction);

            String url = ndAction.getParam("readuserdo_url");

            Class<? extends Activity> target = batch ? TROChapterActivity.class : ROChapterActivity.class;

            Intent intent = new Intent(getActivity(), target);
            String bookName = ndAction.getParam("name");
            String bookId = ndAction.getParam("bookid");
            String siteId = ndAction.getParam("siteid");
            String resType = ndAction.getParam("restype");

            //获取保存的阅读位置
            int index = getSavedChapterIndex(bookId, siteId);
            //拼凑ChapterInfo对象
            ChapterInfo chapterInfo = buildChapterInfo(url, bookName, bookId, siteId, index, resType);

            Bundle bundle = new Bundle();
            bundle.putInt("chapterIndex", index);
            bundle.putString("siteid", siteId);
            bundle.putString("bookid", bookId);
            bundle.putString("restype", resType);
            bundle.putString("chaptersurl", chapterInfo.getChaptersUrl());
            bundle.putString("bookname", chapterInfo.getBookName());
            bundle.putInt("siteFlag", 1);
            bundle.putString("from", "readuserdo");
            // The stored original URL is the user-do URL rewritten into its online reading form.
            bundle.putString("key_primeval_url", toOnlineUrl(ndAction.getUserDoUrl()));
            intent.putExtras(bundle);

            intent.putExtra("markBookId", bookId);
            intent.putExtra("chapterIndex", index);
            intent.putExtra("is_read_online", true);
            intent.putExtra("show_Content_Menu", batch);

            getActivity().startActivity(intent);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * Replaces the first "readuserdo" with "readonline" and drops the last comma-separated
     * argument, so readuserdo(a,b,c) becomes readonline(a,b). A URL without "readuserdo" is
     * returned unchanged.
     */
    private String toOnlineUrl(String url) {

        if (url.indexOf("readuserdo") != -1) {
            url = url.replaceFirst("readuserdo", "readonline");
            //去掉最后一个参数并补上结尾的“)”
            int index = url.lastIndexOf(',');
            if(index != -1){
                url = url.substring(0, index);
                url += ")";
            }
        }

        return url;
    }

    /**
     * Creates a ChapterInfo from the book id, URL, site id and name, then sets the start index; it
     * is protected so subclasses can build it differently.
     */
    protected ChapterInfo buildChapterInfo(String url, String bookName, String bookId, String siteId, int index, String resType) {
        ChapterInfo chapterInfo = ChapterInfo.create(bookId, url, siteId, bookName);
        chapterInfo.setChapterIndex(index);
        return chapterInfo;
    }

    /**
     * Returns column 9 of the first favorite row for the book and site. It returns 0 when there is
     * no row or the query throws. The cursor and the DAO are both closed in finally.
     */
    private int getSavedChapterIndex(String bookId, String siteId) {

        int index = 0;

        Cursor cursor = null;
        FavoriteDao favoriteDao = null;

        try {
            favoriteDao = new FavoriteDao();
            favoriteDao.open();
            cursor = favoriteDao.query(bookId, siteId, 0);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                index = cursor.getInt(9);
            }
        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (favoriteDao != null) {
                favoriteDao.close();
            }
        }

        return index;
    }
}
