/*
 * Handles a web action whose numeric readuserdo_type parameter picks one of many user operations
 * on a book. Some operations go straight to the server through DataPullover with a callback object
 * holding this action. Others open a comment, reward, ticket, hasten or reply screen for a result
 * and register a matching callback, while CHAPTER and BATCH open a chapter list screen.
 * openChapter reads the saved chapter position from the favorites store and rewrites the action
 * URL into a readonline form for that screen. The static updateBookStatus parses id and restype
 * out of a query string and stores the book's new action state.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.R;
import com.nd.android.pandareader.bookread.book.Book;
import com.nd.android.pandareader.bookread.text.CommentActivity;
import com.nd.android.pandareader.bookread.text.HastenActivity;
import com.nd.android.pandareader.bookread.text.ReWardActivity;
import com.nd.android.pandareader.bookread.text.ReplyCommentActivity;
import com.nd.android.pandareader.bookread.text.TicketActivity;
import com.nd.android.pandareader.common.ActionCallbacks;
import com.nd.android.pandareader.common.StringCodec;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.common.net.DataPullover;
import com.nd.android.pandareader.common.net.PulloverType;
import com.nd.android.pandareader.favorite.FavoriteDao;
import com.nd.android.pandareader.http.ParamEncoder;
import com.nd.android.pandareader.http.ParamPair;
import com.nd.android.pandareader.util.DensityUtil;
import com.nd.android.pandareader.zone.PyhDetailActivity;
import com.nd.android.pandareader.zone.novelzone.ChapterList;
import com.nd.android.pandareader.zone.novelzone.ROChapterActivity;
import com.nd.android.pandareader.zone.novelzone.TROChapterActivity;
import com.nd.android.pandareader.zone.state.BookStatusManager;
import com.nd.android.pandareaderlib.parser.ndb.DeviceInfo;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.baidu.netprotocol.NdActionData;
import com.baidu.netprotocol.NdDataConst.FrameUserDoType;

import java.net.URLDecoder;

/**
 * Registered under the name readuserdo, the same keyword openChapter replaces when it rewrites the
 * action URL.
 */
public class ReaduserdoNdAction extends BaseNdAction {

    /**
     * Supplied through setListener and null until that is called.
     */
    ActionListener listener;

    /**
     * Returns the value in column index 9 of the first favorites row for bookId, or 0 when there
     * is no row or the query throws. The cursor and the store are closed in finally even on
     * failure, and exceptions are logged rather than passed on.
     */
    private static int getChapterIndex(final String bookId) {
        int chapterIndex = 0;
        FavoriteDao favoriteDao = null;
        Cursor cursor = null;
        try {
            favoriteDao = new FavoriteDao();
            favoriteDao.open();
            cursor = favoriteDao.queryByBookId(bookId);
            if (cursor != null && cursor.getCount() > 0) {
                // If several rows share the book id, only the first one counts.
                cursor.moveToFirst();
                chapterIndex = cursor.getInt(9);
            }
        } catch (Exception ex) {
            ErrorLogger.error(ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (favoriteDao != null) {
                favoriteDao.close();
            }
        }
        return chapterIndex;
    }

    // Reads id and restype from the query string and records the book's new action state
    static void updateBookStatus(final NdActionData data, final String params) {
        // Does nothing unless data is present and its resultState is exactly 10000.
        if (data != null && data.resultState == 10000) {
            Book book = new Book();
            if (!TextUtils.isEmpty(params)) {
                ErrorLogger.debug("split" + params);
                // Splits on & and matches keys case-insensitively. For id=ab%20c&RESTYPE=3 the id
                // becomes "ab c" and the resource type 3; other keys are ignored, and a repeated
                // key keeps its last value.
                String[] pairs = params.split("&");
                int length = pairs.length;
                for (int i = 0; i < length; i++) {
                    if (pairs[i].toLowerCase().startsWith("id=")) {
                        book.setId(URLDecoder.decode(pairs[i].substring(3)));
                    } else if (pairs[i].toLowerCase().startsWith("restype=")) {
                        // The restype value must parse as an integer, because Integer.valueOf
                        // throws otherwise and nothing here catches it.
                        book.setResType(Integer.valueOf(pairs[i].substring(8)).intValue());
                    }
                }
                book.setUrlParams(params);
            }
            // The stored state is 1 when the response marks a new status and 0 otherwise. Without
            // params, the update uses whatever id and type a fresh Book holds.
            if (data.isActionNewStatus) {
                BookStatusManager.getInstance().update(book.getId(), book.getResType(), 1);
            } else {
                BookStatusManager.getInstance().update(book.getId(), book.getResType(), 0);
            }
        }
    }

    /**
     * Sends an ACT request with code 7001 to the encoded path. The reply goes to a UserDoCallback
     * built from this action, the operation type and the unencoded path.
     */
    private void sendUserDoRequest(final FrameUserDoType userDoType, final String urlPath) {
        new DataPullover().requestData(PulloverType.ACT,
            7001, StringCodec.encode(urlPath),
            NdActionData.class, null, null, new UserDoCallback(this, userDoType, urlPath), true);
    }

    /**
     * Opens TROChapterActivity when show_Content_Menu is true (BATCH) and ROChapterActivity
     * otherwise (CHAPTER). A book with no favorites row opens at chapter 0. Any exception is
     * logged, and no screen opens.
     */
    private void openChapter(final ActionParams params, final boolean show_Content_Menu) {
        try {
            final String chapterUrl = params.getParam("readuserdo_url");
            Intent intent = null;
            if (show_Content_Menu) {
                intent = new Intent(getActivity(), TROChapterActivity.class);
            } else {
                intent = new Intent(getActivity(), ROChapterActivity.class);
            }
            final String bookname = params.getParam("name");
            final String bookid = params.getParam("bookid");
            final String siteid = params.getParam("siteid");
            final int chapterIndex = getChapterIndex(bookid);
            getActivity();
            // The ChapterList built here supplies the chapters URL and book name put in the
            // bundle, and it gets the same stored chapter index.
            final ChapterList chapterList = ChapterList.create(bookid,
                chapterUrl, siteid, bookname);
            chapterList.setChapterIndex(chapterIndex);
            final Bundle bundle = new Bundle();
            bundle.putInt("chapterIndex", chapterIndex);
            bundle.putString("siteid", siteid);
            bundle.putString("bookid", bookid);
            bundle.putString("chaptersurl", chapterList.getChaptersUrl());
            bundle.putString("bookname", chapterList.getBookName());
            bundle.putInt("siteFlag", 1);
            bundle.putString("from", "readuserdo");
            // Renames readuserdo to readonline and drops the last comma-separated argument, so
            // x:readuserdo(a,b,7) becomes x:readonline(a,b). A URL without a comma is only
            // renamed, and one without readuserdo passes on unchanged.
            String primevalUrl = params.getActionUrl();
            if (primevalUrl.indexOf("readuserdo") != -1) {
                primevalUrl = primevalUrl.replaceFirst("readuserdo", "readonline");
                int index = primevalUrl.lastIndexOf(',');
                if (index != -1) {
                    primevalUrl = primevalUrl.substring(0, index) + ")";
                }
            }
            bundle.putString("key_primeval_url", primevalUrl);
            intent.putExtras(bundle);

            // The book id and chapter index also go in as direct extras beside the bundle,
            // together with the online flag and the menu flag.
            intent.putExtra("markBookId", bookid);
            intent.putExtra("chapterIndex", chapterIndex);
            intent.putExtra("is_read_online", true);
            intent.putExtra("show_Content_Menu", show_Content_Menu);
            getActivity().startActivity(intent);
        } catch (final Exception e) {
            ErrorLogger.error(e);
        }
    }

    /**
     * Returns -1 when readuserdo_type is empty or not an integer. Otherwise it returns 0, even
     * when the dispatcher check refuses and nothing is done.
     */
    @Override
    public final int handle(final WebView webView,
            final ActionParams actionParams, final ActionHandler actionHandler) {
        super.handle(webView, actionParams, actionHandler);
        final Activity context = getActivity();
        final String tp = actionParams.getParam("readuserdo_type");
        final FrameUserDoType frameUserDoType = FrameUserDoType
                .toFrameUserDoType(tp);
        if (!TextUtils.isEmpty(tp)) {
            try {
                // Parsed only as a check; the number itself is not used.
                Integer.valueOf(tp);
            } catch (final Exception ex) {
                ErrorLogger.warn(ex);
                return -1;
            }

            // these types go ahead without the dispatcher's check
            final boolean skipCheck = frameUserDoType == FrameUserDoType.CHAPTER
                    || frameUserDoType == FrameUserDoType.BATCH
                    || frameUserDoType == FrameUserDoType.SEND_GIFT
                    || frameUserDoType == FrameUserDoType.PYH;
            // Types other than the four above run only when ActionDispatcher.canPerform allows it
            // for this activity.
            if (skipCheck || ActionDispatcher.canPerform(context)) {

                final String url = actionParams.getParam("readuserdo_url");
                // stateType is joined as text, so a missing state_type parameter becomes the
                // literal null in the request path.
                final String stateType = actionParams.getParam("state_type");
                Intent intent = null;
                switch (frameUserDoType) {
                case FAVORITE:
                    sendUserDoRequest(frameUserDoType, url + "&stateType=" + stateType);
                    break;

                case FLOWER:
                case EGG:
                case COMMEND:
                    // These three types add the device IMEI on top of the state type.
                    sendUserDoRequest(frameUserDoType, url + "&stateType=" + stateType + "&imei="
                            + DeviceInfo.getImei(ApplicationInit.appContext));
                    break;
                case COMMENT:
                    intent = new Intent(context, CommentActivity.class);
                    intent.putExtra("ndAction_url",
                        actionParams.getParam("readuserdo_url"));
                    // Each screen is started for a result (0x29a here, 0x22b for the others), and
                    // its callback is registered under a fixed key after the start.
                    context.startActivityForResult(intent, 0x29a);
                    ActionCallbacks.getInstance().register("comment_callback",
                        new CommentCallback(this));
                    break;
                case REWARD:
                    intent = new Intent(context, ReWardActivity.class);
                    intent.putExtra("ndAction_url",
                        actionParams.getParam("readuserdo_url"));
                    context.startActivityForResult(intent, 0x22b);
                    // REWARD and REWARD_COMMENT share the reward_callback key but register
                    // different callback classes.
                    ActionCallbacks.getInstance().register("reward_callback",
                        new RewardCallback(this));
                    break;
                case TICKET:
                    intent = new Intent(context, TicketActivity.class);
                    intent.putExtra("ndAction_url",
                        actionParams.getParam("readuserdo_url"));
                    // The ticket and hasten screens also get the book id and resource type as raw
                    // strings.
                    intent.putExtra("bookId", actionParams.getParam("id"));
                    intent.putExtra("resType", actionParams.getParam("res_type"));
                    context.startActivityForResult(intent, 0x22b);
                    ActionCallbacks.getInstance().register("ticket_callback",
                        new TicketCallback(this));
                    break;
                case HASTEN:
                    intent = new Intent(context, HastenActivity.class);
                    intent.putExtra("ndAction_url",
                        actionParams.getParam("readuserdo_url"));
                    intent.putExtra("bookId", actionParams.getParam("id"));
                    intent.putExtra("resType", actionParams.getParam("res_type"));
                    context.startActivityForResult(intent, 0x22b);
                    ActionCallbacks.getInstance().register("hasten_callback",
                        new HastenCallback(this));
                    break;
                // CHAPTER and BATCH run the same chapter flow and differ only in the content menu
                // flag.
                case CHAPTER:
                    openChapter(actionParams, false);
                    break;
                case BATCH:
                    openChapter(actionParams, true);
                    break;
                // Both reply kinds open the same reply screen with the nick name being answered.
                case REVERT_COMMENT:
                case REVERT_REVERT:

                    intent = new Intent(context, ReplyCommentActivity.class);
                    intent.putExtra("ndAction_url",
                        actionParams.getParam("readuserdo_url"));
                    intent.putExtra("ndAction_username",
                        actionParams.getParam("nick_name"));
                    context.startActivityForResult(intent, 0x22b);
                    ActionCallbacks.getInstance().register("replay_comment_callback",
                        new ReplyCallback(this));
                    break;
                case REWARD_COMMENT:
                    intent = new Intent(context, ReWardActivity.class);
                    intent.putExtra("ndAction_url",
                        actionParams.getParam("readuserdo_url"));
                    // Uses the same screen as REWARD, but with the reward extra set to false.
                    intent.putExtra("reward", false);
                    context.startActivityForResult(intent, 0x22b);
                    ActionCallbacks.getInstance().register("reward_callback",
                        new RewardCommentCallback(this));
                    break;
                case FEEDBACK:
                    // The text comes from the parameter named conent and is posted form-encoded as
                    // content. If encoding throws, the post still goes out with a null body.
                    final String content = actionParams.getParam("conent");
                    byte[] content_data = null;
                    try {
                        content_data = ParamEncoder.encode(new ParamPair[] {new ParamPair(
                                "content", content)});
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                    new DataPullover().postData(PulloverType.ACT,
                        StringCodec.encode(url), NdActionData.class, new FeedbackCallback(this),
                        content_data);
                    break;
                // Sent to the URL as given, with no extra query parameters.
                case SGIN_IN:
                    sendUserDoRequest(frameUserDoType, url);
                    break;
                case AUTO_PAY:
                    final String postParamUrl = actionParams
                            .getParam("auto_action_url");
                    // The auto_action_url value is appended directly, with no separator added.
                    sendUserDoRequest(frameUserDoType, url + postParamUrl);
                    break;
                case SEND_GIFT:
                    // When the action comes from a PyhDetailActivity, an enabled screen shows a
                    // hint toast at a 130dp offset, and otherwise the hint is left pending on that
                    // screen. The gift request is sent in every case.
                    if (context != null && context instanceof PyhDetailActivity) {
                        PyhDetailActivity pyhDetailActivity = (PyhDetailActivity)context;
                        if (pyhDetailActivity.isEnable()) {
                            ToastUtil.showAt(context.getString(R.string.send_gift_hint), 1, DensityUtil.dipToPx(130.0f));
                        } else {
                            pyhDetailActivity.setGiftHintPending();
                        }
                    }
                    final DataPullover pullover = new DataPullover();
                    String newUrl = url + "&imei=" + DeviceInfo.getImei(ApplicationInit.appContext);
                    pullover.requestData(PulloverType.ACT,
                        7001, StringCodec.encode(newUrl),
                        NdActionData.class, null, null,
                        new SendGiftCallback(this), true);
                    break;
                case PYH:
                    // Posts the section ids from the conent parameter together with the IMEI. An
                    // encoding failure leaves the body null, as with FEEDBACK.
                    byte[] data = null;
                    try {
                        String sectionIds = actionParams.getParam("conent");
                        data = ParamEncoder.encode(
                            new ParamPair("PYHsectionIds", sectionIds),
                            new ParamPair("imei", DeviceInfo.getImei(ApplicationInit.appContext)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    final DataPullover pullover = new DataPullover();
                    pullover.postData(PulloverType.ACT,
                        StringCodec.encode(url), NdActionData.class,
                        new PyhCallback(this), data);
                    break;
                default:
                    break;
                }
            }
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * Runs the same handling with no WebView and always reports 0, even when handle returns -1.
     */
    @Override
    protected final int handleParams(final ActionParams actionParams,
            final ActionHandler actionHandler, final boolean isFirst) {
        super.handleParams(actionParams, actionHandler, isFirst);
        handle(null, actionParams, actionHandler);
        return 0;
    }

    @Override
    public final String getName() {
        return "readuserdo";
    }

    public final void setListener(final ActionListener listener) {
        this.listener = listener;
    }
}
