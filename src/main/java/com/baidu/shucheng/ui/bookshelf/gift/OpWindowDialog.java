/*
 * Fetches a promotional-window configuration from the server and shows one of four dialog kinds
 * for it: a paged list of free books, a single free book, a privilege package, or a clickable
 * picture. show() stores the listener and starts the request. The response is parsed into a
 * ToastDialogBean kept in a static field, and showDialogForBean picks the first kind that has
 * content, in that order. The host hears false through onDialogFinished when fetching, parsing or
 * image loading fails, and true when a shown dialog is dismissed. Claim and shelf actions share
 * static state (activity id, page index, claimed count) and instance fields that cache the current
 * page's views.
 */
package com.baidu.shucheng.ui.bookshelf.gift;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.netprotocol.NdlFile;
import com.baidu.netprotocol.ToastDialogBean;
import com.baidu.shucheng.modularize.common.BookOpener;
import com.baidu.shucheng.modularize.common.ModuleRouter;
import com.baidu.shucheng.ui.bookdetail.BookReadLauncher;
import com.baidu.shucheng.ui.bookshelf.BookshelfManager;
import com.baidu.shucheng.ui.bookshelf.BookshelfItem;
import com.baidu.shucheng.ui.common.CommWebViewActivity;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.bookread.download.BookFileValidator;
import com.baidu.shucheng91.bookshelf.BookShelfDao;
import com.baidu.shucheng91.common.DrawableUtils;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.image.ImageLoader;
import com.baidu.shucheng91.common.image.ImageLoader2;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.common.image.PullCallback;
import com.baidu.shucheng91.util.StatHelper;
import com.baidu.shucheng91.util.Utils;
import com.baidu.shucheng.ui.account.AccountManager;

import com.baidu.shucheng.net.model.ApiResponse;
import com.baidu.shucheng91.common.UrlBuilder;
import com.baidu.shucheng91.common.widget.dialog.CustomDialog;
import com.nd.android.pandareaderlib.util.Logger;
import com.baidu.pandareader.engine.util.ScreenUtils;
import com.nd.android.pandareader.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers itself as the dismiss listener of each dialog it builds, so closing any shown dialog
 * reports success to the host.
 */
public class OpWindowDialog implements OpWindowCallback, DialogInterface.OnDismissListener {
    private final BaseActivity activity;
    private GiftDialogListener host;
    /**
     * Set from the bean in showDialogForBean before any dialog appears. receiveBook reads it to
     * build the claim URL. It is static, so it is shared by all instances.
     */
    private static String currentActivityId;
    /**
     * Stays null until a response parses. While it is null, getWindowBookType gives 0,
     * isAddBookShelfMode gives false, and the click reports are skipped.
     */
    private static ToastDialogBean currentDialogBean;
    /**
     * Zero-based page of the free-books list, three books per page. showFreeBooksDialog resets it
     * to 0 each time it runs.
     */
    private static int pageIndex = 0;
    /** 已领取数量 */
    static int receivedCount = 0;

    /** 书籍的免费类型 */
    private static int kindBooked = 0;
    /**
     * kindBooked (0) and kindFree (1) are matched against a book's free type in bindTagState.
     * typeReceived (2) and typeRead (3) are matched against its book type.
     */
    private static int kindFree = 1;

    /** 书籍类型 */
    private static int typeReceived = 2;
    private static int typeRead = 3;

    /**
     * The three per-page toggle views. bindBookPage reassigns them on every page bind. They are
     * looked up with the same id that bindBookCell uses for its add-to-shelf view, so they are the
     * same views.
     */
    private ImageView coverImage1;
    private ImageView coverImage2;
    private ImageView coverImage3;
    /**
     * Cached by refreshFreeBooksPage so that updateSelectAllState can change it from item clicks.
     */
    private TextView selectAllView;
    private ImageLoader imageLoader = new ImageLoader();
    /**
     * Starts true. bindBookCell ANDs each bound book's on-shelf state into it, so it stays true
     * only while every bound book is already on the shelf. The paging click sets it back to true
     * before binding the next page.
     */
    private boolean allSelected = true;
    /**
     * Total book count, set when the free-books dialog opens. updateSelectAllState uses it to size
     * the last, possibly short page.
     */
    private int bookCount;


    public OpWindowDialog(BaseActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * Returns 0 when no bean has been loaded.
     */
    private int getWindowBookType() {
        return currentDialogBean != null ? currentDialogBean.getWindowsBookType() : 0;
    }

    private boolean isAddBookShelfMode() {
        return currentDialogBean != null && currentDialogBean.isAddBookShelfType();
    }

    /**
     * The host may still be null if show() was never called, so failures are then dropped
     * silently.
     */
    private void notifyFailed() {
        if (host != null) {
            host.onDialogFinished(false);
        }
    }

    /**
     * Every dialog built here sets this as its dismiss listener, so any close, by button or
     * otherwise, reports true.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (host != null) {
            host.onDialogFinished(true);
        }
    }

    /**
     * 显示图片对话框
     */
    private void showPicDialog(final BaseActivity activity, final ToastDialogBean bean) {
        // The image loads asynchronously and the dialog is built only inside the callback, so
        // nothing appears unless a valid drawable arrives.
        imageLoader.pullDrawable(-1, null, bean.getPic(), 0, 0, new ImageLoader.ImageLoadCallback() {
            @Override
            public void onImageLoaded(int errorCode, Drawable drawable, String text) {
                Logger.debug("getOldUserDialogPic  onPulled");
                try {
                    // If the activity is gone, this returns without notifying the host either way.
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    if (DrawableUtils.isInvalid(drawable)) {
                        notifyFailed();
                        return;
                    }
                    View view = View.inflate(activity, R.layout.dialog_vip_remind, null);
                    final ImageView iv = (ImageView) view.findViewById(R.id.vip_remind_image);
                    iv.setImageDrawable(drawable);
                    int screenWidth = ScreenUtils.getScreenWidth(activity);
                    int screenHeight = ScreenUtils.getScreenHeight(activity);
                    // Sizing from the shorter side keeps the image the same in portrait and
                    // landscape. Example: a 1080x1920 screen gives minSide 1080, width 907.2 cast
                    // to 907, and height 1209.6 cast to 1209.
                    int minSide = screenHeight > screenWidth ? screenWidth : screenHeight;
                    ViewGroup.LayoutParams lp = iv.getLayoutParams();
                    // 宽取屏幕短边的 84%，高宽比为 4:3
                    double width = minSide * 0.84;
                    lp.width = (int) width;
                    lp.height = (int) (width * 4.0 / 3.0);
                    iv.setLayoutParams(lp);

                    CustomDialog customDialog = createDialog(activity, view);
                    customDialog.show();
                    view.findViewById(R.id.vip_remind_close).setOnClickListener(v -> customDialog.dismiss());
                    // A tap opens the bean's link after a login check, records the activity id,
                    // then dismisses, which reports true through onDismiss.
                    iv.setOnClickListener(v -> {
                        openLinkAfterLogin(activity, bean);
                        Map<String, Object> params = new HashMap<>();
                        params.put("activity_id", bean.getId());
                        StatHelper.onEvent(ApplicationInit.baseContext, "clickOpWindow", "opWindow", "button", params);
                        customDialog.dismiss();
                    });
                    customDialog.setOnDismissListener(OpWindowDialog.this);
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyFailed();
                }
            }
        });
    }

    /**
     * 根据后台返回的内容显示对话框。
     */
    private void showDialogForBean(BaseActivity activity, final ToastDialogBean dialogBean) {

        // A finishing activity cannot host a dialog, so the host is told immediately.
        if (activity == null || activity.isFinishing()) {
            notifyFailed();
            return;
        }
        // Remains -1 unless the free-books branch runs, so the exposure event carries -1 for the
        // other three kinds.
        int windowsBookType = -1;
        // Stored before any dialog opens because the claim requests made from these dialogs read
        // it.
        currentActivityId = dialogBean.getId();

        ToastDialogBean.FreeBookBean freeBook = dialogBean.getFree_book();
        ToastDialogBean.FreeBooksBean freeBooks = dialogBean.getFree_books();
        ToastDialogBean.PrivilegePackageBean privilegePackage = dialogBean.getPrivilege_package();

        // Priority order: a non-empty book list, then a single book with an id, then a package
        // with a positive id, then a picture URL. Only the first match is shown.
        if (freeBooks != null && freeBooks.getBooks() != null && freeBooks.getBooks().size() > 0) {
            showFreeBooksDialog(activity, freeBooks, dialogBean.getId());
            windowsBookType = getWindowBookType();
        } else if (freeBook != null && !TextUtils.isEmpty(freeBook.getBook_id())) {
            showFreeBookDialog(activity, freeBook, dialogBean.getId());
        } else if (privilegePackage != null && privilegePackage.getPackage_id() > 0) {
            showPrivilegeDialog(activity, privilegePackage, dialogBean.getId());
        } else if (!TextUtils.isEmpty(dialogBean.getPic())) {
            showPicDialog(activity, dialogBean);
        } else {
            // Nothing displayable in the bean, so the host is told to continue without a dialog.
            notifyFailed();
        }

        // The exposure event is sent on every path past the activity check, including the one that
        // reported failure.
        StatHelper.onExposureEvent(ApplicationInit.baseContext, "opWindow", null, dialogBean.getId(), dialogBean.getType(), windowsBookType);
    }


    @Override
    public void show(GiftDialogListener listener) {
        // The listener must be stored before the request starts, because its callbacks report
        // through host.
        host = listener;
        fetchDialogData(activity);
    }

    /**
     * 获取对话框数据
     */
    private void fetchDialogData(final BaseActivity activity) {
        // The claimed count is static, so it is cleared for each new fetch rather than carried
        // over from an earlier dialog.
        receivedCount = 0;
        // Passing the main looper delivers the callbacks on the UI thread, which lets them inflate
        // views and show dialogs directly.
        new NetRequest(Looper.getMainLooper()).pull(NetRequest.RequestType.ACT, 7001, UrlBuilder.getOldUserDialogUrl(),
                ApiResponse.class, null, null, new PullCallback<ApiResponse>() {
            @Override
            public void onPulled(int errorCode, ApiResponse response, NetRequest.ResponseInfo text) {
                Logger.info("------getOldUserDialogData:" + response.toString());
                try {
                    // Code 0 means success. Any other code only logs its message, if there is one,
                    // and falls through to the failure report.
                    if (response.getCode() == 0) {
                        String dialogData = response.getData();
                        if (!TextUtils.isEmpty(dialogData)) {
                            currentDialogBean = ToastDialogBean.getIns(dialogData);
                            if (currentDialogBean != null) {
                                // Returning here skips notifyFailed. The shown dialog reports
                                // later when it is dismissed.
                                showDialogForBean(activity, currentDialogBean);
                                return;
                            }
                        }
                    } else if (!TextUtils.isEmpty(response.getMessage())) {
                        Logger.error(response.getMessage());
                    }
                    // Reached for a non-zero code, empty data, or data that did not parse into a
                    // bean.
                    notifyFailed();
                } catch (Exception e) {
                    Logger.printException(e);
                    notifyFailed();
                }
            }

            @Override
            public void onError(int target, int errorCode, NetRequest.ResponseInfo responseInfo) {
                notifyFailed();
                Logger.error(UrlBuilder.getOldUserDialogUrl() + "fail");
            }
        }, true);
    }

    /**
     * 显示免费领书汇总对话框
     */
    private void showFreeBooksDialog(final BaseActivity activity, final ToastDialogBean.FreeBooksBean freeBooksBean, final String actId) {
        // Reset even on the early-return path, so each dialog starts on the first page.
        pageIndex = 0;
        if (activity == null || activity.isFinishing()) {
            return;
        }
        View view = View.inflate(activity, 2131427531, null);
        View viewGiftShow = view.findViewById(2131299915);
        CustomDialog customDialog = createDialog(activity, view);

        customDialog.show();

        TextView tvTitle = (TextView) view.findViewById(R.id.book_notify_title);
        tvTitle.setText(freeBooksBean.getTitle());
        TextView tvRemark = (TextView) view.findViewById(R.id.story_desc);
        tvRemark.setText(freeBooksBean.getSubtitle());

        // Cells are bound before the page refresh so that allSelected already reflects this page's
        // books when the select-all view is updated.
        bindBookPage(view, freeBooksBean);
        refreshFreeBooksPage(view, freeBooksBean);

        List<ToastDialogBean.FreeBooksBean.BooksBean> bookItems = freeBooksBean.getBooks();
        bookCount = bookItems.size();
        // Three or fewer books fit on one page, so the control that switches pages is hidden.
        if (bookItems == null || bookItems.size() <= 3) {
            viewGiftShow.setVisibility(View.GONE);
        }

        view.findViewById(R.id.remedy_close).setOnClickListener(v -> customDialog.dismiss());
        // Advances one page and wraps around. Example: 7 books give totalPage ceil(7/3) = 3, so
        // pageIndex cycles 0, 1, 2, 0. Page 2 shows only the seventh book.
        viewGiftShow.setOnClickListener(v -> {
            allSelected = true;
            int totalPage = (int) Math.ceil(freeBooksBean.getBooks().size() / 3.0);
            pageIndex = (++pageIndex) % totalPage;
            bindBookPage(view, freeBooksBean);
            refreshFreeBooksPage(view, freeBooksBean);
        });
        customDialog.setOnDismissListener(OpWindowDialog.this);
    }

    /**
     * 刷新免费领书汇总页面
     *
     * @param viewRoot      对话框根布局
     */
    private void refreshFreeBooksPage(View viewRoot, ToastDialogBean.FreeBooksBean freeBooksBean) {
        // Looked up again on each refresh and kept in the field for updateSelectAllState.
        selectAllView = viewRoot.findViewById(2131299880);
        View bottomView = viewRoot.findViewById(2131298656);

        //根据模式，决定显示全选还是显示底部按钮。
        if (isAddBookShelfMode()) {
            selectAllView.setVisibility(View.VISIBLE);
            selectAllView.setSelected(allSelected);
            bottomView.setVisibility(View.GONE);
            // Each refresh sets a new click listener, replacing the one from the previous page.
            bindSelectAll(selectAllView, freeBooksBean.getBooks());
        } else {
            selectAllView.setVisibility(View.GONE);
            bottomView.setVisibility(View.VISIBLE);
            TextView tvTitle = (TextView) viewRoot.findViewById(R.id.book_notify_title);
            tvTitle.setText(freeBooksBean.getTitle());
            //已领取数量
            TextView remainCount = viewRoot.findViewById(2131299970);
            // Shows claimed over limit. Example: one claim against a limit of 3 reads "已领取1/3".
            remainCount.setText("已领取" + receivedCount + "/" + freeBooksBean.getLimit());
        }
    }

    /**
     * Opens the book through BookOpener using fixed values for the remaining arguments.
     */
    private void openBookPage(Context context, String bookId, String bookName) {
        BookOpener.openBook(context, bookId, bookName, "0", "0", "", false, false);
    }

    private void showFreeBookDialog(final BaseActivity activity, final ToastDialogBean.FreeBookBean freeBookBean, String actId) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Uses the same layout as showPrivilegeDialog, which fills in this cover view instead of
        // hiding it.
        View viewRoot = View.inflate(activity, 2131427532, null);
        CustomDialog customDialog = createDialog(activity, viewRoot);
        customDialog.show();

        TextView tvTitle = (TextView) viewRoot.findViewById(R.id.book_notify_title);
        tvTitle.setText(freeBookBean.getTitle());
        TextView tvRemark = (TextView) viewRoot.findViewById(R.id.story_desc);
        tvRemark.setText(freeBookBean.getSubtitle());

        // 封面图片
        ImageView coverUrl = (ImageView) viewRoot.findViewById(2131297520);
        // For a single book, the plain cover is hidden and the book detail block is shown in its
        // place.
        coverUrl.setVisibility(View.GONE);
        View bookLayout = viewRoot.findViewById(2131298617);
        bookLayout.setVisibility(View.VISIBLE);
        //书名
        TextView tvName = (TextView) viewRoot.findViewById(R.id.book_notify_name);
        tvName.setText(freeBookBean.getBook_name());
        //作者
        TextView tvAuthor = (TextView) viewRoot.findViewById(2131299894);
        tvAuthor.setText(freeBookBean.getBookAuthor());
        // Sets the status tags and loads the book's front cover into the tag area's image.
        bindTagState(viewRoot, freeBookBean.getFreeType(), freeBookBean.getBookType(), freeBookBean.getBookFrontCover());

        //关闭
        viewRoot.findViewById(R.id.remedy_close).setOnClickListener(v -> customDialog.dismiss());
        //按钮
        Button btGet = (Button) viewRoot.findViewById(R.id.btn_privacy_agree);
        bindReceiveButton(customDialog, btGet, freeBookBean);
        customDialog.setOnDismissListener(OpWindowDialog.this);
    }

    /**
     * The first tap claims the book. After a successful claim the flag is set, so later taps open
     * the book and close the dialog instead.
     */
    private void bindReceiveButton(CustomDialog customDialog, Button btn, ToastDialogBean.FreeBookBean bean) {
        btn.setOnClickListener(v -> {
            if (bean.isRecevied()) {
                openBookPage(v.getContext(), bean.getBook_id(), bean.getBook_name());
                customDialog.dismiss();
            } else {
                // Casting the button's context requires the dialog to be built on a BaseActivity.
                receiveBook((BaseActivity) v.getContext(), bean.getBook_id(), () -> {
                    bean.setRecevied(true);
                    btn.setText(2131625322);
                    // The label changes and the shelf add happens only after the server confirms
                    // the claim.
                    addToBookshelf(v.getContext(), bean.getBook_id(), bean.getBook_name());
                    ToastUtil.show(2131625342);
                });
                // This click event is sent when the claim is requested, before and regardless of
                // the server's answer.
                if (currentDialogBean != null) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("activity_id", currentDialogBean.getId());
                    params.put("book_id", bean.getBook_id());
                    StatHelper.onEvent(ApplicationInit.baseContext, "clickOpWindow", "opWindow", "button", params);
                }
            }
        });
    }

    /**
     * Claims a privilege package. There is no book row, so the cover view shows the package image.
     */
    private void showPrivilegeDialog(final BaseActivity activity, ToastDialogBean.PrivilegePackageBean priPackage, String actId) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        View view = View.inflate(activity, 2131427532, null);
        CustomDialog customDialog = createDialog(activity, view);
        customDialog.show();

        //标题
        TextView tvTitle = (TextView) view.findViewById(R.id.book_notify_title);
        tvTitle.setText(priPackage.getTitle());
        //标题下描述
        TextView tvRemark = (TextView) view.findViewById(R.id.story_desc);
        tvRemark.setText(priPackage.getSubtitle());
        //封面
        ImageView coverUrl = (ImageView) view.findViewById(2131297520);
        ImageLoader2.loadImage(imageLoader, priPackage.getImage(), coverUrl, R.drawable.category_cover_default);
        //关闭
        view.findViewById(R.id.remedy_close).setOnClickListener(v -> customDialog.dismiss());

        view.findViewById(R.id.btn_privacy_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty book id is sent with the activity id. The dialog closes only on a
                // successful claim, so a failure leaves it open for another try.
                receiveBook(activity, "", () -> customDialog.dismiss());
                if (currentDialogBean != null) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("activity_id", currentDialogBean.getId());
                    StatHelper.onEvent(ApplicationInit.baseContext, "clickOpWindow", "opWindow", "button", params);
                }
            }
        });
        customDialog.setOnDismissListener(OpWindowDialog.this);
    }

    /**
     * The link opens only after a successful login check. A protocol takes priority over a URL,
     * and if neither is set nothing opens.
     */
    private void openLinkAfterLogin(final BaseActivity activity, final ToastDialogBean bean) {
        if (activity != null) {
            AccountManager.getInstance().checkLogin(activity, new AccountManager.LoginCallback() {
                @Override
                public void onSuccess() {
                    if (!TextUtils.isEmpty(bean.getProtocol())) {
                        ModuleRouter.openProtocol(activity, bean.getProtocol());
                    } else if (!TextUtils.isEmpty(bean.getUrl())) {
                        // Common query parameters are appended to the URL before the web page is
                        // opened.
                        CommWebViewActivity.openWithButton((Context) activity, UrlBuilder.appendCommonParams(bean.getUrl()), "");
                    }
                }

                @Override
                public void onFailure(boolean cancel) {
                    // A failed or cancelled login only logs, and the dialog has already been
                    // dismissed by the caller.
                    Logger.error("load webview fail");
                }
            });
        }
    }

    /**
     * 绑定每页书
     *
     * @param viewRoot      对话框根布局
     * @param bookDataItems 书籍数据
     */
    private void bindBookPage(View viewRoot, ToastDialogBean.FreeBooksBean bookDataItems) {
        // Fills the three fixed cells from beginIndex = pageIndex * 3. Example: on page 1 of a
        // 4-book list, the first cell gets book index 3 and the other two are hidden.
        List<ToastDialogBean.FreeBooksBean.BooksBean> booksBeans = bookDataItems.getBooks();
        int pageItemLimit = 3;
        int beginIndex = pageIndex * pageItemLimit;
        for (int i = 0; i < pageItemLimit; i++) {
            View itemView;
            // Each cell's toggle view is captured into its cover field before the cell is bound,
            // so updateSelectAllState sees the current page's views.
            if (i == 0) {
                itemView = viewRoot.findViewById(2131296425);
                coverImage1 = itemView.findViewById(2131296580);
            } else if (i == 1) {
                itemView = viewRoot.findViewById(2131296426);
                coverImage2 = itemView.findViewById(2131296580);
            } else {
                itemView = viewRoot.findViewById(2131296427);
                coverImage3 = itemView.findViewById(2131296580);
            }
            int bookIndex = beginIndex + i;
            if (booksBeans.size() <= bookIndex) {
                // INVISIBLE rather than GONE keeps the filled cells in their usual positions.
                itemView.setVisibility(View.INVISIBLE);
            } else {
                itemView.setVisibility(View.VISIBLE);
                bindBookCell(itemView, bookIndex, bookDataItems, viewRoot);
            }
        }
    }

    /**
     * The toggle's initial state mirrors whether the book is already on the shelf.
     */
    private void bindBookItem(View addToShelf, ToastDialogBean.FreeBooksBean.BooksBean itemBean) {
        if (BookShelfDao.isInBookShelf(itemBean.getId())) {
            addToShelf.setSelected(true);
        } else {
            addToShelf.setSelected(false);
        }
        // Recomputes select-all after each cell. It does nothing until selectAllView and all three
        // cover fields are set.
        updateSelectAllState(false);
        addToShelf.setOnClickListener(v -> {
            // A selected toggle cannot be undone. A second tap only shows a toast.
            if (!trySelect(addToShelf)) return;
            updateSelectAllState(false);
            addToBookshelf(v.getContext(), itemBean.getId(), itemBean.getName());
            reportClick(itemBean.getId(), "addSelf");
        });
    }

    /**
     * A one-way switch: it returns true only on the transition from unselected to selected.
     */
    private boolean trySelect(View selectableView) {
        if (!selectableView.isSelected()) {
            selectableView.setSelected(true);
            return true;
        } else {
            ToastUtil.show(2131624030);
            return false;
        }
    }

    /**
     * Adds every book on the current page to the shelf, then reports the ids joined with commas.
     * Example: books a, b, c give "a,b,c".
     */
    private void bindSelectAll(View selectAllView, List<ToastDialogBean.FreeBooksBean.BooksBean> bookBeans) {
        selectAllView.setOnClickListener(v -> {
            if (!trySelect(selectAllView)) {
                return;
            }
            StringBuilder ids = new StringBuilder();
            for (int i = 0; i < 3; i++) {
                // Uses the static page index at click time, so it always acts on the page
                // currently shown.
                double beginIndex = pageIndex * 3.0;
                int index = (int) (beginIndex + i);
                if (bookBeans.size() <= index) {
                    break;
                }
                ToastDialogBean.FreeBooksBean.BooksBean bean = bookBeans.get(index);
                if (bean != null) {
                    addToBookshelf(v.getContext(), bean.getId(), bean.getName());
                    ids.append(bean.getId()).append(",");
                }
            }
            // Drops the trailing comma. If the page had no non-null books, the string stays empty
            // and an empty id is reported.
            if (!TextUtils.isEmpty(ids.toString())) {
                ids.deleteCharAt(ids.length() - 1);
            }
            reportClick(ids.toString(), "addSelfAll");
            // Forcing the update marks all three toggles selected to match the select-all view.
            updateSelectAllState(true);
        });
    }

    /**
     * With forceAdd, all three toggles follow a selected select-all view. Otherwise select-all
     * becomes selected only if every visible toggle on the page is selected. Example: 7 books on
     * page 2 give min(7 - 6, 3) = 1, so only the first toggle is checked.
     */
    private void updateSelectAllState(boolean forceAdd) {
        if (selectAllView != null && coverImage1 != null && coverImage2 != null && coverImage3 != null) {
            if (forceAdd) {
                if (selectAllView.isSelected()) {
                    coverImage1.setSelected(true);
                    coverImage2.setSelected(true);
                    // All three are set even on a short page. The unused cells are invisible.
                    coverImage3.setSelected(true);
                }
            } else {
                double beginIndex = pageIndex * 3.0;
                int pageBookCount = (int) Math.min(bookCount - beginIndex, 3.0d);
                for (int index = 0; index < pageBookCount; index++) {
                    boolean selected = index == 0 ? coverImage1.isSelected() : (index == 1 ? coverImage2.isSelected() : coverImage3.isSelected());
                    if (!selected) {
                        selectAllView.setSelected(false);
                        return;
                    }
                }
                selectAllView.setSelected(true);
            }
        }
    }


    /**
     * 绑定书籍列表中的每一个书籍
     *
     * @param bookIndex     书籍index
     * @param itemBean      请求数据
     */
    private void bindBookCell(View itemView, int bookIndex, ToastDialogBean.FreeBooksBean itemBean, View dialogElement) {
        // Indexes the full list. The caller has already checked that bookIndex is within its size.
        ToastDialogBean.FreeBooksBean.BooksBean book = itemBean.getBooks().get(bookIndex);
        // A null entry leaves the cell visible but does not refill its views.
        if (book == null) {
            return;
        }
        //书名
        TextView tvName = (TextView) itemView.findViewById(R.id.book_notify_name);
        //作者
        TextView tvAuthor = (TextView) itemView.findViewById(2131299894);
        //描述
        TextView tvSummary = (TextView) itemView.findViewById(2131299895);
        //按钮
        TextView btGet = (TextView) itemView.findViewById(2131296583);
        //移入书架
        ImageView addToShelf = (ImageView) itemView.findViewById(2131296580);
        //仅在添加到书架模式下显示
        addToShelf.setVisibility(isAddBookShelfMode() ? View.VISIBLE : View.GONE);
        //书的状态
        bindTagState(itemView, book.getFree_type(), book.getTyp(), book.getFrontCover());
        //书名
        tvName.setText(book.getName());
        //作者
        tvAuthor.setText(book.getAuthor());
        //内容描述
        tvSummary.setText(book.getDesc());

        // The toggle must be bound before the get button, and its select-all recompute runs once
        // per cell.
        bindBookItem(addToShelf, book);
        // The dialog root is passed so the button can close the dialog and rebind the page after a
        // claim.
        bindGetButton(dialogElement, btGet, book, itemBean);

        // Once any book on the page is off the shelf, the flag stays false for the remaining
        // cells.
        if (allSelected) {
            // 全选按钮是否满足条件
            allSelected = BookShelfDao.isInBookShelf(book.getId());
        }
    }

    /**
     * In add-to-shelf mode every book is marked as got and the button reads as read. Otherwise the
     * label follows the book's got flag.
     */
    private void bindGetButton(final View dialogView, final TextView btGet, final ToastDialogBean.FreeBooksBean.BooksBean book, final ToastDialogBean.FreeBooksBean itemBean) {
        btGet.setEnabled(true);
        if (isAddBookShelfMode()) {
            book.setGet(true);
            btGet.setText(R.string.search_read);
        } else {
            if (book.isGet()) {
                btGet.setBackgroundResource(2131231256);
                btGet.setText(R.string.search_read);
            } else {
                btGet.setBackgroundResource(2131231256);
                btGet.setText(2131625345);
            }
        }
        //领取
        btGet.setOnClickListener(v -> {
            // Reading closes the dialog by clicking its close view, which dismisses it and reports
            // true.
            if (book.isGet() || isAddBookShelfMode()) {
                //已领取,则直接阅读
                reportClick(book.getId(), "read");
                openBookPage(v.getContext(), book.getId(), book.getName());
                dialogView.findViewById(R.id.remedy_close).performClick();
                return;
            }
            // Stops claims once the shared count reaches the server limit. Example: with limit 2
            // and two claims made, a third tap only shows a toast and sends no request.
            if (!book.isGet() && receivedCount >= itemBean.getLimit()) {
                ToastUtil.show(2131625340);
                return;
            }
            receiveBook((BaseActivity) v.getContext(), book.getId(), new OnSuccessCallback() {
                @Override
                public void onSuccess() {
                    // On success the count rises and the whole page is rebound and refreshed, so
                    // the button and the claimed-count text update.
                    book.setGet(true);
                    receivedCount++;
                    addToBookshelf(v.getContext(), book.getId(), book.getName());
                    reportClick(book.getId(), "addSelf");
                    bindBookPage(dialogView, itemBean);
                    refreshFreeBooksPage(dialogView, itemBean);
                }
            });
        });
    }

    /**
     * Sends nothing when no bean is loaded. Otherwise it tags the event with the activity id, the
     * book id or ids, the window book type and the popup type.
     */
    private void reportClick(String book_id, String eventName) {
        if (currentDialogBean != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("activity_id", currentDialogBean.getId());
            params.put("book_id", book_id);
            params.put("type", currentDialogBean.getWindowsBookType());
            params.put("popup_type", currentDialogBean.getType());
            StatHelper.onEvent(ApplicationInit.baseContext, eventName, "opWindow", "button", params);
        }
    }

    /**
     * 状态标签
     */
    private void bindTagState(View root, int freeType, int bookType, String frontCover) {
        // freeType 0 shows the tag group and at most one sub-tag picked by bookType. freeType 1
        // shows only the third tag. Any other value leaves visibility unchanged. The cover always
        // loads, with a default placeholder.
        ImageView imageView = (ImageView) root.findViewById(2131297485);
        View viewGroup = root.findViewById(2131300042);
        TextView textView = (TextView) root.findViewById(R.id.search_divider);
        ImageView tag2 = (ImageView) root.findViewById(R.id.search_audio_icon);
        ImageView tag3 = (ImageView) root.findViewById(2131296306);


        if (freeType == kindBooked) {
            viewGroup.setVisibility(View.VISIBLE);
            tag3.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);
            tag2.setVisibility(View.GONE);

            // Both sub-tags were hidden just above, so a book type other than 2 or 3 shows
            // neither.
            if (bookType == typeReceived) {
                textView.setVisibility(View.VISIBLE);
            } else if (bookType == typeRead) {
                tag2.setVisibility(View.VISIBLE);
            }
        } else if (freeType == kindFree) {
            viewGroup.setVisibility(View.GONE);
            tag3.setVisibility(View.VISIBLE);
            textView.setVisibility(View.GONE);
            tag2.setVisibility(View.GONE);
        }
        ImageLoader2.loadImage(imageLoader, frontCover, imageView, R.drawable.gift_book_default);
    }

    /**
     * Downloads the book and, once it is downloaded, adds a shelf entry marked as downloaded and
     * new. The start and failure callbacks do nothing.
     */
    private void addToBookshelf(Context context, String bookId, String bookName) {
        // Skipped when the name is empty or the book is already on the shelf, so repeated taps do
        // not download it twice.
        boolean canDo = !TextUtils.isEmpty(bookName) && !BookShelfDao.isInBookShelf(bookId);
        if (canDo) {
            new BookReadLauncher(context).download(bookId, Utils.formatBookName(bookName), "",
                    new BookFileValidator.BookDownloadCallback() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onDownloaded(NdlFile ndlFile) {
                            BookshelfItem.BookshelfItemBuilder builder = new BookshelfItem.BookshelfItemBuilder(ndlFile.getAbsolutePath());
                            builder.setBookName(ndlFile.getBookName());
                            builder.setBookId(ndlFile.getBookId());
                            builder.setDownloaded(true);
                            builder.setNewBook(true);
                            BookshelfManager.addBook(builder.build());
                        }

                        @Override
                        public void onFail() {

                        }
                    });
        }
    }

    /**
     * Wraps an inflated view in a CustomDialog by overriding getCustomView to return it.
     */
    private CustomDialog createDialog(Activity activity, View view) {
        return new CustomDialog(activity) {
            @Override
            public View getCustomView() {
                return view;
            }
        };
    }

    /**
     * Shows a waiting indicator, then requests a claim using the static activity id and the given
     * book id. The callback runs only when the response code is 0.
     */
    private void receiveBook(final BaseActivity activity, String book_id, final OnSuccessCallback callback) {
        if (activity != null) {
            activity.showWaiting(0);
        }

        String url = UrlBuilder.getReceiveUrl(currentActivityId, book_id);
        new NetRequest(Looper.getMainLooper()).pull(NetRequest.RequestType.ACT, 7001, url, ApiResponse.class,
                null, null, new PullCallback<ApiResponse>() {
            @Override
            public void onPulled(int errorCode, ApiResponse response, NetRequest.ResponseInfo text) {
                // The indicator is hidden before the response is read, so it is cleared on both
                // the success and failure paths.
                try {
                    if (activity != null) {
                        activity.hideWaiting();
                    }
                    if (response.getCode() == 0) {
                        ToastUtil.show("领取成功");
                        if (callback != null) {
                            // A null callback is allowed, and then only the toast is shown.
                            callback.onSuccess();
                        }
                    } else {
                        ToastUtil.show("领取失败");
                    }
                } catch (Exception e) {
                    Logger.printException(e);
                }

            }

            @Override
            public void onError(int target, int errorCode, NetRequest.ResponseInfo responseInfo) {
                if (activity != null) {
                    activity.hideWaiting();
                }
                ToastUtil.show("领取失败");
                Logger.error("---" + errorCode);
            }
        }, true);
    }

    /**
     * Runs only after a claim request returns code 0, and always on the main thread.
     */
    interface OnSuccessCallback {
        void onSuccess();
    }
}
